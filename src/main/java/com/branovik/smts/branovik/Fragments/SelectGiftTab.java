/*
 * Shows the gift catalogue in a two-column grid. onCreateView inflates the layout and finds each
 * view, then init posts a request that carries the saved email and switches between the progress
 * bar, the grid, the empty panel and the offline panel as the async callbacks arrive. A response
 * containing the text No-Data shows the empty panel. Any other response is parsed as a JSON array
 * into SelectGift_Helper items and handed to SelectGiftAdapter. The retry button on the offline
 * panel calls init again. init uses every view field, so it must only run after onCreateView has
 * assigned them.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.SelectGiftAdapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.SelectGift_Helper;
import com.branovik.smts.branovik.R;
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

public class SelectGiftTab extends Fragment {

    /**
     * Two columns per row; this is the layout manager the RecyclerView actually uses.
     */
    private GridLayoutManager lLayout;

    RecyclerView selectgift_recyclerview;
    RecyclerView.LayoutManager selectgift_recyclerviewlayoutManager;
    RecyclerView.Adapter selectgift_recyclerviewViewadapter;
    /**
     * Items from the latest parsed response; each parse builds a new list instead of appending, so
     * a retry does not duplicate earlier gifts.
     */
    List<SelectGift_Helper> selectgift_recyclerviewAdapter1;
    LinearLayout gifts_Notfound;
    /**
     * Visible from the start of the request until a callback settles the final state.
     */
    ProgressBar loadmore;
    /**
     * The included offline layout, which holds the retry button; the button is looked up inside
     * this view rather than the fragment's root.
     */
    View noInternet;
    Button retry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.selectgift_redeem, container, false);

        lLayout = new GridLayoutManager(getContext(), 2);
        selectgift_recyclerview = (RecyclerView) view.findViewById(R.id.selectgift_recyclerview);
        gifts_Notfound = (LinearLayout) view.findViewById(R.id.gifts_Notfound);
        selectgift_recyclerview.setLayoutManager(lLayout);
        // Tells RecyclerView that adapter changes won't alter its own size, so it can skip
        // re-measuring itself when items change.
        selectgift_recyclerview.setHasFixedSize(true);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        noInternet = view.findViewById(R.id.no_internet);
        retry = (Button) noInternet.findViewById(R.id.retry);
        // Starts the first load only after all view fields are assigned, because init and its
        // callbacks touch every one of them.
        init();
        return view;
    }

    private void init() {
        // Hides the offline panel at once, also when init is reached from the retry button.
        noInternet.setVisibility(View.GONE);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "gifts");
        params.put("version", "2.3");
        // The user is identified by the email stored in preferences under the key email.
        params.put("email", CP_s_preferences.getString(getContext(), "email"));
        // post returns at once; the handlers below run when the request starts and when it
        // finishes.
        client.post(Urls.getGiftsUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Loading state: only the progress bar is visible.
                loadmore.setVisibility(View.VISIBLE);
                selectgift_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String res = new String(responseBody);
                try {

                    // This is a substring test done before any JSON parsing, so a body that
                    // contains the marker anywhere is treated as empty. For example, a body of
                    // No-Data shows the empty panel and never builds the grid.
                    if (res.contains("No-Data")) {
                        selectgift_recyclerview.setVisibility(View.GONE);

                        loadmore.setVisibility(View.GONE);
                        gifts_Notfound.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                    } else {
                        // A body without the marker must be a JSON array; otherwise the
                        // constructor throws and the outer catch shows the offline panel.
                        JSONArray m_jArry = new JSONArray(res);

                        SelectGift_Helper GetDataAdapter2;

                        selectgift_recyclerviewAdapter1 = new ArrayList<>();

                        for (int i = 0; i < m_jArry.length(); i++) {
                            // A missing key or a wrong type in one object throws inside this
                            // block, and that object is left out while the loop moves on to the
                            // next one.
                            try {
                            JSONObject jsonObject = m_jArry.getJSONObject(i);

                            GetDataAdapter2 = new SelectGift_Helper();

                                GetDataAdapter2.setproducttitle(jsonObject.getString("product_title"));
                                GetDataAdapter2.setimagepath(jsonObject.getString("image_path"));
                                GetDataAdapter2.setdescription(jsonObject.getString("description"));
                                GetDataAdapter2.setcrushcredit(jsonObject.getString("crush_credit"));
                                // getBoolean accepts a JSON boolean or the strings true and false
                                // in any case; any other value throws.
                                GetDataAdapter2.setRedeem(jsonObject.getBoolean("redeem"));
                                GetDataAdapter2.setGift_type(jsonObject.getString("gift_type"));
                                GetDataAdapter2.setCp_gift_id(jsonObject.getString("cp_gift_id"));

                                // The helper is added only after all seven fields were read, so a
                                // partly filled helper never reaches the list.
                                selectgift_recyclerviewAdapter1.add(GetDataAdapter2);
                            } catch (JSONException e) {
                                loadmore.setVisibility(View.GONE);
                                noInternet.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }

                        }

                        // The adapter is built over the finished list; an empty array gives an
                        // empty grid, not the empty panel.
                        selectgift_recyclerviewViewadapter = new SelectGiftAdapter(selectgift_recyclerviewAdapter1, getContext());

                        selectgift_recyclerview.setAdapter(selectgift_recyclerviewViewadapter);
                        // Final state after parsing: the grid is shown and the other panels are
                        // hidden.
                        gifts_Notfound.setVisibility(View.GONE);
                        loadmore.setVisibility(View.GONE);
                        selectgift_recyclerview.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // Reached when the body is neither the marker nor a JSON array; it ends in the
                    // same offline state as a failed request.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    e.printStackTrace();


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                // Any failed request, whatever its status code, ends on the offline panel with its
                // retry button.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);

            }


        });
        // Registered on every init call; setOnClickListener replaces the earlier listener, so each
        // tap still starts one load.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-runs the whole load, including the panel reset in onStart.
                init();


            }
        });
    }

}
