/*
 * Lists the stores of one category in a two-column grid fetched from the server. onCreate reads
 * the category name from the "category" intent extra and shows it as the heading. It then sends
 * that name as the "category" parameter of a GET request to Urls.couponsByCatUrl. The response
 * handler turns each element of the returned JSON array into a Coupones_Categories row tagged with
 * that category. It hands the rows to Coupones_Tabs_Adapter in "Categories" mode and swaps the
 * spinner for the grid.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.Coupones_Tabs_Adapter;
import com.branovik.smts.branovik.Helpers.Coupones_Categories;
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

public class StoresByCategory extends AppCompatActivity {
    TextView category_name;
    Toolbar toolbar;
    RecyclerView coupones_recyclerview;
    /**
     * Replaced by a fresh list on each successful response, and handed to the adapter built in the
     * same callback.
     */
    ArrayList<Coupones_Categories> coupones_categories;
    RecyclerView.Adapter recyclerViewadapter;

    String title;
    /**
     * Loading indicator, visible only between the start of the request and its outcome.
     */
    ProgressBar emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storesby_category);
        category_name = (TextView) findViewById(R.id.category_name);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        coupones_recyclerview=(RecyclerView) findViewById(R.id.coupones_recyclerview);
        emptyView = (ProgressBar) findViewById(R.id.emptyView);
        coupones_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        // Tells RecyclerView that its own size does not change with the adapter's contents.
        coupones_recyclerview.setHasFixedSize(true);
        // The same value becomes the heading, the request parameter and the category stored in
        // every row.
        title=getIntent().getStringExtra("category");
        category_name.setText(title);

        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        // The category travels as a query parameter of the GET request.
        params.put("category",title);
        client.get(Urls.couponsByCatUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                // The list stays hidden with the spinner showing until a response parses as a JSON
                // array. A failed request or another body hides the spinner and asks to try again later.
                coupones_recyclerview.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform's default charset.
                String response=new String(responseBody);
                JSONArray jsonArray;
                try {
                    jsonArray=new JSONArray(response);
                    coupones_categories=new ArrayList<>();
                    // An element that lacks any of the four keys throws inside the inner try, so
                    // it is logged and skipped while the rest are kept. For example, three objects
                    // where the second has no "count" give two rows.
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        try {
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            Coupones_Categories coupones_categories1=new Coupones_Categories();
                            coupones_categories1.setStore_image(jsonObject.getString("store_image"));
                            coupones_categories1.setCamp_name(jsonObject.getString("camp_name"));
                            coupones_categories1.setSlug(jsonObject.getString("slug"));
                            coupones_categories1.setCount(jsonObject.getString("count"));
                            // Each row stores the requested category instead of a value from the
                            // response.
                            coupones_categories1.setCategory(title);
                            coupones_categories.add(coupones_categories1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // An empty array still attaches an adapter with no items, and the empty grid
                    // is shown.
                    recyclerViewadapter=new Coupones_Tabs_Adapter(coupones_categories,StoresByCategory.this, "Categories");
                    coupones_recyclerview.setAdapter(recyclerViewadapter);
                    // The spinner and grid swap only after the adapter is attached.
                    emptyView.setVisibility(View.GONE);
                    coupones_recyclerview.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    emptyView.setVisibility(View.GONE);
                    MsgUtils.showToast(StoresByCategory.this, "Try Again later", MsgUtils.ToastLength.SHORT);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The grid was hidden in onStart and stays hidden, so only the heading and toolbar
                // remain with the toast.
                emptyView.setVisibility(View.GONE);
                MsgUtils.showToast(StoresByCategory.this, "Try Again later", MsgUtils.ToastLength.SHORT);
            }
        });

    }
}
