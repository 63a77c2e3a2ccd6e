/*
 * Fetches the user's confirmed credit entries from the server and shows them in a RecyclerView. It
 * switches between four views: a progress bar while loading, the list, a no-data panel and a retry
 * panel. onCreateView binds the views and reads the stored "email" preference to decide whether
 * the request carries an email. It then calls init, which issues an asynchronous GET and sets each
 * view's visibility from the outcome. The retry button calls init again, so a failed or unparsable
 * response can be re-requested without recreating the fragment.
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
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.Confirmed_Points_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Confirmed_Points_Helper;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmedPointsTab extends  Fragment {
    TextView points_title;
    ProgressBar loadmore;
    RecyclerView confirmedCredits;
    RecyclerView.LayoutManager confirmedCreditslayoutManager;
    RecyclerView.Adapter confirmedCreditsadapter;
    ArrayList<Confirmed_Points_Helper> confirmed_points_helpers;
    LinearLayout confirmedPonits_noData;
    View noInternet;
    Button retry;
    /**
     * True when a non-empty email is stored. It decides whether init adds the email parameter, and
     * it stays false until onCreateView reads the preference.
     */
    Boolean user=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmed_points, container, false);
        confirmedPonits_noData = (LinearLayout) view.findViewById(R.id.confirmedPonits_noData);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        noInternet = view.findViewById(R.id.no_internet);
        retry = (Button) noInternet.findViewById(R.id.retry);
        // Read once per view creation. Retries reuse this cached flag, so a change to the stored
        // email only takes effect when the view is rebuilt.
        user = CP_s_preferences.getString(getActivity(), "email").length() > 0;
        confirmedCredits = (RecyclerView) view.findViewById(R.id.confirmedCredits);
        // The list is vertical and not reversed. The adapter is attached only after a successful
        // parse.
        confirmedCreditslayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        confirmedCredits.setLayoutManager(confirmedCreditslayoutManager);
        // init must run after every view above is bound, because its listener and callbacks touch
        // all of them.
        init();
        return view;

    }
    private void init() {
        // Setting the listener again on each retry replaces the previous one, so repeated retries
        // do not stack listeners.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
        noInternet.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        // The action value selects the server operation and is sent whether or not an email is
        // added.
        params.put("action", "newconfirmedCredits");
        if (user) {
            params.put("email", CP_s_preferences.getString(getActivity(), "email"));
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.confirmedCreditsUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Hides the list and the retry panel so only the spinner shows during a load or a
                // retry.
                loadmore.setVisibility(View.VISIBLE);
                confirmedCredits.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    // The marker check runs before any parsing. A body containing the marker
                    // anywhere is treated as no data and is never parsed.
                    if (s.contains("No-Data")) {
                        confirmedCredits.setVisibility(View.GONE);
                        confirmedPonits_noData.setVisibility(View.VISIBLE);
                        loadmore.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                    } else {

                        // If the body is not a JSON array, this throws. Control then goes to the
                        // outer catch, which shows the retry panel.
                        JSONArray jsonArray = new JSONArray(s);
                        confirmed_points_helpers = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Confirmed_Points_Helper confirmed_points_helper;
                            // Per-element catch: an element that is not an object, or lacks any of
                            // the seven keys, is logged and skipped. For example, five elements
                            // with one missing "status" give four rows.
                            try {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                confirmed_points_helper = new Confirmed_Points_Helper();
                                confirmed_points_helper.setproduct_name(jsonObject1.getString("product_name"));
                                confirmed_points_helper.setproduct_id(jsonObject1.getString("product_id"));
                                confirmed_points_helper.setstore_name(jsonObject1.getString("store_name"));
                                confirmed_points_helper.setcrush_credits(jsonObject1.getString("crush_credits"));
                                confirmed_points_helper.setprice(jsonObject1.getString("price"));
                                confirmed_points_helper.setdate(jsonObject1.getString("date"));
                                confirmed_points_helper.setstatus(jsonObject1.getString("status"));
                                confirmed_points_helpers.add(confirmed_points_helper);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each successful load builds a new adapter, replacing the old rows rather
                        // than appending. An empty array still reaches here and shows an empty
                        // list, not the no-data panel.
                        confirmedCreditsadapter = new Confirmed_Points_Adapter(confirmed_points_helpers, getActivity(), "Confirmed");
                        confirmedCredits.setAdapter(confirmedCreditsadapter);
                        loadmore.setVisibility(View.GONE);
                        confirmedPonits_noData.setVisibility(View.GONE);
                        confirmedCredits.setVisibility(View.VISIBLE);
                        noInternet.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse failure is shown the same way as a network failure, so the user can
                    // retry.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An HTTP or network error shows the retry panel. The list was already hidden by
                // onStart.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });
    }
}
