/*
 * Lists the redeemed-gift history for the email stored in preferences. onCreateView binds the
 * views, fixes a vertical LinearLayoutManager and calls init. init sends the email to the
 * gift-history URL, and its response handler parses a JSON array into GiftsHistoryTab_Helper rows.
 * It then shows the list, a not-found panel when the array is empty, or a retry panel when the
 * request fails or the body is not a JSON array. The retry button calls init again, which sends a
 * new request and sets its listener again.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.GiftsHistory_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.GiftsHistoryTab_Helper;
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

public class GiftsHistoryTab extends Fragment {
    RecyclerView gifts_history_recyclerview;
    ProgressBar loadmore;
    LinearLayout gifts_history_Notfound;
    RecyclerView.Adapter gifts_history__recyclerviewViewadapter;
    RecyclerView.LayoutManager gifts_history_recyclerviewlayoutManager;
    List<GiftsHistoryTab_Helper> gifts_histor_recyclerviewAdapter1;
    View noInternet;
    Button retry;
    Boolean user=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gifts_history_tab, container, false);

        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        gifts_history_Notfound = (LinearLayout) view.findViewById(R.id.gifts_history_Notfound);
        gifts_history_recyclerview = (RecyclerView) view.findViewById(R.id.gifts_history_recyclerview);
         noInternet = view.findViewById(R.id.no_internet);
         retry  = (Button)noInternet.findViewById(R.id.retry);

        // The layout manager is set once here; init only swaps adapters, so every reload keeps
        // this vertical list.
        gifts_history_recyclerviewlayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        gifts_history_recyclerview.setLayoutManager(gifts_history_recyclerviewlayoutManager);
        init();

        return view;

    }
    private void init(){
        // Hides the retry panel from an earlier failed attempt before the new request starts.
        noInternet.setVisibility(View.GONE);

        RequestParams rp = new RequestParams();
        // The server receives the email under the key "email".
        rp.put("email", CP_s_preferences.getString(getActivity(),"email"));

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(Urls.redeemGiftsHistoryUrl, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmore.setVisibility(View.VISIBLE);
                // Hides the list while loading, so rows from an earlier load are not shown beside
                // the progress bar.
                gifts_history_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);

                try {
                    // The whole body must parse as a JSON array; anything else falls to the outer
                    // catch and shows the retry panel.
                    JSONArray orderedPoint_array = new JSONArray(response);
                    gifts_histor_recyclerviewAdapter1 = new ArrayList<GiftsHistoryTab_Helper>();
                    if (orderedPoint_array.length() > 0) {

                        for (int i1 = 0; i1 < orderedPoint_array.length(); i1++) {

                            // Each row has its own try, so a row missing any key is skipped and
                            // the rest still appear. For example, three rows where the second
                            // lacks "zipcode" give a list of two items.
                            try {
                                JSONObject orderedPoint_obj = orderedPoint_array.getJSONObject(i1);
                                GiftsHistoryTab_Helper gifts_history_helper = new GiftsHistoryTab_Helper();
                                gifts_history_helper.setproduct_title(orderedPoint_obj.getString("product_title"));
                                gifts_history_helper.setstatus(orderedPoint_obj.getString("status"));
                                gifts_history_helper.setgift_date(orderedPoint_obj.getString("gift_date"));
                                gifts_history_helper.setfirstname(orderedPoint_obj.getString("firstname"));
                                gifts_history_helper.setmobile(orderedPoint_obj.getString("mobile"));
                                gifts_history_helper.setaddress1(orderedPoint_obj.getString("address1"));
                                gifts_history_helper.setaddress2(orderedPoint_obj.getString("address2"));
                                gifts_history_helper.setstate(orderedPoint_obj.getString("state"));
                                gifts_history_helper.setcity(orderedPoint_obj.getString("city"));
                                gifts_history_helper.setzipcode(orderedPoint_obj.getString("zipcode"));
                                gifts_history_helper.setcrush_credit(orderedPoint_obj.getString("crush_credit"));
                                // The helper is added only after all eleven fields are read, so a
                                // partly filled row never reaches the list.
                                gifts_histor_recyclerviewAdapter1.add(gifts_history_helper);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The adapter gets the parsed list and the fixed argument "Confirmed". If
                        // every row fails to parse, this empty list is still shown as the list,
                        // because the check above counts array entries, not parsed rows.
                        gifts_history__recyclerviewViewadapter = new GiftsHistory_Adapter(gifts_histor_recyclerviewAdapter1, getActivity(), "Confirmed");
                        gifts_history_recyclerview.setAdapter(gifts_history__recyclerviewViewadapter);
                        loadmore.setVisibility(View.GONE);
                        gifts_history_Notfound.setVisibility(View.GONE);
                        gifts_history_recyclerview.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                    }else{
                        // An empty array shows the not-found panel instead of the list.
                        gifts_history_recyclerview.setVisibility(View.GONE);
                        gifts_history_Notfound.setVisibility(View.VISIBLE);
                        loadmore.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i,  Header[] headers, byte[] bytes, Throwable throwable) {
                // Covers network errors and non-success HTTP responses; the list stays hidden from
                // onStart and only the retry panel appears.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);

            }
        });

        // The listener is set after the request is sent and is replaced on each call, so repeated
        // retries never stack listeners.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
    }
}
