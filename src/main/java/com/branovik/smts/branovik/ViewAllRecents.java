/*
 * Shows the signed-in user's recently viewed products, fetched from a server, in a list that can
 * switch between a two-column grid and a single-column list. onCreate finds the views and decides
 * from the stored email whether a user is signed in, then calls init, which resets the screen and
 * starts the request. The response handler fills recent_items and attaches a grid adapter; the
 * floating button then calls gridTolistViceVersa, which swaps the layout manager and adapter with
 * a fade. The gridview flag, recent_items and the adapter are shared by these steps, and init, run
 * again by the retry button, resets them to the grid state.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

public class ViewAllRecents extends AppCompatActivity {
    Toolbar toolbar;
    FloatingActionButton fabbutton;
    Button retry;
    /**
     * True when a non-empty email is stored in preferences; only then is the server asked for
     * items.
     */
    Boolean user = false;
    ProgressBar loadmore;
    Button continueShop;
    LinearLayout recents_empty;
    AlertDialog dialog;
    RecyclerView recents_recyclerview;

    RecyclerView.Adapter recents_recyclerViewadapter;
    /**
     * Tracks which layout is showing; it is set only by init and gridTolistViceVersa, and the
     * toggle reads it to pick the other layout.
     */
    Boolean gridview;
    /**
     * Replaced with a new list on each successful response and handed to every adapter the toggle
     * builds, so both layouts show the same items.
     */
    List<Recents_helper> recent_items;
    /**
     * The no-internet panel, shown on network failure or on a response that cannot be parsed, and
     * holding the retry button.
     */
    View noInternet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_recents);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fabbutton = (FloatingActionButton)findViewById(R.id.fabbutton);
        recents_empty=(LinearLayout)findViewById(R.id.wishlist_empty) ;
        fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        continueShop = (Button)findViewById(R.id.continueShop);
        loadmore = (ProgressBar)findViewById(R.id.loadmore);

        // A guest has an empty stored email, so user stays false and the screen shows the empty
        // view without any request.
        if (CP_s_preferences.getString(ViewAllRecents.this, "email").length() > 0) {
            user = true;
        } else{
            user = false;
        }

        recents_recyclerview=(RecyclerView)findViewById(R.id.recents_recyclerview) ;
        // A two-column grid, so a response of 3 items fills two rows; init sets a grid manager
        // again.
        recents_recyclerview.setLayoutManager(new GridLayoutManager(ViewAllRecents.this, 2));
        recents_recyclerview.setHasFixedSize(true);


        noInternet=(findViewById(R.id.no_internet)) ;
        // The retry button lives inside the no-internet panel, so it is looked up from that view.
        retry=(Button)noInternet.findViewById(R.id.retry) ;

        init();

    }

    /**
     * Resets the screen to a loading state, starts the fetch, puts the list back in grid mode and
     * wires the three buttons; it runs once from onCreate and again on each retry.
     */
    private void init() {
        loadmore.setVisibility(View.GONE);
        recents_recyclerview.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);
        // For a guest this returns at once after showing the empty view; for a user the result
        // arrives later in the handler.
        showRecentlyViewed_items();
        // Set after the request is started. This is safe because the response callbacks run later,
        // on the main thread. The layout manager and icon go back to the grid with it.
        gridview = true;
        recents_recyclerview.setLayoutManager(new GridLayoutManager(ViewAllRecents.this, 2));
        fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
        // setOnClickListener keeps a single listener per view, so calling init again on retry does
        // not stack click handlers.
        fabbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridTolistViceVersa();
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        continueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current screen is finished before the home screen starts, so it is not left
                // on the back stack.
                finish();
                startActivity(new Intent(ViewAllRecents.this, HomeActivity2.class));
            }
        });
    }

    /**
     * Sends a GET with the stored email as a parameter and routes the reply to one of three
     * states: items, empty or no internet.
     */
    private void showRecentlyViewed_items() {

        if (user) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("email", CP_s_preferences.getString(ViewAllRecents.this, "email"));

            client.get(Urls.recentlyViewedItemUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                    // Runs before the reply arrives: the spinner appears and a panel left from an
                    // earlier failure is hidden.
                    loadmore.setVisibility(View.VISIBLE);
                    noInternet.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset and must be a JSON
                    // array of product objects.
                    String responseString = new String(responseBody);
                    // A fresh list per response, so a retry never appends to items from an earlier
                    // load.
                    recent_items = new ArrayList<>();
                    try {
                        JSONArray recents_array = new JSONArray(responseString);
                        // An empty array, such as "[]", falls to the else branch and shows the
                        // empty view instead of the list.
                        if (recents_array.length() > 0) {
                            recents_recyclerview.setVisibility(View.VISIBLE);
                            recents_empty.setVisibility(View.GONE);
                            fabbutton.setVisibility(View.VISIBLE);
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

                            // The grid row layout is used here because init has just reset
                            // gridview to true, so the adapter matches the grid manager.
                            recents_recyclerViewadapter = new Recents_Adapter(recent_items, ViewAllRecents.this, R.layout.recents_allproducts_grid);
                            recents_recyclerview.setAdapter(recents_recyclerViewadapter);

                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.GONE);

                        } else {
                            // Hiding the floating button here keeps the toggle out of reach while
                            // there are no items to switch.
                            recents_recyclerview.setVisibility(View.GONE);
                            fabbutton.setVisibility(View.GONE);
                            recents_empty.setVisibility(View.VISIBLE);
                            loadmore.setVisibility(View.GONE);
                            noInternet.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {
                        // A body that is not a JSON array, or an item missing a key, is shown the
                        // same way as a network failure.
                        recents_recyclerview.setVisibility(View.GONE);
                        fabbutton.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        loadmore.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Only the spinner and the panel change; the list and empty view keep whatever
                    // state they had.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                }
            });
        }else {
            // The guest path makes no request, and init has already hidden the spinner and the
            // no-internet panel.
            recents_recyclerview.setVisibility(View.GONE);
            fabbutton.setVisibility(View.GONE);
            recents_empty.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Fades the list out over 400 ms, then fades it in over 400 ms. The caller swaps the layout
     * manager and adapter right after starting this, while the list fades.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager) {
        // Full opacity to none; the decelerate curve slows the fade near its end.
        Animation fadeOut = new AlphaAnimation(1, 0);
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

                // After the fade-out the passed manager is asked to lay out again before the list
                // fades back in over another 400 ms.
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
     * Flips between layouts: each switch starts the fade, then sets a new manager and a new
     * adapter over the same recent_items with the matching row layout, then updates the icon and
     * the flag.
     */
    public void gridTolistViceVersa() {

        if (gridview) {
            animateRecyclerLayoutChange(new LinearLayoutManager(this));
            // The manager is swapped right after the fade starts, so the new arrangement is what
            // fades back in.
            this.recents_recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recents_recyclerViewadapter = new Recents_Adapter(recent_items, ViewAllRecents.this, R.layout.recents_allproducts_list);
            this.recents_recyclerview.setAdapter(recents_recyclerViewadapter);


            // The icon shows the layout the next press will switch to, so the list layout shows a
            // grid icon.
            this.fabbutton.setImageResource(R.drawable.ic_grid_on_white_24dp);
            this.gridview = false;
        } else {

            // Same order as the list branch, going back to a two-column grid with the grid row
            // layout.
            animateRecyclerLayoutChange(new GridLayoutManager(this, 2));
            this.recents_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
            recents_recyclerViewadapter = new Recents_Adapter(recent_items, ViewAllRecents.this, R.layout.recents_allproducts_grid);
            this.recents_recyclerview.setAdapter(recents_recyclerViewadapter);

            this.fabbutton.setImageResource(R.drawable.ic_view_list_white_24dp);
            this.gridview = true;
        }
    }
}
