/*
 * Lists the signed-in user's pending credits from the server, reusing the confirmed-points layout
 * and adapter. onCreateView records whether an email is stored, binds the views and calls init.
 * init sends the request and switches the screen between four states: loading bar, list, no-data
 * panel, and the no-internet panel with its retry button. Retry calls init again, which repeats
 * the whole request.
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

public class PendingPointsTab extends Fragment{

    RecyclerView pendingCredits;
    RecyclerView.Adapter pendingCreditsadapter;
    RecyclerView.LayoutManager pendingCreditslayoutManager;

    ProgressBar loadmore;

    ArrayList<Confirmed_Points_Helper> confirmed_points_helpers;
    LinearLayout confirmedPonits_noData;

    /**
     * Set once in onCreateView. While it is false, the request is sent without an email parameter.
     */
    Boolean user = false;

    View noInternet;
    Button retry;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmed_points, container, false);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        confirmedPonits_noData = (LinearLayout) view.findViewById(R.id.confirmedPonits_noData);

        // An empty stored email counts as signed out.
        if (CP_s_preferences.getString(getActivity(), "email").length() > 0) {
            user = true;
        }

        noInternet = view.findViewById(R.id.no_internet);
        retry = (Button) noInternet.findViewById(R.id.retry);

        // The list view keeps the confirmed-credits id because this tab inflates that same layout.
        pendingCredits = (RecyclerView)view.findViewById(R.id.confirmedCredits);
        pendingCreditslayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pendingCredits.setLayoutManager(pendingCreditslayoutManager);

        init();

        return view;
    }
    private void init()
    {

        // Hides a retry panel left over from an earlier failed attempt before the new request
        // starts.
        noInternet.setVisibility(View.GONE);

        RequestParams params = new RequestParams();
        // This action value is what makes the shared credits URL return pending entries instead of
        // confirmed ones.
        params.put("action", "penddingCredits");

        if (user) {
            params.put("email", CP_s_preferences.getString(getActivity(), "email"));
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.confirmedCreditsUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                // While loading, only the progress bar is visible.
                loadmore.setVisibility(View.VISIBLE);
                pendingCredits.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                String response = new String(responseBody);
                try {
                    // The "No-Data" marker is checked before parsing. That reply is not a JSON
                    // array and would otherwise end in the outer catch and show the retry view.
                    if(response.contains("No-Data"))
                    {
                        pendingCredits.setVisibility(View.GONE);
                        confirmedPonits_noData.setVisibility(View.VISIBLE);
                        loadmore.setVisibility(View.GONE);

                        noInternet.setVisibility(View.GONE);

                    }else {

                    // A new list is built on every successful load, so a retry replaces the
                    // earlier items instead of appending to them.
                    JSONArray json_array = new JSONArray(response);
                    confirmed_points_helpers = new ArrayList<>();

                    for (int i = 0; i < json_array.length(); i++) {


                        // An element that lacks any of the seven keys is logged and skipped, and
                        // the remaining elements are still shown.
                        try {
                            JSONObject object = json_array.getJSONObject(i);
                            Confirmed_Points_Helper pchelper = new Confirmed_Points_Helper();

                            pchelper.setproduct_name(object.getString("product_name"));
                            pchelper.setproduct_id(object.getString("product_id"));
                            pchelper.setstore_name(object.getString("store_name"));
                            pchelper.setcrush_credits(object.getString("crush_credits"));
                            pchelper.setprice(object.getString("price"));
                            pchelper.setdate(object.getString("date"));
                            pchelper.setstatus(object.getString("status"));

                            confirmed_points_helpers.add(pchelper);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // The "Pending" label tells the shared adapter which kind of credit it is
                    // showing.
                    pendingCreditsadapter = new Confirmed_Points_Adapter(confirmed_points_helpers, getActivity(), "Pending");
                    pendingCredits.setAdapter(pendingCreditsadapter);

                    loadmore.setVisibility(View.GONE);
                    confirmedPonits_noData.setVisibility(View.GONE);
                    pendingCredits.setVisibility(View.VISIBLE);

                    noInternet.setVisibility(View.GONE);

                }
                } catch (JSONException e) {

                    // A reply that is neither the no-data marker nor a JSON array ends up here and
                    // offers a retry.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Network and HTTP errors lead to the same retry panel as an unreadable reply.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });

        // Set again on every init call. setOnClickListener replaces the previous listener, so a
        // tap starts only one request.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              init();
            }
        });

    }
}
