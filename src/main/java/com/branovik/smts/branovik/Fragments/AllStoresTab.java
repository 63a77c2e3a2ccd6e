/*
 * Loads coupon categories from Urls.couponsCategoriesUrl as a JSON array and lists them
 * vertically, each with a category name and a count. A search field filters the list by category
 * name. init() shows a progress bar during the request, then either the list with search or the
 * no-internet view. Retry calls init() again. The parsed list in coupones_allSores_helpers stays
 * intact, and each search builds a separate filtered list for a new adapter.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.AllStoresTab_Adapter;
import com.branovik.smts.branovik.Helpers.Coupones_AllSores_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllStoresTab extends Fragment {

    EditText allcategory_search;
    ProgressBar emptyView;
    /**
     * Every category from the last successful load; null before the first one. Filtering reads it
     * and never modifies it.
     */
    ArrayList<Coupones_AllSores_Helper> coupones_allSores_helpers;
    RecyclerView coupones_srores_recyclerview;
    /**
     * Swapped for a new AllStoresTab_Adapter on each filter pass.
     */
    RecyclerView.Adapter recyclerViewadapter;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    View noInternet;
    Button retry;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_stores_tab, container, false);
        coupones_srores_recyclerview= view.findViewById(R.id.coupones_srores_recyclerview);
        emptyView = view.findViewById(R.id.emptyView);
        allcategory_search = view.findViewById(R.id.allcategory_search);
        // List changes never resize the RecyclerView itself, so a full relayout is skipped.
        coupones_srores_recyclerview.setHasFixedSize(true);
        // Single vertical column, not reversed.
        recyclerViewlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        coupones_srores_recyclerview.setLayoutManager(recyclerViewlayoutManager);
        noInternet = view.findViewById(R.id.no_internet);
        // Retry is found inside the included no-internet layout.
        retry = noInternet.findViewById(R.id.retry);

        init();

        return view;
    }

    private void init() {

        // Hides a previous error before the new request.
        noInternet.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.couponsCategoriesUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Search stays hidden until coupones_allSores_helpers has been built, so no one
                // types before the list exists; restored text is skipped by the filter below.
                allcategory_search.setVisibility(View.GONE);
                coupones_srores_recyclerview.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Rebuilt from scratch on every load, so retrying replaces rather than
                    // appends.
                    coupones_allSores_helpers = new ArrayList<>();
                    for (int i=0;i<jsonArray.length(); i++){
                        // An entry lacking "category" or "count" is skipped alone; the remaining
                        // entries still load.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Coupones_AllSores_Helper coupones_categories = new Coupones_AllSores_Helper();
                            coupones_categories.setcategory(jsonObject.getString("category"));
                            coupones_categories.setcount(jsonObject.getString("count"));
                            coupones_allSores_helpers.add(coupones_categories);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only after parsing finishes does the list become visible and searchable.
                    recyclerViewadapter = new AllStoresTab_Adapter(coupones_allSores_helpers, getActivity());
                    coupones_srores_recyclerview.setAdapter(recyclerViewadapter);
                    emptyView.setVisibility(View.GONE);
                    coupones_srores_recyclerview.setVisibility(View.VISIBLE);
                    allcategory_search.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                } catch (JSONException e) {
                    emptyView.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                emptyView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });

        // Hooks the filter onto the search field.
        search();

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
    }

    private void search() {

        allcategory_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Text restored into a recreated view arrives before the list has loaded.
                if (coupones_allSores_helpers == null) return;
                // Case-insensitive: query and names are both lower-cased, and the query is
                // trimmed. For example, "  Food" becomes "food" and matches "Fast Food" and "Food
                // Court". A blank query keeps every category.
                String text = s.toString().toLowerCase().trim();

                ArrayList<Coupones_AllSores_Helper> filteredList = new ArrayList<>();
                for (int j=0; j< coupones_allSores_helpers.size(); j++){
                    String categoryname = coupones_allSores_helpers.get(j).getCategory().toLowerCase();

                    if (categoryname.contains(text)){
                        filteredList.add(coupones_allSores_helpers.get(j));
                    }
                }

                // The filtered copy goes to a fresh adapter; the full list stays available for the
                // next keystroke.
                recyclerViewadapter = new AllStoresTab_Adapter(filteredList, getActivity());
                coupones_srores_recyclerview.setAdapter(recyclerViewadapter);
                recyclerViewadapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
}
