/*
 * Loads coupon stores from Urls.allcouponstoresUrl as a JSON array and shows them in a two-column
 * grid with a search box that filters by campaign name. init() switches the screen between three
 * states: a progress bar while loading, the list with search once parsed, and a no-internet view
 * on failure or bad JSON. The retry button simply runs init() again. Each keystroke filters the
 * full list kept in coupones_categories into a new adapter, so the loaded data is never changed by
 * searching.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.Coupones_Tabs_Adapter;
import com.branovik.smts.branovik.Helpers.Coupones_Categories;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCouponesTab extends Fragment {

    EditText allcoupons_search;
    ProgressBar emptyView;
    RecyclerView coupones_recyclerview;
    /**
     * Replaced with a new adapter on every filter pass, so it always reflects the last search.
     */
    RecyclerView.Adapter recyclerViewadapter;
    /**
     * Full, unfiltered store list; null until the first successful parse, and rebuilt on each
     * load.
     */
    ArrayList<Coupones_Categories> coupones_categories;
    View noInternet;
    Button retry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_coupones_tab, container, false);
        allcoupons_search = view.findViewById(R.id.allcoupons_search);
        coupones_recyclerview = view.findViewById(R.id.coupones_recyclerview);
        emptyView = view.findViewById(R.id.emptyView);
        // Two columns per row.
        coupones_recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Tells RecyclerView that adapter changes do not resize it, skipping extra layout passes.
        coupones_recyclerview.setHasFixedSize(true);
        noInternet = view.findViewById(R.id.no_internet);
        // The retry button lives inside the included no-internet view, so it is looked up there.
        retry = noInternet.findViewById(R.id.retry);

        init();
        return view;
    }

    private void init() {

        // Clears any earlier error view before a new request starts.
        noInternet.setVisibility(View.GONE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.allcouponstoresUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The search field stays hidden until a list has been built, so no one types
                // before coupones_categories exists; restored text is skipped by the filter.
                allcoupons_search.setVisibility(View.GONE);
                coupones_recyclerview.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A fresh list replaces the previous one, so a retry does not append
                    // duplicates.
                    coupones_categories = new ArrayList<>();
                    for (int i=0;i<jsonArray.length(); i++){
                        // Each entry is parsed on its own: an entry missing a field is skipped and
                        // the rest still show. For example, 3 entries with the second lacking
                        // "slug" give 2 cards.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Coupones_Categories coupones_cat = new Coupones_Categories();
                            coupones_cat.setStore_image(jsonObject.getString("store_image"));
                            coupones_cat.setCamp_name(jsonObject.getString("camp_name"));
                            coupones_cat.setSlug(jsonObject.getString("slug"));
                            coupones_cat.setCount(jsonObject.getString("count"));
                            coupones_categories.add(coupones_cat);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter gets the parsed list, the activity and the label "Stores".
                    recyclerViewadapter = new Coupones_Tabs_Adapter(coupones_categories, getActivity(), "Stores");
                    coupones_recyclerview.setAdapter(recyclerViewadapter);
                    emptyView.setVisibility(View.GONE);
                    coupones_recyclerview.setVisibility(View.VISIBLE);
                    allcoupons_search.setVisibility(View.VISIBLE);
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

        // Attaches the filter watcher to the search field.
        search();

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the whole fetch, including the loading state.
                init();
            }
        });
    }

    private void search() {

        allcoupons_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text restored into a recreated view arrives before the list has loaded.
                if (coupones_categories == null) return;
                // The query is lower-cased and trimmed, and names are lower-cased, so matching
                // ignores case. Typing " SHOE" gives "shoe", which matches "Shoe Hub" and "Big
                // Shoes". An empty query matches every store because contains("") is true.
                String text = s.toString().toLowerCase().trim();
                ArrayList<Coupones_Categories> filteredList = new ArrayList<>();

                for (int j=0; j<coupones_categories.size(); j++){
                    String stroeName = coupones_categories.get(j).getCamp_name().toLowerCase();

                    if (stroeName.contains(text)){
                        filteredList.add(coupones_categories.get(j));
                    }
                }

                // A new adapter is built from the filtered copy rather than changing the full
                // list.
                recyclerViewadapter = new Coupones_Tabs_Adapter(filteredList, getActivity(), "Stores");
                coupones_recyclerview.setAdapter(recyclerViewadapter);
                recyclerViewadapter.notifyDataSetChanged();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }
}
