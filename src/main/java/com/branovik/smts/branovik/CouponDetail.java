/*
 * Coupon or deal detail screen filled from Intent extras: store image, slug, title, dates,
 * details, type, code and cp_id. While the screen is being created, it sends a GET to
 * Urls.couponsRedirectStoreUrl and keeps the returned redirect_url when the reply status is
 * "success". The reveal button builds a popup chosen by type. "Coupon" copies the code to the
 * clipboard and shows it, and "Promotion" shows a deal popup without a code. The store button in
 * either popup calls gotoStore, which opens the coupon tracking URL in Chrome Custom Tabs and
 * falls back to OpenCrushpricebrowser when Chrome cannot handle it.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetail extends AppCompatActivity {
    TextView storeName,title,startDate,endDate,details;
    ImageView storeImage;
    Toolbar toolbar;
    Button click2Reveal;
    /**
     * Holds the popup most recently built by the reveal button; the cancel button and gotoStore
     * dismiss it, so both need a reveal click to have set it first.
     */
    private AlertDialog dialog;
    private View alertView;
    /**
     * type picks the popup, code is what gets copied, and link is filled asynchronously from the
     * redirect request.
     */
    String type,code,link;
    String storeImageUrl,slug;
    /**
     * True when a stored email exists; it decides whether the redirect request carries the email
     * parameter.
     */
    Boolean user=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        storeName = (TextView) findViewById(R.id.store_name);
        title=(TextView)findViewById(R.id.store_title);
        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);
        details = (TextView) findViewById(R.id.description);
        storeImage=(ImageView)findViewById(R.id.store_image);
        click2Reveal=(Button)findViewById(R.id.click2Reveal);

        if(CP_s_preferences.getString(CouponDetail.this,"email").length()>0){
            user=true;
        }

        // The storeImage extra must be present, since replaceAll is called on it directly; only
        // spaces are encoded, for example "my logo.png" becomes "my%20logo.png".
        storeImageUrl= getIntent().getStringExtra("storeImage");
        storeImageUrl=storeImageUrl.replaceAll(" ","%20");

        // An empty URL skips loading, so the image view keeps whatever the layout gives it.
        if (!storeImageUrl.isEmpty()) {
            Picasso.with(getApplicationContext())
                    .load(storeImageUrl)
                    .fit().centerInside()
                    .placeholder(R.drawable.imgloadingicon)
                    .error(R.drawable.imgloadingicon)
                    .into(storeImage);
        }

        // The slug extra is used as the visible store name here and again as the store button
        // label in both popups.
        storeName.setText(getIntent().getStringExtra("slug"));
        title.setText(getIntent().getStringExtra("title"));
        startDate.setText("Start Date : "+getIntent().getStringExtra("startDate"));
        endDate.setText("End Date : "+getIntent().getStringExtra("endDate"));

        type = getIntent().getStringExtra("type");
        code = getIntent().getStringExtra("code");

        slug=getIntent().getStringExtra("slug");


        // The details extra must be present; an empty value shows a centred "No Description"
        // placeholder instead.
        if(getIntent().getStringExtra("details").isEmpty()){
            details.setText("No Description");
            details.setGravity(Gravity.CENTER);
        }else{
            details.setText(getIntent().getStringExtra("details"));
        }

        // Runs once per onCreate, before any click; the reply arrives later on the handler
        // callbacks.
        redirectStoreCoupon(getIntent().getStringExtra("cp_id"));

        click2Reveal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive match; a type other than "Coupon" or "Promotion" makes the
                // click do nothing.
                if(type.equals("Coupon")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetail.this);
                    LayoutInflater inflater = LayoutInflater.from(CouponDetail.this);
                    alertView = inflater.inflate(R.layout.coupon_popup, null);
                    builder.setView(alertView);

                    Button store_button = ( Button )alertView.findViewById(R.id.store_button);
                    Button cancle_button = ( Button )alertView.findViewById(R.id.cancle_button);
                    ImageView storeImage = ( ImageView )alertView.findViewById(R.id.store_image);
                    final TextView couponCode = ( TextView )alertView.findViewById(R.id.couponCode);

                    // The code is copied as soon as the popup opens, and tapping the code text
                    // copies it again and confirms with a toast.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label",code );
                    clipboard.setPrimaryClip(clip);

                    if (!storeImageUrl.isEmpty()) {
                        Picasso.with(getApplicationContext())
                                .load(storeImageUrl)
                                .fit().centerInside()
                                .placeholder(R.drawable.imgloadingicon)
                                .error(R.drawable.imgloadingicon)
                                .into(storeImage);
                    }
                    store_button.setText(slug);
                    couponCode.setText(code);

                    couponCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label",code );
                            clipboard.setPrimaryClip(clip);
                            MsgUtils.showToast(CouponDetail.this, "Coupon Code Copied", MsgUtils.ToastLength.SHORT);
                        }
                    });

                    cancle_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    store_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            gotoStore();
                        }
                    });
                    // The dialog is built and stored in the field before the cancel and store
                    // listeners can run, which is what lets them dismiss it.
                    dialog = builder.create();
                    dialog.show();
                    // Not cancellable, so back presses and outside taps do not close it; only the
                    // cancel or store button does.
                    dialog.setCancelable(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                } else if(type.equals("Promotion")){

                    AlertDialog.Builder builder = new AlertDialog.Builder(CouponDetail.this);
                    LayoutInflater inflater = LayoutInflater.from(CouponDetail.this);
                    alertView = inflater.inflate(R.layout.deal_popup, null);
                    builder.setView(alertView);

                    Button store_button = ( Button )alertView.findViewById(R.id.store_button);
                    Button cancle_button = ( Button )alertView.findViewById(R.id.cancle_button);
                    ImageView storeImage = ( ImageView )alertView.findViewById(R.id.store_image);

                    if (!storeImageUrl.isEmpty()) {
                        Picasso.with(getApplicationContext())
                                .load(storeImageUrl)
                                .fit().centerInside()
                                .placeholder(R.drawable.imgloadingicon)
                                .error(R.drawable.imgloadingicon)
                                .into(storeImage);
                    }
                    store_button.setText(slug);

                    cancle_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    store_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            gotoStore();
                        }
                    });

                    dialog = builder.create();
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);


                }

            }
        });

    }

    /**
     * Builds the tracking URL from the cp_id extra with device=Android, closes the popup, then
     * tries Custom Tabs before the in-app fallback.
     */
    private void gotoStore() {
        Uri uri = Uri.parse("http://api.dealsite.example/json/coupon-track-url.php?cp_id="+getIntent().getStringExtra("cp_id")+"&device=Android");

        CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(CouponDetail.this);
        CustomTabsIntent customTabsIntent = intentBuilder.build();
        // Pinning the package to Chrome makes launchUrl throw ActivityNotFoundException when
        // Chrome cannot take the intent, which leads to the catch branch.
        customTabsIntent.intent.setPackage("com.android.chrome");

        dialog.dismiss();
        try {
            customTabsIntent.launchUrl(CouponDetail.this, uri);

        } catch (ActivityNotFoundException e) {
            // Clears the Chrome pin, then opens the in-app browser activity with type "coupon" and
            // the same cp_id so it can build its own page.
            customTabsIntent.intent.setPackage(null);

            Intent newIntent =new Intent(CouponDetail.this,OpenCrushpricebrowser.class);
            newIntent.putExtra("type","coupon");
            newIntent.putExtra("cp_id",getIntent().getStringExtra("cp_id"));

            dialog.dismiss();
            startActivity(newIntent);
        }

    }

    /**
     * Asks the server for the store redirect of this coupon, sending cp_id, device=Android and
     * type=mobile, plus email only when user is true.
     */
    private void redirectStoreCoupon(String cp_id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params=new RequestParams();
        if(user){
            params.put("email", CP_s_preferences.getString(CouponDetail.this,"email"));
        }
        params.put("cp_id", cp_id);
        params.put("device","Android");
        params.put("type","mobile");

        // onStart does nothing, so no progress indicator is shown while this request runs.
        client.get(Urls.couponsRedirectStoreUrl,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    // Only a status of exactly "success" stores redirect_url into link; any other
                    // status leaves link unchanged.
                    if(jsonObject.getString("status").equals("success")){

                        link=jsonObject.getString("redirect_url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored silently, leaving link unset and the screen unaffected.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
}
