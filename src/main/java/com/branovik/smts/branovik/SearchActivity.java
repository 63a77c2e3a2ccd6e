/*
 * Every edit of the search box is trimmed and, if any text is left, sent as the "key" parameter of
 * a GET to Urls.search_ProductUrl. The JSON array that comes back is turned into
 * SearchProduct_helper items and shown through a fresh Search_Adapter. searchFunction must run in
 * onCreate so the watcher is attached before the user types.
 */
package com.branovik.smts.branovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.Search_Adapter;
import com.branovik.smts.branovik.Helpers.SearchProduct_helper;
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

/**
 * Search box with live suggestions. A product or category suggestion is opened by Search_Adapter,
 * which finishes this screen; the keyboard's search action opens SearchEnteredProducts with the
 * typed keyword.
 */
public class SearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText search_product;
    RecyclerView search_recyclerview;
    /**
     * Both fields are replaced whole each time the suggestions change, never updated in place, and
     * the adapter on screen holds the list it was built with.
     */
    List<SearchProduct_helper> search_items;
    RecyclerView.Adapter search_recyclerViewadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The search box takes the place of the title.
        setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        search_product = (EditText) findViewById(R.id.search_product);
        search_recyclerview = (RecyclerView) findViewById(R.id.search_recyclerview);
        search_recyclerview.setHasFixedSize(true);
        search_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        searchFunction();

        search_product.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. The keyword is trimmed, so a box
                // holding only spaces sends an empty keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent searchIntent = new Intent(SearchActivity.this, SearchEnteredProducts.class);
                    searchIntent.putExtra("keyword", search_product.getText().toString().trim());
                    startActivity(searchIntent);
                    // Like a tapped suggestion, the results replace this screen.
                    finish();
                    return true;
                }
                // Returning false leaves any other editor action to its default handling.
                return false;
            }
        });
    }

    private void searchFunction() {
        // The watcher acts in onTextChanged, so every keystroke, paste or deletion is handled as
        // it happens.
        search_product.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = s.toString().trim();
                // Length is checked after trimming, so whitespace alone counts as empty and sends
                // no request; for example "  ab " requests key "ab".
                if (search.length() > 0) {
                    // Each change that leaves text starts its own request.
                    getSuggestions(search);
                } else {
                    // An emptied box clears the old suggestions.
                    search_items = new ArrayList<SearchProduct_helper>();
                    search_recyclerViewadapter = new Search_Adapter(search_items, SearchActivity.this);
                    search_recyclerview.setAdapter(search_recyclerViewadapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The server answers a JSON array of products and categories whose names contain the key.
     * Search_Adapter shows getName() for both kinds, so a product's name is stored there too.
     */
    private void getSuggestions(String key) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("key", key);
        // A new client is made for each call. A failed request reaches the empty onFailure, so the
        // suggestions already shown stay as they are.
        client.get(Urls.search_ProductUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded with the platform's default charset.
                String s = new String(responseBody);
                search_items = new ArrayList<SearchProduct_helper>();
                try {
                    JSONArray search_array = new JSONArray(s);
                    for (int i = 0; i < search_array.length(); i++) {
                        JSONObject search_obj = search_array.getJSONObject(i);
                        SearchProduct_helper searchProduct_helper = new SearchProduct_helper();
                        // Any type other than "category" is read as a product, which then needs
                        // product_id, product_name and product_slug.
                        String type = search_obj.getString("type");
                        searchProduct_helper.setType(type);
                        if (type.equals("category")) {
                            searchProduct_helper.setName(search_obj.getString("name"));
                            searchProduct_helper.setSub_slug(search_obj.getString("sub_slug"));
                        } else {
                            searchProduct_helper.setProduct_id(search_obj.getString("product_id"));
                            searchProduct_helper.setProduct_name(search_obj.getString("product_name"));
                            searchProduct_helper.setProduct_slug(search_obj.getString("product_slug"));
                            searchProduct_helper.setName(search_obj.getString("product_name"));
                        }
                        search_items.add(searchProduct_helper);
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing at that item, and the items read before it are
                    // still shown; for example, if the third object lacks "type", the first two
                    // appear.
                    e.printStackTrace();
                }
                // This runs after the try in both cases, so a reply that is not a JSON array at
                // all replaces the suggestions with an empty list.
                search_recyclerViewadapter = new Search_Adapter(search_items, SearchActivity.this);
                search_recyclerview.setAdapter(search_recyclerViewadapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
