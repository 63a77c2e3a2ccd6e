/*
 * Lists the signed-in user's recently viewed products in a RecyclerView that the floating button
 * switches between a two-column grid and a single-column list. onCreateView binds the views,
 * treats the user as signed in when a non-empty email is stored through CP_s_preferences, and
 * calls init. init resets the panels, starts the fetch from Urls.recentlyViewedItemUrl and wires
 * the buttons; the reply decides whether the list, the empty panel or the no-internet panel with
 * its retry button shows. Guests send no request and see the empty panel. recent_items, filled by
 * the reply, is shared with the toggle, which rebuilds the adapter over that same list.
 */
package com.branovik.smts.branovik.Fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.Recents_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Recents_helper;
import com.branovik.smts.branovik.HomeActivity2;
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

public class FragmentRecents extends Fragment {
    RecyclerView recents_recyclerview;
    List<Recents_helper> recent_items;
    Boolean user = false;
    FloatingActionButton fabbutton;
    /**
     * True while the grid is shown; the toggle reads it to pick the other mode and flips it.
     */
    Boolean gridview;
    ProgressBar loadmore;
    /**
     * Replaced by a new adapter on each successful load and each toggle.
     */
    RecyclerView.Adapter recents_recyclerViewadapter;
    LinearLayout recents_empty;
    Button continueShop;
    View noInternet;
    Button retry;
    AlertDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment__recents, container, false);

        fabbutton = (FloatingActionButton) view.findViewById(R.id.fabbutton);
        recents_empty = (LinearLayout) view.findViewById(R.id.wishlist_empty);
        // Grid is the start mode, so the button shows the list icon; the icon always names the
        // mode a tap switches to.
        fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
        continueShop = (Button) view.findViewById(R.id.continueShop);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        if (CP_s_preferences.getString(getContext(), "email").length() > 0) {
            user = true;
        }

        recents_recyclerview = (RecyclerView) view.findViewById(R.id.recents_recyclerview);
        // Two columns, matching the grid item layout that a successful load uses.
        recents_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Tells RecyclerView that adapter changes do not resize it, so it can skip re-measuring
        // itself.
        recents_recyclerview.setHasFixedSize(true);
        noInternet = view.findViewById(R.id.no_internet);
        // The retry button lives inside the no-internet panel, so it is found from that view.
        retry = (Button) noInternet.findViewById(R.id.retry);
        init();
        return view;
    }

    private void init() {
        // Clears every panel before loading, so a retry starts from a blank screen.
        loadmore.setVisibility(View.GONE);
        recents_recyclerview.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);
        showRecentlyViewed_items();
        // Set after the request starts, but the reply arrives later on the main thread, so grid
        // mode is set before any callback runs.
        gridview = true;
        fabbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridTolistViceVersa();
            }
        });

        // Retry reruns all of init: it resends the request and registers these listeners again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        continueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity before opening the home screen, so Back does not
                // return here.
                getActivity().finish();
                startActivity(new Intent(getContext(), HomeActivity2.class));
            }
        });
    }

    private void showRecentlyViewed_items() {
        if (user) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams request = new RequestParams();
            // This request sends the stored email as the "email" parameter.
            request.put("email", CP_s_preferences.getString(getContext(), "email"));
            client.get(Urls.recentlyViewedItemUrl, request, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    loadmore.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = new String(responseBody);
                    // A fresh list for each reply, so a retry replaces the items instead of
                    // appending to them.
                    recent_items = new ArrayList<>();
                    try {
                        JSONArray recents_array = new JSONArray(s);
                        // A reply of "[]" is a valid empty result and shows the empty panel, not
                        // the no-internet panel.
                        if (recents_array.length() > 0) {
                            recents_recyclerview.setVisibility(View.VISIBLE);
                            recents_empty.setVisibility(View.GONE);
                            fabbutton.setVisibility(View.VISIBLE);
                            // Every object needs all five keys; one missing key throws, drops the
                            // whole reply and shows the no-internet panel.
                            for (int i = 0; i < recents_array.length(); i++) {
                                JSONObject recents_obj = recents_array.getJSONObject(i);
                                Recents_helper recents_helper = new Recents_helper();
                                recents_helper.setProduct_id(recents_obj.getString("product_id"));
                                recents_helper.setProduct_price(recents_obj.getString("product_price"));
                                recents_helper.setProduct_image(recents_obj.getString("product_image"));
                                recents_helper.setProduct_name(recents_obj.getString("product_name"));
                                recents_helper.setProduct_slug(recents_obj.getString("product_slug"));
                                recent_items.add(recents_helper);
                            }
                            recents_recyclerViewadapter = new Recents_Adapter(recent_items, getContext(), R.layout.recents_allproducts_grid);
                            recents_recyclerview.setAdapter(recents_recyclerViewadapter);
                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.GONE);
                        } else {
                            recents_recyclerview.setVisibility(View.GONE);
                            fabbutton.setVisibility(View.GONE);
                            recents_empty.setVisibility(View.VISIBLE);
                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is treated like a network failure and offers retry.
                        noInternet.setVisibility(View.VISIBLE);
                        loadmore.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Guest path: no request is sent, and loadmore stays hidden from init.
            recents_recyclerview.setVisibility(View.GONE);
            fabbutton.setVisibility(View.GONE);
            recents_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the list out over 400 ms and back in over 400 ms, about 800 ms in all. The caller
     * swaps the layout manager and adapter right after the fade-out starts, so the new arrangement
     * appears while the list is fading.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager) {
        Animation fadeOut = new AlphaAnimation(1f, 0f);

        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(400);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Asks the manager it was given for a new layout pass before the list fades back
                // in.
                productsRecyclerLayoutManager.requestLayout();

                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(400);
                recents_recyclerview.startAnimation(fadeIn);
            }
        });

        recents_recyclerview.startAnimation(fadeOut);
    }

    /**
     * Switches modes, rebuilding the layout manager and the adapter over the same recent_items
     * each tap. Grid to list, for example, sets a LinearLayoutManager with
     * recents_allproducts_list and shows the grid icon; list to grid restores two columns with
     * recents_allproducts_grid and the list icon.
     */
    public void gridTolistViceVersa() {
        if (gridview) {
            animateRecyclerLayoutChange(new LinearLayoutManager(getActivity()));
            recents_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            recents_recyclerViewadapter = new Recents_Adapter(recent_items, getContext(), R.layout.recents_allproducts_list);
            recents_recyclerview.setAdapter(recents_recyclerViewadapter);
            fabbutton.setImageResource(R.drawable.ic_grid_on_white_24dp);
            gridview = false;
        } else {
            animateRecyclerLayoutChange(new GridLayoutManager(getActivity(), 2));
            recents_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recents_recyclerViewadapter = new Recents_Adapter(recent_items, getContext(), R.layout.recents_allproducts_grid);
            recents_recyclerview.setAdapter(recents_recyclerViewadapter);
            fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
            gridview = true;
        }
    }
}
