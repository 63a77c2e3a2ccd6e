/*
 * Shows the server's search results for the keyword passed in the starting intent, as a two-column
 * grid or a single-column list. init and onRestart both call getAllProductByName, which hides the
 * list, shows a spinner, parses a JSON array of products into allProductsRecycler and hands it to
 * a new AllProductsRecyclerAdapter. The fields sort, user and gridview are shared state: sort and
 * user shape each request, while gridview picks the item layout when results arrive and is flipped
 * by the toolbar toggle. Network or parse errors show a view with a retry button that reruns init.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.AllProductsRecyclerAdapter;
import com.branovik.smts.branovik.Helpers.AllProductItem_Data;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEnteredProducts extends AppCompatActivity {

    Toolbar toolbar;
    TextView subcatagory_name;
    RecyclerView products_recyclerview;
    RecyclerView.Adapter recyclerViewadapter;
    ArrayList<AllProductItem_Data> allProductsRecycler;
    FloatingActionButton sortButton;
    /**
     * true for the two-column grid and false for the list; set true in onCreate to match the first
     * layout manager and flipped only in onOptionsItemSelected.
     */
    Boolean gridview;
    LinearLayout noProductsAvaliable;
    String keyword;

    ProgressBar loadmore;
    /**
     * Last chosen order, "asc", "desc" or empty for none, kept so that retry and onRestart repeat
     * the same order.
     */
    String sort = "";

    View noInternet;
    Button retry;
    /**
     * Dialog entries, where index 0 maps to "asc" and index 1 to "desc" in the sort handler below.
     */
    final CharSequence[] items = {" Low to High ", " High to Low "};

    /**
     * true when a non-empty email is stored, meaning a signed-in user; it adds the email to each
     * request and decides whether wishlist flags are read.
     */
    Boolean user = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchentered_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        subcatagory_name = findViewById(R.id.subcatagory_name);
        loadmore = findViewById(R.id.loadmore);
        sortButton = findViewById(R.id.sortButton);
        noProductsAvaliable = findViewById(R.id.noProductsAvaliable);
        noInternet = findViewById(R.id.no_internet);
        retry = noInternet.findViewById(R.id.retry);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        subcatagory_name.setText("Search Results");
        // Read once, and every fetch, including retry and sort changes, uses this same keyword.
        keyword = getIntent().getStringExtra("keyword");
        gridview = true;

        products_recyclerview = findViewById(R.id.searchproducts_recyclerview);
        // Starts in the two-column grid, matching gridview = true set above.
        products_recyclerview.setLayoutManager(new GridLayoutManager(SearchEnteredProducts.this,2));
        products_recyclerview.setHasFixedSize(true);
        init();
    }


    /**
     * Resets the views to a loading state and starts a fetch; retry calls it again, which reruns
     * the fetch and reattaches the same listeners.
     */
    private void init() {
        loadmore.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);
        // The sort button stays hidden until a fetch succeeds with results.
        sortButton.setVisibility(View.GONE);
        user = !CP_s_preferences.getString(SearchEnteredProducts.this, "email").equals("");
        products_recyclerview.setVisibility(View.GONE);
        getAllProductByName(keyword,sort);


        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SearchEnteredProducts.this);
                builder.setTitle("Sort By Price").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                dialog.dismiss();
                                // Stored before fetching so that later refreshes keep this order.
                                sort = "asc";
                                getAllProductByName(keyword,"asc");
                                break;
                            case 1:
                                dialog.dismiss();
                                sort = "desc";
                                getAllProductByName(keyword,"desc");
                                break;
                            default:
                                break;
                        }
                    }

                });
                builder.show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recomputed because the stored email may have changed while another screen was in front,
        // and the refetch uses the stored sort.
        user = !CP_s_preferences.getString(SearchEnteredProducts.this, "email").equals("");
        products_recyclerview.setVisibility(View.GONE);
        getAllProductByName(keyword,sort);
    }

    /**
     * Method is called to get the Products matching the keyword from Server
     */
    private void getAllProductByName(String keyword, String sort) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        // Only "asc" or "desc" is sent, and the empty default sends no sort parameter at all.
        if(sort.equals("asc")) {
            params.put("sort", sort);
        }
        else if(sort.equals("desc")) {
            params.put("sort", sort);
        }
        // The email goes out only for a signed-in user, and the same flag later decides whether
        // wishlist is read from each product.
        if (user) {
            params.put("email", CP_s_preferences.getString(SearchEnteredProducts.this, "email"));
        }
        client.get(Urls.search_EnterUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmore.setVisibility(View.VISIBLE);
                products_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                // A success response whose body contains this text is treated as no results and is
                // not parsed.
                if(s.contains("404 page not found")){
                    noProductsAvaliable.setVisibility(View.VISIBLE);
                    products_recyclerview.setVisibility(View.GONE);
                    sortButton.setVisibility(View.GONE);
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);

                }else {
                    // Results replace any earlier no-products view, and the sort button becomes
                    // available only on this path.
                    noProductsAvaliable.setVisibility(View.GONE);
                    products_recyclerview.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                    // Each fetch replaces the list, and the layout toggle reuses whatever this
                    // holds.
                    allProductsRecycler = new ArrayList<>();

                    try {

                        JSONArray allProductsArray = new JSONArray(s);
                        for (int i = 0; i < allProductsArray.length(); i++) {
                            // Per-item try, so a product missing any field is skipped and the rest
                            // kept; five entries with one lacking product_slug show four cards.
                            try {
                                JSONObject singleProduct = allProductsArray.getJSONObject(i);

                                AllProductItem_Data allProductItem_data = new AllProductItem_Data();
                                allProductItem_data.setProduct_name(singleProduct.getString("product_name"));
                                allProductItem_data.setProduct_id(singleProduct.getString("product_id"));
                                allProductItem_data.setProduct_image(singleProduct.getString("product_image"));
                                allProductItem_data.setProduct_price(singleProduct.getString("product_price"));
                                allProductItem_data.setProduct_slug(singleProduct.getString("product_slug"));
                                // Signed-out users always get "0", and only a request that carried
                                // the email has its wishlist field read.
                                if (user) {
                                    allProductItem_data.setWishlist(singleProduct.getString("wishlist"));
                                } else {
                                    allProductItem_data.setWishlist("0");
                                }
                                allProductsRecycler.add(allProductItem_data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The item layout is fixed when the adapter is built, so it must match the
                        // current mode: the grid or the list the user toggled to.
                        recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, SearchEnteredProducts.this,gridview ? R.layout.item_allproducts_grid : R.layout.item_allproducts_list,user);
                        products_recyclerview.setAdapter(recyclerViewadapter);
                        recyclerViewadapter.notifyDataSetChanged();
                        noInternet.setVisibility(View.GONE);
                        loadmore.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        loadmore.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same error state as a parse failure: spinner and sort button hidden, retry view
                // shown.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);

            }

        });


    }


    /**
     * The list fades out over 400 ms. When that ends, the list fades in over another 400 ms.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager){
        // Animate first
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
                // Then change
                productsRecyclerLayoutManager.requestLayout();

                // Animate again
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(400);
                products_recyclerview.startAnimation(fadeIn);
            }
        });
        // The fade-out begins at once, and the caller changes the layout manager and adapter right
        // after this call returns.
        products_recyclerview.startAnimation(fadeOut);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_grid, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.grid:
                // In grid mode the toggle switches to a list and the other way round; each branch
                // swaps the layout manager, builds a new adapter over the same allProductsRecycler
                // and sets the icon to the mode it would switch to next.
                if (gridview) {
                    animateRecyclerLayoutChange(new LinearLayoutManager(SearchEnteredProducts.this));
                    products_recyclerview.setLayoutManager(new LinearLayoutManager(SearchEnteredProducts.this));
                    recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, SearchEnteredProducts.this,R.layout.item_allproducts_list,user);
                    products_recyclerview.setAdapter(recyclerViewadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
                    // Updated last so that the next fetch builds its adapter with the list layout.
                    gridview = false;
                } else {
                    animateRecyclerLayoutChange(new GridLayoutManager(SearchEnteredProducts.this,2));
                    products_recyclerview.setLayoutManager(new GridLayoutManager(SearchEnteredProducts.this,2));
                    recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, SearchEnteredProducts.this,R.layout.item_allproducts_grid,user);
                    products_recyclerview.setAdapter(recyclerViewadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                    gridview = true;
                }
                break;
            case R.id.action_search:
                // Opens a new search on top of this screen, which stays on the back stack.
                Intent searchIntent = new Intent(SearchEnteredProducts.this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            default:
                // Any other item falls through to the default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
