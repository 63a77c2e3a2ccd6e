/*
 * Shows a list of popular products in a RecyclerView that can switch between a two-column grid and
 * a single-column list; the launching intent supplies the products as a JSON array string extra
 * and a title as a separate extra. onCreate parses that string once through viewAllpop_products,
 * which rebuilds pop_products and a fresh PopularProducts_Adapter. onRestart rereads the login
 * state and repeats the same parse so the adapter gets the current user flag, then invalidates the
 * menu so onCreateOptionsMenu inflates the user or guest items again. The fields gridview and user
 * are shared by the parser, the menu code and the grid toggle, and they decide which item layout
 * and which menu set each rebuild uses.
 */
package com.branovik.smts.branovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.PopularProducts_Adapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.Pop_Products_helper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAll_Pop_Products extends AppCompatActivity {
    Toolbar toolbar;
    TextView pop_CatName;
    RecyclerView pop_products_recyclerview;
    RecyclerView.Adapter popular_productsadapter;
    List<Pop_Products_helper> pop_products;
    ProgressBar loadmore;
    /**
     * True while the two-column grid is shown; it picks seasonsale_item over
     * seasonsale_allproducts_list whenever an adapter is built, and it flips on every press of the
     * grid menu item.
     */
    Boolean gridview;
    /**
     * Raw JSON array text kept from the intent so restart() can parse it again without fetching
     * anything.
     */
    String pop_productsArray;
    /**
     * True when a non-empty email is stored in CP_s_preferences; it chooses the menu set and is
     * handed to every adapter built here.
     */
    Boolean user = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all__pop__products);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A stored email of any length above zero counts as logged in; nothing else is checked.
        if (CP_s_preferences.getString(this, "email").length() > 0) {
            user = true;
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        pop_CatName = (TextView) findViewById(R.id.pop_CatName);
        pop_CatName.setText(getIntent().getStringExtra("pop_catName"));
        loadmore = (ProgressBar) findViewById(R.id.loadmore);
        //products_recyclerview
        pop_products_recyclerview = (RecyclerView) findViewById(R.id.products_recyclerview);
        // Starts in grid mode to match gridview = true set below.
        pop_products_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        pop_products_recyclerview.setHasFixedSize(true);
        //setting all to gone
        loadmore.setVisibility(View.GONE);
        // Both views stay hidden until the parse below finishes and reveals the list.
        pop_products_recyclerview.setVisibility(View.GONE);
        gridview = true;
        pop_productsArray = getIntent().getStringExtra("pop_productsArray");
        // Malformed array text or a missing product key throws JSONException, which is only
        // printed; the progress bar shown at the start of the parse then stays visible and the
        // list stays hidden.
        try {
            viewAllpop_products(pop_productsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restart();
    }

    /**
     * Re-evaluates login each time the activity returns, since another screen may have logged the
     * user in or out, then rebuilds the adapter with the new flag and forces the options menu to
     * be recreated.
     */
    private void restart() {
        if (CP_s_preferences.getString(this, "email").length() > 0) {
            user = true;
        } else {
            user = false;
        }
        try {
            viewAllpop_products(pop_productsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidateOptionsMenu();
    }

    /**
     * Turns the JSON array into a new pop_products list and a new adapter, replacing any previous
     * ones. Each element needs product_price, product_image, product_name, product_id and
     * product_slug, or getString throws and no adapter is set; wishlist is optional and stays
     * unset when absent. Example: an array of three objects yields three helpers in the same
     * order.
     */
    private void viewAllpop_products(String pop_productsArray) throws JSONException {
        loadmore.setVisibility(View.VISIBLE);
        JSONArray productsArray = new JSONArray(pop_productsArray);
        pop_products = new ArrayList<Pop_Products_helper>();
        for (int j = 0; j < productsArray.length(); j++) {
            JSONObject singleproductObj = productsArray.getJSONObject(j);
            Pop_Products_helper pop_products_helper = new Pop_Products_helper();
            if (singleproductObj.has("wishlist")) {
                pop_products_helper.setWishlist(singleproductObj.getString("wishlist"));
            }
            pop_products_helper.setProduct_price(singleproductObj.getString("product_price"));
            pop_products_helper.setProduct_image(singleproductObj.getString("product_image"));
            pop_products_helper.setProduct_name(singleproductObj.getString("product_name"));
            pop_products_helper.setProduct_id(singleproductObj.getString("product_id"));
            pop_products_helper.setProduct_slug(singleproductObj.getString("product_slug"));
            pop_products.add(pop_products_helper);
        }
        loadmore.setVisibility(View.GONE);
        pop_products_recyclerview.setVisibility(View.VISIBLE);
        // The item layout follows the current mode, so a restart while in list mode keeps the list
        // item layout.
        popular_productsadapter = new PopularProducts_Adapter(pop_products, this, gridview ? R.layout.seasonsale_item : R.layout.seasonsale_allproducts_list, user);
        pop_products_recyclerview.setAdapter(popular_productsadapter);
    }
    /**
     * Fades the list out over 400 ms with deceleration; when that ends, it calls requestLayout on
     * the given manager and fades the list back in over 400 ms with acceleration, 800 ms in all.
     * The callers swap the manager and adapter right after starting the fade-out, not after it
     * ends.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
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

                productsRecyclerLayoutManager.requestLayout();

                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(400);
                pop_products_recyclerview.startAnimation(fadeIn);
            }
        });
        pop_products_recyclerview.startAnimation(fadeOut);
    }
    /**
     * Runs again after invalidateOptionsMenu in restart(), so the user or guest items follow the
     * current login flag; the grid item is added in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (user)
            getMenuInflater().inflate(R.menu.menu_user, menu);
        else
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.grid:
                // Grid to list: switch to a LinearLayoutManager, rebuild the adapter with the list
                // item layout, and show the grid icon so the next press offers the grid again.
                if (gridview) {
                    animateRecyclerLayoutChange(new GridLayoutManager(this, 2));
                    pop_products_recyclerview.setLayoutManager(new LinearLayoutManager(this));
                    popular_productsadapter = new PopularProducts_Adapter(pop_products, ViewAll_Pop_Products.this, R.layout.seasonsale_allproducts_list, user);
                    pop_products_recyclerview.setAdapter(popular_productsadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
                    gridview = false;
                } else {
                    // List back to grid: two columns, the grid item layout, and the list icon.
                    animateRecyclerLayoutChange(new GridLayoutManager(this, 2));
                    pop_products_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
                    popular_productsadapter = new PopularProducts_Adapter(pop_products, ViewAll_Pop_Products.this, R.layout.seasonsale_item, user);
                    pop_products_recyclerview.setAdapter(popular_productsadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                    gridview = true;
                }
                handled = true;
                break;
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                // Remaining ids depend on the login state, because the user and guest menus hold
                // different items; any id not matched in the current set goes to the superclass.
                int id = item.getItemId();
                if (user) {
                    if (id == R.id.action_wallet) {
                        Intent account = new Intent(this, Wallet.class);
                        startActivity(account);
                        handled = true;
                    } else if (id == R.id.action_rewardPoints) {
                        Intent account = new Intent(this, RedeemNow_Activity.class);
                        startActivity(account);
                        handled = true;
                    } else if (id == R.id.action_rateUs) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        handled = true;
                    } else if (id == R.id.action_logout) {
                        // After doLogout, restart() rereads the stored email, rebuilds the adapter
                        // with the new flag and swaps in the matching menu.
                        CP_s_preferences.doLogout(this);
                        user = false;
                        restart();
                        handled = true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        handled = true;
                    } else
                        handled = super.onOptionsItemSelected(item);
                } else {
                    if (id == R.id.action_login) {
                        Intent login = new Intent(this, LoginActivity.class);
                        startActivity(login);
                        handled = true;
                    } else if (id == R.id.action_rateUs) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        handled = true;
                    } else if (id == R.id.action_contactUs) {
                        Intent login = new Intent(this, ContactUs.class);
                        startActivity(login);
                        handled = true;
                    } else if (id == R.id.action_aboutUs) {
                        Intent login = new Intent(this, AboutUs.class);
                        startActivity(login);
                        handled = true;
                    } else if (id == R.id.action_terms) {
                        Intent login = new Intent(this, TermsConditions.class);
                        startActivity(login);
                        handled = true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        handled = true;
                    } else
                        handled = super.onOptionsItemSelected(item);
                }
        }
        // True when a branch above acted on the item; otherwise it carries the superclass result.
        return handled;
    }
}
