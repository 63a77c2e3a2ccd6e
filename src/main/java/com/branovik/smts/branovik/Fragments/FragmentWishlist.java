/*
 * Shows the wishlist for the email stored in preferences in a RecyclerView that switches between a
 * two-column grid and a single-column list. onCreateView binds the views and calls init. init
 * resets the panels and starts showWishlist_items, which sends the email to the wishlist URL. From
 * the response callback it fills wishlist_items and picks which of the list, the empty panel, the
 * progress bar or the retry panel is visible. The floating button calls gridTolistViceVersa, which
 * flips the gridview flag and rebuilds the adapter over that same wishlist_items, so the toggle
 * shows whatever the last successful response loaded.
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

import com.branovik.smts.branovik.Adapters.Wishlist_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Wishlist_helper;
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

public class FragmentWishlist extends Fragment {
    ProgressBar loadmore;
    AlertDialog dialog;
    RecyclerView.Adapter wishlist_recyclerViewadapter;
    RecyclerView wishlist_recyclerview;
    LinearLayout wishlist_empty;
    Button continueShop;
    /**
     * Replaced with a new list on each successful response; both the grid and the list adapter are
     * built over this one list.
     */
    List<Wishlist_helper> wishlist_items;
    /**
     * gridview is true while the two-column grid is shown; user becomes true once a stored email
     * of non-zero length is found.
     */
    Boolean gridview,user=false;
    FloatingActionButton fabbutton;
    View noInternet;
    Button retry;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_fragment__wishlist, container, false);
        fabbutton = (FloatingActionButton) view.findViewById(R.id.fabbutton);
        fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        wishlist_recyclerview = (RecyclerView) view.findViewById(R.id.wishlist_recyclerview);
        wishlist_empty = (LinearLayout) view.findViewById(R.id.wishlist_empty);
        // init sets the same grid again, so this first setting only holds until init runs a few
        // lines below.
        wishlist_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        wishlist_recyclerview.setHasFixedSize(true);
        continueShop = (Button) view.findViewById(R.id.continueShop);
        noInternet = view.findViewById(R.id.no_internet);
        // The retry button is looked up inside the no-internet panel view, not the whole layout,
        // so it belongs to that panel.
        retry  = (Button)noInternet.findViewById(R.id.retry);
        init();
        return view ;
    }

    /**
     * Resets the panels, then loads the wishlist. The retry button runs this again, which resets
     * gridview to true with the grid layout and its button icon, and sends a new request.
     */
    private void init(){
        loadmore.setVisibility(View.GONE);
        wishlist_recyclerview.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);

        gridview=true;
        wishlist_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
        // A stored email of length 0 leaves user false, and showWishlist_items then shows the
        // empty panel without sending any request.
        if(CP_s_preferences.getString(getContext(),"email").length()>0){
            user=true;
        }


            // setOnClickListener keeps only one listener, so each retry replaces this listener
            // rather than adding another.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    init();
                }
            });



        //listtogridviceversa

        fabbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gridTolistViceVersa();
            }
        });
        showWishlist_items();
        continueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is finished before HomeActivity2 starts, so the wishlist
                // screen is not left on the back stack.
                getActivity().finish();
                startActivity(new Intent(getContext(),HomeActivity2.class));
            }
        });
    }

    private void showWishlist_items(){

        // Only a user with a stored email triggers the network call; otherwise the else branch
        // shows the empty panel at once.
        if(user) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            // The server receives the email under the key "emailId".
            params.put("emailId", CP_s_preferences.getString(getContext(),"email"));

            // loopj delivers these callbacks on the thread that started the request, here the main
            // thread, so they can change views directly.
            client.get(Urls.showWishlistItemsUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                    loadmore.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                }


                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The bytes are decoded with the platform default charset.
                    String res = new String(response);
                    wishlist_items = new ArrayList<>();


                    // A body containing "No-Data" anywhere is treated as an empty wishlist without
                    // being parsed; any other body must be a JSON array.
                    if (!res.contains("No-Data")) {
                        try {
                            JSONArray wishlist_array = new JSONArray(res);
                            // An empty array takes the same path as "No-Data": the empty panel is
                            // shown and the toggle button is hidden.
                            if (wishlist_array.length() > 0) {
                                wishlist_recyclerview.setVisibility(View.VISIBLE);
                                wishlist_empty.setVisibility(View.GONE);
                                fabbutton.setVisibility(View.VISIBLE);
                                for (int i = 0; i < wishlist_array.length(); i++) {
                                    JSONObject wishlist_obj = wishlist_array.getJSONObject(i);
                                    Wishlist_helper wishlist_helper = new Wishlist_helper();
                                    // getString throws if a key is missing, which ends the whole
                                    // loop in the catch below; items added before that stay in
                                    // wishlist_items but no adapter is set.
                                    wishlist_helper.setProduct_id(wishlist_obj.getString("product_id"));
                                    wishlist_helper.setWishlist_id(wishlist_obj.getString("wishlist_id"));
                                    wishlist_helper.setProduct_price(wishlist_obj.getString("product_price"));
                                    wishlist_helper.setProduct_image(wishlist_obj.getString("product_image"));
                                    wishlist_helper.setProduct_name(wishlist_obj.getString("product_name"));
                                    wishlist_helper.setProduct_slug(wishlist_obj.getString("product_slug"));

                                    wishlist_items.add(wishlist_helper);
                                }
                                // The grid row layout matches the grid layout manager that init
                                // set, because init always resets gridview to true before this
                                // request.
                                wishlist_recyclerViewadapter = new Wishlist_Adapter(wishlist_items, getContext(),R.layout.wishlist_allproducts_grid);
                                wishlist_recyclerview.setAdapter(wishlist_recyclerViewadapter);
                                wishlist_recyclerViewadapter.notifyDataSetChanged();
                                loadmore.setVisibility(View.GONE);
                                noInternet.setVisibility(View.GONE);
                            } else {
                                wishlist_recyclerview.setVisibility(View.GONE);
                                wishlist_empty.setVisibility(View.VISIBLE);
                                fabbutton.setVisibility(View.GONE);
                                loadmore.setVisibility(View.GONE);
                                noInternet.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A body that is neither "No-Data" nor a valid array of complete
                            // objects shows the retry panel, the same as a network failure.
                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);

                            e.printStackTrace();
                        }
                    } else {
                        wishlist_recyclerview.setVisibility(View.GONE);
                        wishlist_empty.setVisibility(View.VISIBLE);
                        fabbutton.setVisibility(View.GONE);
                        loadmore.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Only the progress bar and retry panel change here; the list and empty panel
                    // keep whatever state they had.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                }
            });
        }else{
            wishlist_recyclerview.setVisibility(View.GONE);
            wishlist_empty.setVisibility(View.VISIBLE);
            fabbutton.setVisibility(View.GONE);


        }
    }




    /**
     * Plays a 400 ms animation on the RecyclerView. When it ends, it calls requestLayout on the
     * given manager and fades the view in from alpha 0 to 1 over another 400 ms, so a full switch
     * takes about 800 ms.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager){
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(0.0f, 0.0f);
        fadeOutAnimation.setInterpolator(decelerateInterpolator);
        fadeOutAnimation.setDuration(400);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productsRecyclerLayoutManager.requestLayout();
                final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnimation.setInterpolator(new AccelerateInterpolator());
                fadeInAnimation.setDuration(400);

                wishlist_recyclerview.startAnimation(fadeInAnimation);
            }
        });
        wishlist_recyclerview.startAnimation(fadeOutAnimation);
    }

    /**
     * The layout manager and adapter are swapped right after the animation starts, not when it
     * ends, so the new layout is in place while the view is faded out. The button icon shows the
     * layout the next tap will switch to.
     */
    public void gridTolistViceVersa(){
        if (gridview) {
            //adpater display for list
           animateRecyclerLayoutChange(new LinearLayoutManager(getActivity()));
            wishlist_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
            // A new adapter is needed because the row layout is a constructor argument, so
            // changing it means rebuilding over the same wishlist_items.
            wishlist_recyclerViewadapter = new Wishlist_Adapter(wishlist_items, getContext(),R.layout.wishlist_allproducts_list);
            wishlist_recyclerview.setAdapter(wishlist_recyclerViewadapter);
            wishlist_recyclerViewadapter.notifyDataSetChanged();
            fabbutton.setImageResource(R.drawable.ic_grid_on_white_24dp);
            gridview=false;
        }else{
            //adpater display for grid
            animateRecyclerLayoutChange(new GridLayoutManager(getActivity(), 2));
            wishlist_recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
            wishlist_recyclerViewadapter = new Wishlist_Adapter(wishlist_items, getContext(),R.layout.wishlist_allproducts_grid);
            wishlist_recyclerview.setAdapter(wishlist_recyclerViewadapter);
            wishlist_recyclerViewadapter.notifyDataSetChanged();
            fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
            gridview=true;
        }
    }


}
