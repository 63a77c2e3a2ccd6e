/*
 * Shows the coupons for one store. onCreate reads the "slug" and "category" extras from the
 * launching intent, shows the slug as the title and sends both as query parameters in one
 * asynchronous GET. The response handler switches between a progress spinner and the list. onStart
 * shows the spinner. onSuccess parses a JSON array into StoreCouponItem objects and passes them to
 * OfferStoreAdapter. Both error paths hide the spinner and show a toast.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.OfferStoreAdapter;
import com.branovik.smts.branovik.Helpers.StoreCouponItem;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersByStore  extends AppCompatActivity {

    Toolbar toolbar;
    TextView store_name;
    ProgressBar emptyView;
    RecyclerView couponitem_recyclerview;
    RecyclerView.Adapter recyclerViewadapter;
    /**
     * Stays null until the first successful response, which replaces it with a new list.
     */
    ArrayList<StoreCouponItem> coupones_categories;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offers_by_store);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        store_name = (TextView) findViewById(R.id.store_name);
        couponitem_recyclerview = (RecyclerView) findViewById(R.id.couponitem_recyclerview);
        emptyView = (ProgressBar) findViewById(R.id.emptyView );

        couponitem_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Tells RecyclerView that adapter changes never change the view's own size, so it can skip
        // a full layout pass.
        couponitem_recyclerview.setHasFixedSize(true);

        // The title is the raw slug extra, not a store name taken from the response.
        store_name.setText(getIntent().getStringExtra("slug"));

        storeCouponItem(getIntent().getStringExtra("slug"), getIntent().getStringExtra("category"));

    }

    private void storeCouponItem(final String slug, final String category) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug", slug);
        params.put("category", category);
        client.get(Urls.couponsBySlugUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // onStart runs before the request goes out, so the list is hidden while data
                // loads.
                couponitem_recyclerview.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // The response bytes are decoded with the platform default charset.
                String s = new String(response);
                try {
                    // The top-level body must be a JSON array. An object or malformed text throws,
                    // and the outer catch handles it.
                    JSONArray jsonArray = new JSONArray(s);
                    coupones_categories = new ArrayList<StoreCouponItem>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // This inner catch skips only the current entry. An entry that lacks any
                        // of the eleven keys makes getString throw and is dropped. For example, a
                        // 3-entry array whose second entry has no "code" gives a 2-item list.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            StoreCouponItem storeCouponItem = new StoreCouponItem();


                            storeCouponItem.setStore_image(jsonObject.getString("store_image"));
                            storeCouponItem.setCamp_name(jsonObject.getString("camp_name"));
                            storeCouponItem.setSlug(jsonObject.getString("slug"));
                            storeCouponItem.setTitle(jsonObject.getString("title"));
                            storeCouponItem.setCode(jsonObject.getString("code"));
                            storeCouponItem.setEnd_date(jsonObject.getString("end_date"));
                            storeCouponItem.setStart_date(jsonObject.getString("start_date"));
                            storeCouponItem.setType(jsonObject.getString("type"));
                            storeCouponItem.setLink(jsonObject.getString("link"));
                            storeCouponItem.setDetails(jsonObject.getString("details"));
                            storeCouponItem.setCp_id(jsonObject.getString("cp_id"));




                            coupones_categories.add(storeCouponItem);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter gets the application context, not this activity.
                    recyclerViewadapter = new OfferStoreAdapter(coupones_categories, getApplicationContext());
                    couponitem_recyclerview.setAdapter(recyclerViewadapter);

                    // The spinner is hidden only after the adapter is attached. An empty array
                    // still reaches this point and shows an empty list.
                    emptyView.setVisibility(View.GONE);
                    couponitem_recyclerview.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    // The list was hidden in onStart and stays hidden here, so after a parse error
                    // the screen shows only the toast.
                    emptyView.setVisibility(View.GONE);
                    MsgUtils.showToast(OffersByStore.this, "Try Again later", MsgUtils.ToastLength.SHORT);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // As with a parse error, the list stays hidden and only the toast is shown.
                emptyView.setVisibility(View.GONE);
                MsgUtils.showToast(OffersByStore.this, "Try Again later", MsgUtils.ToastLength.SHORT);
            }
        });
    }
}
