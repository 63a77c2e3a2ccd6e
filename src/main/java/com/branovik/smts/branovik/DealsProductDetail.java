/*
 * Shows one deal's details and gives actions for it. onCreate binds the views and calls init. init
 * reads the deal id from the launching intent, wires the go-to-store button and starts two
 * independent GET requests: one fills the screen from the returned JSON, and the other records the
 * view on the server. The user flag and email field are shared state read by the store button, the
 * save request and the options menu. They start as guest values, switch to the stored login email
 * in init or onRestart, and go back to guest values on logout, each change rebuilding the menu
 * through invalidateOptionsMenu.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DealsProductDetail extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout store_name_unvisible,store_name_visible;
    LinearLayout officeprice_layout;
    TextView store_name,product_name,offerprice,offerprice2,product_price,store_name_middle;
    ProgressDialog dialog;
    Button go_store;
    ImageView product_image_viewer;
    /**
     * offer_id comes from the "deal_id" extra; product_url is filled only by the detail response
     * and is the text the share menu item sends.
     */
    String offer_id,product_url;
    /**
     * Sent as the email while no login email is stored; replaced by the stored email once one
     * exists.
     */
    String email ="guest_user";
    /**
     * Chooses between the user and guest menus and decides which email saveDealItem sends.
     */
    Boolean user=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_product_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        store_name_unvisible=(LinearLayout) findViewById(R.id.store_name_unvisible);
        store_name_visible=(LinearLayout) findViewById(R.id.store_name_visible);
        officeprice_layout=(LinearLayout)findViewById(R.id.officeprice_layout);
         store_name_middle=(TextView)findViewById(R.id.store_name_middle);

         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
         });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        product_name=(TextView)findViewById(R.id.product_name);
        offerprice=(TextView)findViewById(R.id.officeprice);
        offerprice2=(TextView)findViewById(R.id.officeprice2);
        product_price=(TextView)findViewById(R.id.product_price);



        // init has to run after the price and name views above are bound, because it strikes
        // through product_price and starts the detail request whose callback writes into these
        // views.
        init();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen, for example after logging in from the
        // guest menu; a non-empty stored email switches to user mode, and invalidateOptionsMenu
        // makes onCreateOptionsMenu inflate the user menu.
        if (CP_s_preferences.getString(DealsProductDetail.this, "email").length() > 0) {
            user=true;
            email=CP_s_preferences.getString(DealsProductDetail.this, "email");
            invalidateOptionsMenu();
        }

    }

    private void init() {

        // Same check as onRestart, done before the requests below so saveDealItem already sees the
        // right user flag.
        if (CP_s_preferences.getString(DealsProductDetail.this, "email").length() > 0) {
            user=true;
            email=CP_s_preferences.getString(DealsProductDetail.this, "email");
        }

        offer_id=getIntent().getStringExtra("deal_id");
        store_name=(TextView)findViewById(R.id.store_name);
        go_store=(Button)findViewById(R.id.go_Store);
        go_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URL is built at click time, so it uses the email current at that moment;
                // only the email goes through Uri.encode, so characters such as '+' or '@' in it
                // are percent-encoded, while the deal id is inserted as it stands.
                Uri url=Uri.parse(Urls.dealItemGoToStoreUrl+"?deal_id="+offer_id+"&device=Android&email="+Uri.encode(email));

                CustomTabsIntent.Builder intentBuilder= CustomTabs.getInstance().getCustomTab(DealsProductDetail.this);
                CustomTabsIntent customTabsIntent=intentBuilder.build();
                // Pins the tab to the Chrome package, so launchUrl throws
                // ActivityNotFoundException when that browser is absent, which sends control to
                // the in-app fallback below.
                customTabsIntent.intent.setPackage("com.android.chrome");
                try
                {
                    customTabsIntent.launchUrl(DealsProductDetail.this, url);
                }
                catch (ActivityNotFoundException e)
                {
                    // Clears the package pin; the fallback activity is given the deal id and a
                    // "DealItem" type rather than the URL built above.
                    customTabsIntent.intent.setPackage(null);

                    Intent intent=new Intent(DealsProductDetail.this,OpenCrushpricebrowser.class);
                    intent.putExtra("deal_id",offer_id);
                    intent.putExtra("type","DealItem");
                    startActivity(intent);
                }
            }
        });
        // Adds the strike-through flag to the existing paint flags so the original price shows
        // crossed out beside the offer price.
        product_price.setPaintFlags(product_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        product_image_viewer=(ImageView)findViewById(R.id.product_image_viewer);
        // Both requests start together and may finish in either order; saveDealItem does not wait
        // for the detail response.
        dealProductDetail();
        // The product URL id is taken directly from the launching intent's "product_url_id" extra.
        saveDealItem(offer_id,getIntent().getStringExtra("product_url_id"));


    }

    /**
     * Fetches the deal by id and maps its JSON fields onto the views; the progress dialog created
     * in onStart is dismissed at the end of a parsed response, in the JSON error catch, and on
     * failure.
     */
    private void dealProductDetail() {

        RequestParams obj=new RequestParams();
        // Prefixing with "" turns a null offer_id into the text "null" rather than passing a null
        // value.
        obj.put("deal_id",""+offer_id);
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(Urls.dealProductDetailUrl,obj,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog=new ProgressDialog(DealsProductDetail.this);
                dialog.setMessage("Loading...");
                // Non-cancelable, so it covers the screen until one of the callbacks dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // getString throws JSONException when a key is absent, which jumps to the
                    // catch and leaves the remaining fields unset.
                    JSONObject obj=new JSONObject(new String(responseBody));
                    product_name.setText(obj.getString("product_name"));


                    // A JSON null read through getString comes back as the text "null". With an
                    // offer price the store name goes in the top row; without one the top row is
                    // hidden and the name moves to the middle row.
                    if(!obj.getString("offer_Price").equals("null")) {
                        offerprice.setText("Rs. " + obj.getString("offer_Price"));
                        store_name.setText(obj.getString("store_name"));
                    }
                    else {

                        store_name_unvisible.setVisibility(View.GONE);
                        store_name_visible.setVisibility(View.VISIBLE);
                        store_name_middle.setText(obj.getString("store_name"));

                    }

                    // The second offer price view is filled under the same condition as the first.
                    if(!obj.getString("offer_Price").equals("null")) {

                        offerprice2.setText("Rs. " + obj.getString("offer_Price"));

                    }
                    // Example: "1999" shows "Rs. 1999" and makes the price layout visible; "0" or
                    // null still writes the text but hides that layout.
                    if(!obj.getString("product_price").equals("null") && !obj.getString("product_price").equals("0"))
                    {
                        product_price.setText("Rs. "+obj.getString("product_price"));
                        officeprice_layout.setVisibility(View.VISIBLE);
                    }
                    else
                    {

                        product_price.setText("Rs. "+obj.getString("product_price"));
                        officeprice_layout.setVisibility(View.GONE);
                    }

                    // Kept for the share menu item.
                    product_url=obj.getString("product_url");

                    // Picasso loads the image asynchronously, so the dialog is dismissed before
                    // the picture appears.
                    Picasso.with(getApplicationContext())
                            .load(obj.getString("product_imageLink"))
                            .into(product_image_viewer);

                    dialog.dismiss();
                }
                catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and non-2xx statuses; the views stay unfilled and only a
                // toast is shown.
                dialog.dismiss();

                MsgUtils.showToast(DealsProductDetail.this, "Try Again later", MsgUtils.ToastLength.SHORT);

            }
        });

    }

    /**
     * Reports the deal view to the server; all callbacks are empty, so the outcome has no effect
     * on the screen.
     */
    private void saveDealItem(String deal_id, String product_url_id) {


        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams obj=new RequestParams();
        obj.put("product_url_id",product_url_id);
        obj.put("device","Android");
        obj.put("deal_id",deal_id);
        // Reads the email from preferences again instead of the email field; both hold the stored
        // value whenever user is true.
        if(user)
        {
            obj.put("email", CP_s_preferences.getString(DealsProductDetail.this, "email"));
        }
        else {
            obj.put("email", "guest_user");
        }
        client.get(Urls.saveDealItem,obj,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Exactly one of the user or guest menus is inflated, and the share menu is added in both
        // cases.
        if(user)
        {
            getMenuInflater().inflate(R.menu.menu_user, menu);
        }
        else {

            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        getMenuInflater().inflate(R.menu.menu_share,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
            {
                Intent in=new Intent(DealsProductDetail.this,SearchActivity.class);
                startActivity(in);
                break;
            }
            case R.id.action_share:
            {
                // Shares product_url as plain text through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, product_url);
                startActivity(Intent.createChooser(sharingIntent, "Send"));


                break;
            }
            default:

                // Each id handled here returns true; an id with no match in the current mode falls
                // through to the superclass.
                int id = item.getItemId();
                if (user) {


                    if (id == R.id.action_wallet) {
                        Intent in = new Intent(DealsProductDetail.this, Wallet.class);
                        startActivity(in);
                        return true;

                    } else if (id == R.id.action_rewardPoints) {
                        return true;
                    } else if (id == R.id.action_rateUs) {
                        // Opens the app's store listing page with a view intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(intent);
                        return true;

                    } else if (id == R.id.action_logout) {
                        // Clears the stored login, resets the shared state to guest values and
                        // rebuilds the menu so the guest items appear.
                        CP_s_preferences.doLogout(DealsProductDetail.this);
                        user=false;
                        email="guest_user";
                        invalidateOptionsMenu();
                        return true;

                    } else if (id == R.id.action_settings) {
                        // Settings is handled in both modes and opens the same screen.
                        Intent in = new Intent(DealsProductDetail.this, PushNotificationSettings.class);
                        startActivity(in);
                        return true;
                    }
                } else {

                    if (id == R.id.action_login) {

                        Intent in = new Intent(DealsProductDetail.this, LoginActivity.class);
                        startActivity(in);
                        return true;
                    } else if (id == R.id.action_rateUs) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(intent);
                        return true;

                    } else if (id == R.id.action_contactUs) {

                        Intent in = new Intent(DealsProductDetail.this, ContactUs.class);
                        startActivity(in);
                        return true;

                    } else if (id == R.id.action_aboutUs) {

                        Intent in = new Intent(DealsProductDetail.this, AboutUs.class);
                        startActivity(in);
                        return true;
                    } else if (id == R.id.action_terms) {

                        Intent in = new Intent(DealsProductDetail.this, TermsConditions.class);
                        startActivity(in);
                        return true;

                    } else if (id == R.id.action_settings) {

                        Intent in = new Intent(DealsProductDetail.this, PushNotificationSettings.class);
                        startActivity(in);
                        return true;
                    }

                }
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
