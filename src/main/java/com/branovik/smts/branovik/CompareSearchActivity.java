/*
 * Searches products for the comparison screen as the user types. Each text change of at least two
 * characters sends a GET to Urls.compareSearchUrl with the lowercased text and the category id
 * received in the Intent. Each reply is parsed into a fresh list of CompareSearch_helper items
 * holding id, name and image, and shown through a new CompareSearch_Adapter. Shorter text or an
 * empty reply clears the list. Replies arrive asynchronously, so a reply is used only if it still
 * matches the text in the field.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.branovik.smts.branovik.Adapters.CompareSearch_Adapter;
import com.branovik.smts.branovik.Helpers.CompareSearch_helper;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareSearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText search_product;
    RecyclerView search_recyclerview;
    /**
     * Rebuilt from scratch on every accepted reply, never appended to.
     */
    List<CompareSearch_helper> search_items;
    RecyclerView.Adapter search_recyclerViewadapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_search);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black);
        search_product=(EditText)findViewById(R.id.search_product);
        search_recyclerview=(RecyclerView)findViewById(R.id.search_recyclerview);
        // Tells the RecyclerView that adapter content changes do not alter its own size, so it
        // need not re-measure itself on each new result list.
        search_recyclerview.setHasFixedSize(true);
        search_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        searchFunction();
    }

    private void searchFunction() {
        search_product.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lowercased so both the query and the later staleness check ignore case.
                String search = s.toString().toLowerCase();
                // At least two characters are needed: "a" clears the list, while "ab" sends a
                // request with key "ab".
                if(search.length()>1){
                    // A new client is created on every change, so several requests can be in
                    // flight at once and may answer out of order.
                    final AsyncHttpClient client=new AsyncHttpClient();
                    RequestParams params=new RequestParams();
                    // The category comes from the category_id extra set by CompareProducts and is
                    // sent under the key "catagory_id".
                    params.put("catagory_id",getIntent().getStringExtra("category_id"));
                    params.put("key",search);
                    client.get(Urls.compareSearchUrl,params,new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String s=new String(responseBody);
                            // An answer to an older query than the text now typed is dropped.
                            if(!search.equals(search_product.getText().toString().toLowerCase())) return;
                            // A fresh list per reply, so items from earlier queries are not
                            // carried over.
                            search_items=new ArrayList<CompareSearch_helper>();
                            try {
                                JSONArray search_array=new JSONArray(s);
                                if(search_array.length()>0){
                                    for(int i=0;i<search_array.length();i++){
                                        JSONObject search_obj=search_array.getJSONObject(i);
                                        CompareSearch_helper compareSearch_helper=new CompareSearch_helper();
                                        // Each entry needs product_id, product_name and
                                        // product_image; a missing key throws JSONException, which
                                        // is logged and leaves the previous list on screen.
                                        compareSearch_helper.setProduct_id(search_obj.getString("product_id"));
                                        compareSearch_helper.setProduct_name(search_obj.getString("product_name"));
                                        compareSearch_helper.setProduct_image(search_obj.getString("product_image"));
                                        search_items.add(compareSearch_helper);
                                    }
                                    // A new adapter replaces the old one rather than the old one
                                    // being updated in place.
                                    search_recyclerViewadapter=new CompareSearch_Adapter(search_items,CompareSearchActivity.this);
                                    search_recyclerview.setAdapter(search_recyclerViewadapter);
                                } else search_recyclerview.setAdapter(null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failed requests are ignored, leaving whatever list is already shown.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        }
                    });
                } else search_recyclerview.setAdapter(null);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
