/*
 * Shows a paged list of deals fetched over HTTP, and lets the user filter by store, order by price
 * and switch between a two-column grid and a one-column list. init wires the views and starts two
 * requests at once: one fills the store dialog choices, and one loads the first page of all deals.
 * Each first-page loader (viewAllDeals or dealsByStores) replaces dealsOfTheday and the adapter,
 * and records in dealsByStores which source is now active. When the last row scrolls into view,
 * updateRecyclerView appends the next page from that same source, using the current list size as
 * the offset. Once the price dialog sets sort, every later request sends it, so the server does
 * the ordering.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.ViewAllDealsAdapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.DealsoftheDay;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllDeals extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * True when the stored "email" preference is non-empty. It chooses between menu_user and
     * menu_guest in onCreateOptionsMenu. init and onRestart set it, and logout clears it.
     */
    Boolean user=false;
    /**
     * loadmore is shown while a further page is appended. loadmorerecycle is shown while a first
     * page replaces the whole list.
     */
    ProgressBar loadmore,loadmorerecycle;
    List<String> storeNames;
    /**
     * Error view shown when a first-page request fails or its body cannot be parsed. Its retry
     * button runs init again, which repeats both startup requests.
     */
    View noInternet;
    Button retry;
    RecyclerView deals_recyclerview;
    RecyclerView.Adapter recyclerViewadapter;
    /**
     * Recomputed on every downward scroll in onScrolled, to decide when the end of the list has
     * been reached.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Holds the deals currently shown. First-page loaders replace it with a new list, and
     * updateRecyclerView appends to it, so its size is the offset for the next page. It stays null
     * until a first page parses.
     */
    ArrayList<DealsoftheDay> dealsOfTheday;
    /**
     * Stops one drag from starting several page loads. It is cleared when a load starts and set
     * again when a new drag begins.
     */
    private boolean userScrolled = true;
    Button deals_sort,price_Sort;
    /**
     * Store dialog choices: index 0 is "All Deals" and the rest are store names, filled by
     * dealsAvaliableStores. Until that request succeeds the array is empty, so the dialog lists
     * nothing.
     */
    CharSequence[] items={};
    /**
     * Price dialog choices: index 0 sets sort to "asc" and index 1 sets it to "desc".
     */
    final CharSequence[] items1={" Low to High "," High to Low "};
    /**
     * dealsByStores records which endpoint produced the current list, and both paging and price
     * sorting reuse it. gridview tracks the layout mode and starts true, matching the two-span
     * grid set in init.
     */
    Boolean dealsByStores=false,gridview;
    LinearLayout sortLayout;
    /**
     * selectedStore is the store id of the last store chosen. sort stays null until a price option
     * is picked, and while it is null no sort parameter is sent.
     */
    String selectedStore="",sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_deals);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadmore=(ProgressBar)findViewById(R.id.loadmore);
        loadmorerecycle=(ProgressBar)findViewById(R.id.loadmorerecycle);
        deals_sort=(Button)findViewById(R.id.deals_sort);
        price_Sort=(Button)findViewById(R.id.price_Sort);
        sortLayout=(LinearLayout)findViewById(R.id.sortLayout);
        noInternet=findViewById(R.id.no_internet);
        retry=(Button)noInternet.findViewById(R.id.retry);

        // init reads every view found above, so it must run after all the findViewById calls.
        init();

    }

    /**
     * Re-checks login when the activity comes back to the front, for example after LoginActivity.
     * It can only switch user to true. invalidateOptionsMenu makes onCreateOptionsMenu inflate the
     * user menu again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(CP_s_preferences.getString(ViewAllDeals.this, "email").length()>0){
            user=true;
            invalidateOptionsMenu();
        }
    }

    /**
     * Resets the visible state and starts the store-list and first-page requests. Retry also calls
     * it, so it must be able to run more than once.
     */
    private void init(){

        loadmore.setVisibility(View.GONE);
        loadmorerecycle.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        gridview=true;
        // Runs at the same time as the first-page request below, and neither waits for the other.
        // A store chosen before this finishes cannot be offered.
        dealsAvaliableStores();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        if(CP_s_preferences.getString(ViewAllDeals.this, "email").length()>0){
            user=true;
        }

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        // The recycler is assigned here, before viewAllDeals and implementScrollListener, because
        // both of them use it.
        deals_recyclerview= (RecyclerView)findViewById(R.id.products_recyclerview);
        // Two spans, which matches gridview being true and the deals_item layout that the loaders
        // use.
        deals_recyclerview.setLayoutManager(new GridLayoutManager(this,2));
        deals_recyclerview.setHasFixedSize(true);
        deals_recyclerview.setVisibility(View.GONE);
        viewAllDeals();


        implementScrollListener();

        deals_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder= new AlertDialog.Builder(ViewAllDeals.this);
                builder.setTitle("Sort By Stores").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 0 is the "All Deals" entry added first in dealsAvaliableStores, so
                        // it reloads the unfiltered list. With items {"All Deals","X"}, picking 1
                        // requests store "X001".
                        if (item==0){
                            viewAllDeals();
                        }else {
                            // the store id is the store name followed by "001"
                            selectedStore = items[item] + "001";
                            dealsByStores(selectedStore);
                        }
                    }
                });
                builder.show();

            }
        });

        price_Sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder= new AlertDialog.Builder(ViewAllDeals.this);
                builder.setTitle("Sort By Price").setItems(items1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Each option stores the direction and then reloads the first page from
                        // whichever source is active. The list already shown is discarded rather
                        // than sorted locally.
                        switch (item){
                            case 0:
                                dialog.dismiss();
                                sort="asc";
                                if (dealsByStores){
                                    dealsByStores(selectedStore);
                                }else
                                    viewAllDeals();
                                break;
                            case 1:
                                dialog.dismiss();
                                sort="desc";
                                if (dealsByStores){
                                    dealsByStores(selectedStore);
                                }else
                                    viewAllDeals();
                                break;
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Requests the first page of all deals with offset "0". It expects the body to be a top-level
     * JSON array of deal objects.
     */
    private void viewAllDeals() {
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("next","0");
        // The sort parameter is added only for "asc" or "desc". Any other value, including null,
        // leaves the server's default order.
        if("asc".equals(sort)){
            params.put("sort",sort);
        }else if ("desc".equals(sort)){
            params.put("sort",sort);
        }
        asyncHttpClient.get(Urls.viewAllDeals, params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // During the request only the spinner shows; the list, the error view and the sort
                // bar are all hidden.
                loadmorerecycle.setVisibility(View.VISIBLE);
                deals_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String s=new String(responseBody);
                try {
                    JSONArray jsonArray=new JSONArray(s);
                    dealsOfTheday=new ArrayList<DealsoftheDay>();
                    // An element missing a key shows the error view, but the loop continues. The
                    // code after the loop hides the error view again, so the net effect is that
                    // the bad element is skipped.
                    for(int i=0;i<jsonArray.length();i++){
                        try{
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            DealsoftheDay dealsoftheDay=new DealsoftheDay();
                            dealsoftheDay.setImage(jsonObject.getString("product_imageLink"));
                            dealsoftheDay.setamount(jsonObject.getString("offer_Price"));
                            dealsoftheDay.setproductprice(jsonObject.getString("product_price"));
                            dealsoftheDay.setmobileName(jsonObject.getString("product_name"));
                            dealsoftheDay.setOffer_id(jsonObject.getString("deal_id"));
                            dealsOfTheday.add(dealsoftheDay);
                        }catch (JSONException e){
                            loadmorerecycle.setVisibility(View.GONE);
                            noInternet.setVisibility(View.VISIBLE);
                            sortLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                    deals_recyclerview.setVisibility(View.VISIBLE);
                    // A fresh adapter over the new list, always with the grid item layout
                    // deals_item.
                    recyclerViewadapter=new ViewAllDealsAdapter(dealsOfTheday,ViewAllDeals.this,R.layout.deals_item);
                    deals_recyclerview.setAdapter(recyclerViewadapter);
                    recyclerViewadapter.notifyDataSetChanged();
                    // Marks all deals as the active source, so paging and price sorting call
                    // Urls.viewAllDeals.
                    dealsByStores=false;
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);
                    sortLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    sortLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request also falls back to the all-deals source for later paging and
                // sorting.
                dealsByStores=false;
                loadmorerecycle.setVisibility(View.GONE);
                sortLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the first page of one store's deals. Unlike viewAllDeals, it expects a JSON object
     * whose "storesDoDDetails" key holds the deal array.
     */
    private void dealsByStores(String store_id){
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.put("store_id",store_id);
        params.put("next",0);
        if("asc".equals(sort)){
            params.put("sort",sort);
        }else if ("desc".equals(sort)){
            params.put("sort",sort);
        }
        asyncHttpClient.get(Urls.dealsByStoresUrl,params,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmorerecycle.setVisibility(View.VISIBLE);
                deals_recyclerview.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                // Unlike viewAllDeals, the sort bar stays visible while this request runs.
                sortLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // The inner try catches a missing "storesDoDDetails" key, and the outer one
                    // catches a body that is not a JSON object. Both show the error view.
                    try {
                        JSONArray jsonArray=jsonObject.getJSONArray("storesDoDDetails");
                        dealsOfTheday=new ArrayList<DealsoftheDay>();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            try{
                                JSONObject jsonObject_obj=jsonArray.getJSONObject(i);
                                DealsoftheDay dealsoftheDay=new DealsoftheDay();
                                dealsoftheDay.setImage(jsonObject_obj.getString("product_imageLink"));
                                dealsoftheDay.setamount(jsonObject_obj.getString("offer_Price"));
                                dealsoftheDay.setproductprice(jsonObject_obj.getString("product_price"));
                                dealsoftheDay.setmobileName(jsonObject_obj.getString("product_name"));
                                dealsoftheDay.setOffer_id(jsonObject_obj.getString("deal_id"));
                                dealsOfTheday.add(dealsoftheDay);
                            }catch (JSONException e){
                                // A bad element shows the error view, and the code after the loop
                                // hides it again, so only that element is dropped.
                                loadmorerecycle.setVisibility(View.GONE);
                                noInternet.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        }
                        deals_recyclerview.setVisibility(View.VISIBLE);
                        recyclerViewadapter=new ViewAllDealsAdapter(dealsOfTheday,ViewAllDeals.this,R.layout.deals_item);
                        deals_recyclerview.setAdapter(recyclerViewadapter);
                        recyclerViewadapter.notifyDataSetChanged();
                        // Marks store deals as the active source, so paging and price sorting
                        // reuse selectedStore with Urls.dealsByStoresUrl.
                        dealsByStores=true;
                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        sortLayout.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        loadmorerecycle.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                        sortLayout.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    loadmorerecycle.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    sortLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dealsByStores=false;
                loadmorerecycle.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                sortLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fills the store dialog from a response shaped as {"stores":[{"store_name":...}]}. A failure
     * or a parse error leaves items as it was.
     */
    private void dealsAvaliableStores(){
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        asyncHttpClient.get(Urls.dealsAvialiableStores, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s=new String(responseBody);
                try {
                    JSONObject jsonobj=new JSONObject(s);

                    JSONArray storesArray=jsonobj.getJSONArray("stores");
                    storeNames=new ArrayList<String>();
                    // Added first so that dialog index 0 always means all deals, and store entries
                    // start at index 1.
                    storeNames.add("All Deals");
                    for(int i=0;i<storesArray.length();i++) {
                        JSONObject storeObj = storesArray.getJSONObject(i);
                        storeNames.add(storeObj.getString("store_name"));
                    }
                    // Replaces items only after every store has parsed. A parse error part way
                    // through keeps the previous array.
                    items= storeNames.toArray(new CharSequence[storeNames.size()]);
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
     * Adds the listener that starts infinite loading. Every call to init adds one more such
     * listener to the recycler.
     */
    private void implementScrollListener() {
        deals_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // If scroll state is touch scroll then set userScrolled
                // true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    // A new finger drag re-enables paging after a previous load has started.
                    userScrolled = true;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only when scrolling down
                if (dy > 0) {
                    // Upward scrolls (dy <= 0) are ignored, so loading starts only when moving
                    // toward the end.
                    visibleItemCount = deals_recyclerview.getLayoutManager()
                            .getChildCount();
                    totalItemCount = deals_recyclerview.getLayoutManager()
                            .getItemCount();

                    // GridLayoutManager extends LinearLayoutManager, so this branch handles both
                    // the grid and the list managers used here.
                    if (deals_recyclerview.getLayoutManager() instanceof LinearLayoutManager) {
                        pastVisiblesItems = ((LinearLayoutManager) deals_recyclerview
                                .getLayoutManager()).findFirstVisibleItemPosition();
                    }else{
                        pastVisiblesItems = ((GridLayoutManager) deals_recyclerview
                                .getLayoutManager()).findFirstVisibleItemPosition();
                    }

                    // Fires when the first visible position plus the number of laid-out children
                    // reaches the item count. For example, with 20 items, the first visible at 16
                    // and 4 children, 16 + 4 = 20 starts a load.
                    if (userScrolled
                            && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        userScrolled = false;
                        updateRecyclerView();
                    }
                }
            }

        });
    }

    /**
     * Appends the next page to dealsOfTheday from the active source. It sends the current list
     * size as "next", so after a first page of 10 it requests from offset 10.
     */
    private void updateRecyclerView() {

        // Uses the small bottom spinner instead of hiding the list, because rows are appended and
        // not replaced.
        loadmore.setVisibility(View.VISIBLE);
        final int next = dealsOfTheday.size();
        if(dealsByStores){
            AsyncHttpClient asyncHttpClient= new AsyncHttpClient();
            RequestParams params=new RequestParams();
            params.put("next",next);
            params.put("store_id",selectedStore);
            if("asc".equals(sort)){
                params.put("sort",sort);
            }else if ("desc".equals(sort)){
                params.put("sort",sort);
            }
            asyncHttpClient.get(Urls.dealsByStoresUrl,params,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = new String(responseBody);
                    try {
                        // A body containing this text means there are no more deals. The spinner
                        // is hidden and the list is left unchanged.
                        if (s.contains("No Deals Products")) {
                            loadmore.setVisibility(View.GONE);
                        } else {
                            JSONObject jsonObject=new JSONObject(s);
                            // Same shape as the first page from dealsByStores: the rows are under
                            // "storesDoDDetails".
                            JSONArray jsonArray=jsonObject.getJSONArray("storesDoDDetails");
                            for(int i=0;i<jsonArray.length();i++){
                                try{
                                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    DealsoftheDay dealsoftheDay=new DealsoftheDay();
                                    dealsoftheDay.setImage(jsonObject1.getString("product_imageLink"));
                                    dealsoftheDay.setamount(jsonObject1.getString("offer_Price"));
                                    dealsoftheDay.setproductprice(jsonObject1.getString("product_price"));
                                    dealsoftheDay.setmobileName(jsonObject1.getString("product_name"));
                                    dealsoftheDay.setOffer_id(jsonObject1.getString("deal_id"));
                                    // Rows are appended, not replaced, so the rows already on
                                    // screen stay.
                                    dealsOfTheday.add(dealsoftheDay);
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The existing adapter is told to redraw after the append; no new
                            // adapter is created for a later page.
                            recyclerViewadapter.notifyDataSetChanged();
                            dealsByStores=true;
                            loadmore.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        loadmore.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    loadmore.setVisibility(View.GONE);
                    // After a failed store page, the source flag switches to all deals, so the
                    // next scroll loads from Urls.viewAllDeals.
                    dealsByStores=false;
                }
            });

        }else{
            AsyncHttpClient asyncHttpClient= new AsyncHttpClient();
            RequestParams params=new RequestParams();
            params.put("next",next);
            if("asc".equals(sort)){
                params.put("sort",sort);
            }else if ("desc".equals(sort)){
                params.put("sort",sort);
            }
            asyncHttpClient.get(Urls.viewAllDeals,params,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String s = new String(responseBody);
                    try {
                        // Same end-of-data text check as the store branch, applied before the body
                        // is parsed as a JSON array.
                        if (s.contains("No Deals Products")) {
                            loadmore.setVisibility(View.GONE);
                        } else {
                            try{
                                JSONArray jsonArray=new JSONArray(s);
                                for(int i=0;i<jsonArray.length();i++){
                                    try{
                                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                        DealsoftheDay dealsoftheDay=new DealsoftheDay();
                                        dealsoftheDay.setImage(jsonObject1.getString("product_imageLink"));
                                        dealsoftheDay.setamount(jsonObject1.getString("offer_Price"));
                                        dealsoftheDay.setproductprice(jsonObject1.getString("product_price"));
                                        dealsoftheDay.setmobileName(jsonObject1.getString("product_name"));
                                        dealsoftheDay.setOffer_id(jsonObject1.getString("deal_id"));
                                        dealsOfTheday.add(dealsoftheDay);
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                }
                                // Redraws the existing adapter after the rows are appended and
                                // keeps the all-deals source.
                                recyclerViewadapter.notifyDataSetChanged();
                                dealsByStores=false;
                                loadmore.setVisibility(View.GONE);
                            }catch (JSONException e) {
                                loadmore.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure only the spinner is hidden. The flags and the list stay as they
                    // were, so a later drag to the end tries again.
                    loadmore.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Hides the recycler for 400 ms with an alpha that stays at 0. When that ends, it asks the
     * given manager to lay out again and fades the recycler from 0 to 1 over 400 ms.
     */
    private void animateRecyclerLayoutChange(final RecyclerView.LayoutManager productsRecyclerLayoutManager) {
        Animation fadeOut = new AlphaAnimation(0.0f, 0.0f);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(400);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productsRecyclerLayoutManager.requestLayout();
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setInterpolator(new AccelerateInterpolator());
                fadeIn.setDuration(400);

                deals_recyclerview.startAnimation(fadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        deals_recyclerview.startAnimation(fadeOut);
    }


    /**
     * Inflates the user or guest menu depending on user, then always adds the grid/list toggle
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(user){
            getMenuInflater().inflate(R.menu.menu_user, menu);
        }else {
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Toggles the layout. The adapter is rebuilt with a row layout that matches the new
            // manager: deals_allproducts_list for the list and deals_item for the grid. The same
            // dealsOfTheday list is reused, so the toggle does not fetch again.
            case R.id.grid:
                if(gridview){
                    animateRecyclerLayoutChange(new LinearLayoutManager(this));
                    deals_recyclerview.setLayoutManager(new LinearLayoutManager(this));
                    recyclerViewadapter=new ViewAllDealsAdapter(dealsOfTheday,ViewAllDeals.this,R.layout.deals_allproducts_list);
                    deals_recyclerview.setAdapter(recyclerViewadapter);
                    // The icon shows the mode the next tap switches to: a grid icon while in list
                    // mode, and a list icon while in grid mode.
                    item.setIcon(getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
                    gridview=false;
                }else {

                    animateRecyclerLayoutChange(new GridLayoutManager(this,2));
                    deals_recyclerview.setLayoutManager(new GridLayoutManager(this,2));
                    recyclerViewadapter=new ViewAllDealsAdapter(dealsOfTheday,ViewAllDeals.this,R.layout.deals_item);
                    deals_recyclerview.setAdapter(recyclerViewadapter);
                    item.setIcon(getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                    gridview=true;

                }
                return true;

            case R.id.action_search:
                Intent intent=new Intent(this,SearchActivity.class);
                startActivity(intent);
                return true;

            // The other ids are resolved against the menu that is currently inflated, so user and
            // guest have separate branches. An id that matches nothing falls through to super.
            default:
                int id = item.getItemId();
                if (user) {
                    if (id == R.id.action_wallet) {
                        Intent account = new Intent(this, Wallet.class);
                        startActivity(account);
                        return true;
                    } else if (id == R.id.action_rewardPoints) {
                        Intent account = new Intent(this, RedeemNow_Activity.class);
                        startActivity(account);
                        return true;
                    } else if(id==R.id.action_rateUs){
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        return true;
                    }else if (id == R.id.action_logout) {
                        // Logout goes through the preference helper, then user is cleared and the
                        // menu is rebuilt as the guest menu.
                        CP_s_preferences.doLogout(this);
                        user = false;
                        invalidateOptionsMenu();
                        return true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        return true;
                    }
                } else {
                    if (id == R.id.action_login) {
                        Intent login = new Intent(this, LoginActivity.class);
                        startActivity(login);
                        return true;
                    }else if(id==R.id.action_rateUs){
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        return true;
                    } else if (id == R.id.action_contactUs) {
                        Intent login = new Intent(this, ContactUs.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_aboutUs) {
                        Intent login = new Intent(this, AboutUs.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_terms) {
                        Intent login = new Intent(this, TermsConditions.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        return true;
                    }
                }


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Orders deals by their offer amount parsed as a float, returning 1 when the first amount is
     * larger, so ascending order results. price1 and price2 are instance fields, so an amount of
     * the text "null" leaves the value parsed in an earlier compare on that instance.
     */
    static class PriceComparator implements Comparator<DealsoftheDay> {
        Float price1,price2;
        @Override
        public int compare(DealsoftheDay o1, DealsoftheDay o2) {
            if (!o1.getamount().equals("null")) {
                price1= Float.parseFloat(o1.getamount());
            }
            if(!o2.getamount().equals("null")){
                price2= Float.parseFloat(o2.getamount());
            }
            return (price1==price2?0:(price1>price2?1:-1));
        }
    }
}
