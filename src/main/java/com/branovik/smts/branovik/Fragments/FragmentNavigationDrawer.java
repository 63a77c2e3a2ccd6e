/*
 * Builds the side menu list from the server's homepage data. onCreateView sets up a vertical
 * RecyclerView and posts a request with the action "homepage_new". On success it reads the
 * "side_menu" array, prepends a fixed entry, turns each element into a SidemenuHelper and hands
 * the list to SideMenuAdapter. If the request or parse fails, no adapter is set, so the list stays
 * empty, and the fragment has no retry path.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branovik.smts.branovik.Adapters.SideMenuAdapter;
import com.branovik.smts.branovik.Helpers.SidemenuHelper;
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

public class FragmentNavigationDrawer extends Fragment {
    RecyclerView sidemenuitems;
    /**
     * Rows shown in the menu, rebuilt from scratch on each successful response.
     */
    List<SidemenuHelper> GetDataAdapter1;
    RecyclerView.LayoutManager sidemenulayoutManager;
    RecyclerView.Adapter sidemenuadapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        sidemenuitems = (RecyclerView) view.findViewById(R.id.sidemenuitems);
        // Tells the RecyclerView that content changes will not alter its own size, so it can skip
        // extra layout passes.
        sidemenuitems.setHasFixedSize(true);
        sidemenulayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        sidemenuitems.setLayoutManager(sidemenulayoutManager);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("action", "homepage_new");
        // The response arrives after onCreateView has already returned the view, so the list
        // starts empty.
        client.post(Urls.homepage_dataUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);

                try {
                    // The body must be a JSON object holding a "side_menu" array. Otherwise the
                    // outer catch logs the error and no adapter is set.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("side_menu");
                    // Fixed first entry, placed ahead of the server-provided menu items
                    SidemenuHelper GetDataAdapter2 = new SidemenuHelper();
                    // The prepended entry sets only a name, with no id or image.
                    GetDataAdapter2.setMenu_Name("Coupons & Offers");
                    GetDataAdapter1 = new ArrayList<>();
                    GetDataAdapter1.add(GetDataAdapter2);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            SidemenuHelper GetDataAdapter = new SidemenuHelper();
                            // Each element needs all three keys; one missing key skips that
                            // element. For example, four elements with one lacking an image give 1
                            // + 3 = 4 rows.
                            GetDataAdapter.setId(jsonObject1.getString("side_menu_id"));
                            GetDataAdapter.setMenu_Name(jsonObject1.getString("side_menu_short_name"));
                            GetDataAdapter.setMenu_image(jsonObject1.getString("side_menu_image_user"));
                            // Sub-menu data is optional. getString stores it as its JSON text,
                            // even when the value is an array.
                            if(jsonObject1.has("sub_menu_data")) {
                                GetDataAdapter.setSidemenuArray(jsonObject1.getString("sub_menu_data"));
                            }
                            GetDataAdapter1.add(GetDataAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter is created only after the loop, so the list appears once with
                    // every row at the same time.
                    sidemenuadapter = new SideMenuAdapter(GetDataAdapter1, getContext());

                    sidemenuitems.setAdapter(sidemenuadapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
        return view;
    }
}
