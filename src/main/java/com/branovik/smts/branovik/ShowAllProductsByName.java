/*
 * Lists the products of one subcategory, whose slug and title arrive as intent extras, in a
 * two-column grid or a one-column list. A plain request or, once a filter is applied, a filter
 * request returns a JSON array that is kept whole in allProductsArray. Only limit rows become
 * items at first, and scrolling to the end appends the next limit rows a second later. Price
 * sorting reruns whichever request is active, as chosen by filterChecked. The filter screen gets
 * its options from a separate request whose result, like the selected filters, lives in static
 * fields on Urls that init clears. The flags filterChecked, noData and filterOpen, together with
 * sort and limit, decide what onRestart and onActivityResult reload.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAllProductsByName extends AppCompatActivity {
    RecyclerView products_recyclerview;
    View noInternet;
    LinearLayout noProductsAvaliable;
    Button retry;
    ProgressBar loadmore, loadmorerecycle;
    Toolbar toolbar;
    TextView subcatagory_name;
    Button sortButton, filterButton;
    LinearLayout filterSort_layout;
    RecyclerView.Adapter recyclerViewadapter;
    /**
     * Rows currently handed to the adapter. Each fetch replaces it with a new list and paging
     * appends to it, so its size is where the next page starts.
     */
    ArrayList<AllProductItem_Data> allProductsRecycler;
    /**
     * Scroll metrics written by the scroll listener on each downward scroll and compared to decide
     * when the last row is on screen.
     */
    int pastVisiblesItems;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Sort sent to the server: "asc", "desc" or empty. Empty leaves the sort parameter out of the
     * plain request, but it is still passed as is to the filter request.
     */
    String sort = "";
    /**
     * Whole array from the last successful response or filter result; paging reads later rows from
     * it without another request.
     */
    JSONArray allProductsArray;
    private Handler handler;
    String subcatagoryname, subSlug;
    /**
     * True when a stored email exists. It decides the menu, whether the email is sent, and whether
     * the wishlist value is read from each row.
     */
    Boolean user = false;
    /**
     * Cleared when a page is loaded and set again only by a new drag, so one drag to the end loads
     * at most one page.
     */
    private boolean userScrolled = true;
    /**
     * True while the shown rows come from the filter request, so sorting and restarts go through
     * filterSortUpdate instead of the plain fetch.
     */
    Boolean filterChecked = false;
    /**
     * True after a filter result reported no products; restart() then leaves the empty view in
     * place instead of reloading the plain list.
     */
    Boolean noData = false;
    /**
     * True while the filter screen is open: onRestart runs before onActivityResult, whose result
     * then decides what shows, so restart() must not reload the plain list over it.
     */
    boolean filterOpen = false;
    /**
     * True for the two-column grid; it picks the item layout of every adapter that the fetches
     * create.
     */
    Boolean gridview;
    public static final int RESULT_BACK = 1000;
    /**
     * Page size for the first fill and for each appended page. A filter result shorter than 24
     * lowers it to that length, e.g. 10, and it stays 10 for later pages and fetches until a
     * cancelled filter or a result of 24 or more sets it back.
     */
    int limit = 24;
    /**
     * Dialog labels; index 0 maps to "asc" and index 1 to "desc" in the sort listener.
     */
    final CharSequence[] items = {" Low to High ", " High to Low "};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_products);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        subcatagory_name = (TextView) findViewById(R.id.subcatagory_name);
        loadmore = (ProgressBar) findViewById(R.id.loadmore);
        loadmorerecycle = (ProgressBar) findViewById(R.id.loadmorerecycle);
        filterSort_layout = (LinearLayout) findViewById(R.id.filterSort_layout);
        sortButton = (Button) findViewById(R.id.sortButton);
        filterButton = (Button) findViewById(R.id.filterButton);
        noProductsAvaliable = (LinearLayout) findViewById(R.id.noProductsAvaliable);
        noInternet = findViewById(R.id.no_internet);
        retry = (Button) noInternet.findViewById(R.id.retry);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow behaves like the system back key.
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The slug is the key for every request below; the name is only shown in the toolbar.
        Intent intent = getIntent();
        subcatagoryname = intent.getStringExtra("subcatagoryname");
        subSlug = intent.getStringExtra("subSlug");
        subcatagory_name.setText(subcatagoryname);
        gridview = true;
        noData = false;
        products_recyclerview = (RecyclerView) findViewById(R.id.products_recyclerview);
        // Starts as a two-column grid to match gridview = true; the menu toggle replaces this
        // manager later.
        products_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        products_recyclerview.setHasFixedSize(true);
        init();
    }

    /**
     * Resets the screen to its loading state and starts over. Controls stay hidden until the
     * product request answers, filter selections kept in the static Urls fields and the saved
     * checkboxes are cleared, and the product and filter-option requests are both fired at once.
     * The retry button calls it again, so retrying also clears the filter selections.
     */
    private void init() {
        loadmore.setVisibility(View.GONE);
        loadmorerecycle.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);
        sortButton.setVisibility(View.GONE);
        filterButton.setVisibility(View.GONE);
        filterSort_layout.setVisibility(View.GONE);
        // An empty stored email means a guest.
        if (!CP_s_preferences.getString(ShowAllProductsByName.this, "email").equals(""))
            user = true;
        else
            user = false;
        // Cleared so the filter button does nothing until filterJson stores options for this slug.
        Urls.filterDataObjs = "";
        if (!Urls.brands_array.isEmpty())
            Urls.brands_array.clear();
        if (!Urls.keyAndValueMap.isEmpty())
            Urls.keyAndValueMap.clear();
        CP_s_preferences.deleteCheckboxData(ShowAllProductsByName.this);
        // Hidden until the product request's callbacks decide what to show.
        products_recyclerview.setVisibility(View.GONE);
        getAllProductByName(subSlug, sort);
        filterJson(subSlug);
        implementScrollListener();
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
        // Each choice stores the sort first, so restarts and the filter screen see it, and then
        // reruns the active query: the filter request when a filter is applied, so it is kept, and
        // the plain request otherwise.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShowAllProductsByName.this);
                builder.setTitle("Sort By Price").setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch(item) {
                            case 0:
                                dialog.dismiss();
                                sort = "asc";
                                if(filterChecked) {
                                    filterSortUpdate(sort);
                                }
                                else
                                    getAllProductByName(subSlug,"asc");
                                break;
                            case 1:
                                dialog.dismiss();
                                sort = "desc";
                                if(filterChecked) {
                                    filterSortUpdate(sort);
                                }
                                else
                                    getAllProductByName(subSlug,"desc");
                                break;
                        }
                    }
                });
                builder.show();
            }
        });

        // Opens the filter screen only after filterJson has filled Urls.filterDataObjs; before
        // that, or if that request failed, a tap does nothing. Request code 1 is what
        // onActivityResult checks for.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Urls.filterDataObjs.isEmpty()) {
                    Intent intent = new Intent(ShowAllProductsByName.this, FilterActivity.class);
                    intent.putExtra("sub_category_name", subSlug);
                    intent.putExtra("sort", sort);
                    intent.putExtra("filterDataObjs",Urls.filterDataObjs);
                    filterOpen = true;
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                }
            }
        });
        // Rebuilds the menu so it matches the login state just read.
        invalidateOptionsMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restart();
    }

    /**
     * Login state is re-read because it may have changed on another screen. Then whatever view is
     * current is refetched: the filtered view, or the plain list unless the last filter found
     * nothing or the filter screen is just handing back its result.
     */
    private void restart(){
        if (!CP_s_preferences.getString(ShowAllProductsByName.this, "email").equals(""))
            user = true;
        else
            user = false;
        if(filterChecked){
            filterSortUpdate(sort);
        }
        else if(!noData && !filterOpen) {
            getAllProductByName(subSlug,sort);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Cleared first so the next restart() is allowed to reload the list again.
            filterOpen = false;
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                try {
                    loadmorerecycle.setVisibility(View.VISIBLE);
                    products_recyclerview.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);
                    filterSort_layout.setVisibility(View.VISIBLE);
                    // A result containing No-Products shows the empty view; any other result is
                    // parsed as a product array.
                    if(!data.getStringExtra("data").contains("No-Products")) {
                        allProductsRecycler = new ArrayList<>();
                        // These rows come from the filter screen's result rather than from a
                        // request here, yet they are kept in allProductsArray so paging works the
                        // same way.
                        allProductsArray = new JSONArray(data.getStringExtra("data"));

                        // With 10 results, limit becomes 10 so the loop reads only existing rows;
                        // with 40, limit stays 24 and the other 16 wait for paging.
                        if (allProductsArray.length() < limit) {
                            limit = allProductsArray.length();
                        } else {
                            limit = 24;
                        }
                        for (int i = 0; i < limit; i++) {
                            try {
                                JSONObject singleProduct = allProductsArray.getJSONObject(i);
                                AllProductItem_Data allProductItem_data = new AllProductItem_Data();
                                allProductItem_data.setProduct_name(singleProduct.getString("product_name"));
                                allProductItem_data.setProduct_id(singleProduct.getString("product_id"));
                                allProductItem_data.setProduct_image(singleProduct.getString("product_image"));
                                allProductItem_data.setProduct_price(singleProduct.getString("product_price"));
                                allProductItem_data.setProduct_slug(singleProduct.getString("product_slug"));
                                // Guests get "0" without the key being read; the wishlist field is
                                // read only for signed-in users.
                                if (user)
                                    allProductItem_data.setWishlist(singleProduct.getString("wishlist"));
                                else
                                    allProductItem_data.setWishlist("0");
                                allProductsRecycler.add(allProductItem_data);
                            } catch (JSONException e) {
                                loadmorerecycle.setVisibility(View.GONE);
                                noInternet.setVisibility(View.VISIBLE);
                                filterSort_layout.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                        products_recyclerview.setVisibility(View.VISIBLE);
                        recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, ShowAllProductsByName.this, gridview ? R.layout.item_allproducts_grid : R.layout.item_allproducts_list, user);
                        // Marks the filter as applied, so later sorts and restarts go through
                        // filterSortUpdate.
                        filterChecked = true;
                        noData = false;
                        products_recyclerview.setAdapter(recyclerViewadapter);
                        recyclerViewadapter.notifyDataSetChanged();

                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        sortButton.setVisibility(View.VISIBLE);
                        filterButton.setVisibility(View.VISIBLE);
                        filterSort_layout.setVisibility(View.VISIBLE);
                        noProductsAvaliable.setVisibility(View.GONE);
                        products_recyclerview.setVisibility(View.VISIBLE);
                    }
                    else {
                        // With nothing to show, the sort button is hidden but the filter button
                        // stays so another filter can be tried; noData stops restart() from
                        // replacing this view.
                        filterChecked = false;
                        noData = true;
                        noProductsAvaliable.setVisibility(View.VISIBLE);
                        products_recyclerview.setVisibility(View.GONE);
                        sortButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.VISIBLE);
                        filterSort_layout.setVisibility(View.VISIBLE);
                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A result that is not a JSON array shows the no-connection view and leaves
                    // filterChecked false.
                    filterChecked = false;
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    filterSort_layout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // Cancelling returns to the unfiltered list with the current sort. limit is reset
            // after the call, but the response is handled later on the main thread, so its rows
            // are read with 24.
            if (resultCode == RESULT_CANCELED) {
             getAllProductByName(subSlug,sort);
             filterChecked = false;
             noData = false;
             limit = 24;
            }
        }
    }

    /**
     * Fetches the filter options for the slug and stores them, without the pricebar entry, as a
     * JSON string in Urls.filterDataObjs for FilterActivity. A failed request or a body that is
     * not a JSON object leaves the field empty, so the filter button does nothing.
     */
    private void filterJson(final String subSlug) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug", subSlug);
        client.get(Urls.filterJsonUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONObject allDataFilterObj = new JSONObject(s);
                    allDataFilterObj.remove("pricebar");
                    Urls.filterDataObjs = String.valueOf(allDataFilterObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fetches the unfiltered products for the slug with the given sort and replaces the list with
     * the first limit rows; the whole array is kept for paging. It does not touch filterChecked or
     * noData.
     */
    private void getAllProductByName(final String subSlug, final String sort) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sc", subSlug);
        // Any other value, such as the empty default, sends no sort parameter.
        if (sort.equals("asc"))
            params.put("sort", sort);
        else if (sort.equals("desc"))
            params.put("sort", sort);

        // The email is sent only for signed-in users, and the wishlist field is read from rows
        // only in that case.
        if (user)
            params.put("email", CP_s_preferences.getString(ShowAllProductsByName.this, "email"));

        client.get(Urls.getAllProductsByName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                loadmorerecycle.setVisibility(View.VISIBLE);
                products_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                // A body containing No-Products anywhere counts as empty, and here both the sort
                // and filter buttons are hidden.
                if (s.contains("No-Products")) {
                    noProductsAvaliable.setVisibility(View.VISIBLE);
                    products_recyclerview.setVisibility(View.GONE);
                    sortButton.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    filterSort_layout.setVisibility(View.GONE);
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);
                } else {
                    noProductsAvaliable.setVisibility(View.GONE);
                    products_recyclerview.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.VISIBLE);
                    filterButton.setVisibility(View.VISIBLE);
                    filterSort_layout.setVisibility(View.VISIBLE);
                    allProductsRecycler = new ArrayList<>();
                    try {
                        allProductsArray = new JSONArray(s);
                        // get the data here
                        for (int i = 0; i < limit; i++) {
                            try {
                                JSONObject singleProduct = allProductsArray.getJSONObject(i);
                                AllProductItem_Data allProductItem_data = new AllProductItem_Data();
                                allProductItem_data.setProduct_name(singleProduct.getString("product_name"));
                                allProductItem_data.setProduct_id(singleProduct.getString("product_id"));
                                allProductItem_data.setProduct_image(singleProduct.getString("product_image"));
                                allProductItem_data.setProduct_price(singleProduct.getString("product_price"));
                                allProductItem_data.setProduct_slug(singleProduct.getString("product_slug"));
                                if (user)
                                    allProductItem_data.setWishlist(singleProduct.getString("wishlist"));
                                else
                                    allProductItem_data.setWishlist("0");

                                allProductsRecycler.add(allProductItem_data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The item layout follows gridview, so a fetch does not undo the grid/list
                        // toggle.
                        recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, ShowAllProductsByName.this, gridview ? R.layout.item_allproducts_grid : R.layout.item_allproducts_list, user);
                        products_recyclerview.setAdapter(recyclerViewadapter);
                        recyclerViewadapter.notifyDataSetChanged();

                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        sortButton.setVisibility(View.GONE);
                        filterButton.setVisibility(View.GONE);
                        filterSort_layout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network and HTTP errors show the same retry view; the list stays hidden, because
                // onStart hid it.
                loadmorerecycle.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                filterSort_layout.setVisibility(View.GONE);
            }
        });
    }

    private void implementScrollListener() {
        // Cleared first because init runs again on retry and would otherwise add another listener
        // each time.
        products_recyclerview.clearOnScrollListeners();
        products_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // If scroll state is touch scroll then set userScrolled
                // true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Here get the child count, item count and visibleitems
                // from layout manager
                if (dy > 0) {
                    visibleItemCount = products_recyclerview.getLayoutManager().getChildCount();
                    totalItemCount = products_recyclerview.getLayoutManager().getItemCount();
                    // GridLayoutManager extends LinearLayoutManager, so the first branch serves
                    // both layouts.
                    if (products_recyclerview.getLayoutManager() instanceof LinearLayoutManager) {
                        pastVisiblesItems = ((LinearLayoutManager) products_recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
                    } else {
                        pastVisiblesItems = ((GridLayoutManager) products_recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
                    }

                    // Now check if userScrolled is true and also check if
                    // the item is end then update recycler view and set
                    // userScrolled to false
                    if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        userScrolled = false;
                        updateRecyclerView();
                    }

                }
            }
        });
    }

    /**
     * Appends the next limit rows from allProductsArray after a one-second delay, with the footer
     * spinner shown; no new request is made. The Handler is created by the scroll callback on the
     * main thread, so the rows are added there.
     */
    private void updateRecyclerView() {
        loadmore.setVisibility(View.VISIBLE);
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // With 30 products and 24 shown, indices 24 to 47 are tried: 24 to 29 are added
                // and 30 onward throw and are skipped, so later scrolls add nothing.
                int start = allProductsRecycler.size();
                int end = start + limit;
                for (int i = start; i < end; i++) {
                    try {
                        JSONObject singleProduct = allProductsArray.getJSONObject(i);
                        AllProductItem_Data allProductItem_data = new AllProductItem_Data();
                        allProductItem_data.setProduct_name(singleProduct.getString("product_name"));
                        allProductItem_data.setProduct_id(singleProduct.getString("product_id"));
                        allProductItem_data.setProduct_image(singleProduct.getString("product_image"));
                        allProductItem_data.setProduct_price(singleProduct.getString("product_price"));
                        allProductItem_data.setProduct_slug(singleProduct.getString("product_slug"));
                        if (user)
                            allProductItem_data.setWishlist(singleProduct.getString("wishlist"));
                        else
                            allProductItem_data.setWishlist("0");
                        allProductsRecycler.add(allProductItem_data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                recyclerViewadapter.notifyDataSetChanged();
                // The footer spinner hides once the appended rows are reported to the adapter.
                loadmore.setVisibility(View.GONE);

            }
        }, 1000);
    }

    /**
     * Reruns the filter request with the given sort and with the selections that the filter screen
     * left in the static Urls collections, then replaces the list with the first limit rows.
     */
    private void filterSortUpdate(String sort) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sc", subSlug);
        params.put("sort", sort);
        if (user)
        params.put("email",CP_s_preferences.getString(this, "email"));

        // Brands are joined with commas, e.g. a list holding X and Y sends brand_name=X,Y; an
        // empty list sends an empty string.
        params.put("brand_name",TextUtils.join(",", Urls.brands_array));

        Set<String> keys = Urls.keyAndValueMap.keySet();
        // Every other filter key becomes its own parameter, with its values comma-joined in the
        // same way.
        for (String key: keys) {
            List<String> valuesObj = Urls.keyAndValueMap.get(key);
            params.put(key,TextUtils.join(",", valuesObj));
        }

        client.get(Urls.applyfiltersUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmorerecycle.setVisibility(View.VISIBLE);
                products_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                noProductsAvaliable.setVisibility(View.GONE);
                products_recyclerview.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                allProductsRecycler = new ArrayList<>();
                try {
                    allProductsArray = new JSONArray(s);
                    // get the data here
                    for (int i = 0; i < limit; i++) {
                        try {
                            JSONObject singleProduct = allProductsArray.getJSONObject(i);
                            AllProductItem_Data allProductItem_data = new AllProductItem_Data();
                            allProductItem_data.setProduct_name(singleProduct.getString("product_name"));
                            allProductItem_data.setProduct_id(singleProduct.getString("product_id"));
                            allProductItem_data.setProduct_image(singleProduct.getString("product_image"));
                            allProductItem_data.setProduct_price(singleProduct.getString("product_price"));
                            allProductItem_data.setProduct_slug(singleProduct.getString("product_slug"));
                            if (user)
                                allProductItem_data.setWishlist(singleProduct.getString("wishlist"));
                            else
                                allProductItem_data.setWishlist("0");
                            allProductsRecycler.add(allProductItem_data);
                        } catch (JSONException e) {
                            loadmorerecycle.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            sortButton.setVisibility(View.GONE);
                            filterButton.setVisibility(View.GONE);
                            filterSort_layout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.GONE);
                    filterButton.setVisibility(View.GONE);
                    filterSort_layout.setVisibility(View.GONE);
                    e.printStackTrace();
                    return;
                }
                products_recyclerview.setVisibility(View.VISIBLE);
                recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, ShowAllProductsByName.this, gridview ? R.layout.item_allproducts_grid : R.layout.item_allproducts_list, user);
                // A body that is not an array returned above with the error view shown; a row that
                // fails is skipped. filterChecked keeps later sorts on the filter endpoint.
                filterChecked = true;
                products_recyclerview.setAdapter(recyclerViewadapter);
                recyclerViewadapter.notifyDataSetChanged();

                loadmorerecycle.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                filterSort_layout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadmorerecycle.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                filterSort_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first animation fades the list out from 1 to 0 over 400 ms. On its end, a re-layout is
     * requested, then the list fades in from 0 to 1 over another 400 ms.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager) {
        final int duration = 400; // ms

        Animation fadeOut = new AlphaAnimation(1.f, 0.f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(duration);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productsRecyclerLayoutManager.requestLayout(); // need to call this to re-layout the RecyclerView

                Animation fadeIn = new AlphaAnimation(0.f, 1.0f);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(duration);

                products_recyclerview.startAnimation(fadeIn);
            }
        });

        products_recyclerview.startAnimation(fadeOut);
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the account items follow the user flag; the
     * grid toggle is added in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (user) {
            getMenuInflater().inflate(R.menu.menu_user, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.grid:

                // A new adapter is built on the same allProductsRecycler with the other item
                // layout, so loaded pages remain, and gridview records the mode for adapters that
                // later fetches build. The icon set afterwards shows the mode that the next tap
                // switches to.
                if (gridview) {
                    animateRecyclerLayoutChange(new LinearLayoutManager(this));
                    products_recyclerview.setLayoutManager(new LinearLayoutManager(this));
                    recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, this, R.layout.item_allproducts_list, user);
                    products_recyclerview.setAdapter(recyclerViewadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
                    gridview = false;
                } else {
                    animateRecyclerLayoutChange(new GridLayoutManager(this, 2));
                    products_recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
                    recyclerViewadapter = new AllProductsRecyclerAdapter(allProductsRecycler, this, R.layout.item_allproducts_grid, user);
                    products_recyclerview.setAdapter(recyclerViewadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                    gridview = true;
                }
                break;
            case R.id.action_search:
                Intent intent = new Intent(ShowAllProductsByName.this, SearchActivity.class);
                startActivity(intent);
                break;
            // Account items differ by login state. A matched item breaks out of the switch with
            // ret still true, and anything unmatched falls through to the superclass.
            default:
                int id = item.getItemId();
                if (user) {
                    if (id == R.id.action_wallet) {
                        Intent account = new Intent(ShowAllProductsByName.this, Wallet.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_rewardPoints) {
                        Intent account = new Intent(ShowAllProductsByName.this, RedeemNow_Activity.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_rateUs) {
                        Intent a = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(a);
                        break;
                    } else if (id == R.id.action_logout) {
                        CP_s_preferences.doLogout(ShowAllProductsByName.this);
                        // Called directly because a logout does not restart the activity, so the
                        // login state, the list and the menu are refreshed here.
                        restart();
                        break;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(ShowAllProductsByName.this, PushNotificationSettings.class);
                        startActivity(account);
                        break;
                    }
                } else {
                    if (id == R.id.action_login) {
                        Intent account = new Intent(ShowAllProductsByName.this, LoginActivity.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_rateUs) {
                        Intent a = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(a);
                        break;
                    } else if (id == R.id.action_contactUs) {
                        Intent account = new Intent(ShowAllProductsByName.this, ContactUs.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_aboutUs) {
                        Intent account = new Intent(ShowAllProductsByName.this, AboutUs.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_terms) {
                        Intent account = new Intent(ShowAllProductsByName.this, TermsConditions.class);
                        startActivity(account);
                        break;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(ShowAllProductsByName.this, PushNotificationSettings.class);
                        startActivity(account);
                        break;
                    }
                }
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Orders items by price parsed as whole numbers, lowest first: "90" comes before "120", where
     * string order would put "120" first. A price that is not an integer, such as "12.50", makes
     * parseInt throw NumberFormatException.
     */
    private static class PriceComparator implements Comparator<AllProductItem_Data> {
        @Override
        public int compare(AllProductItem_Data lhs, AllProductItem_Data rhs) {
            int lhsPrice = Integer.parseInt(lhs.getProduct_price());
            int rhsPrice = Integer.parseInt(rhs.getProduct_price());
            return lhsPrice == rhsPrice ? 0 : lhsPrice > rhsPrice ? 1 : -1;
        }
    }
}
