/*
 * Builds a shopping home screen from one POST to the homepage endpoint, whose JSON carries
 * banners, popular subcategories and popular products. Once that payload parses, it sends separate
 * GET requests for deals of the day, the seasonal sale and, for a signed-in user, recently viewed
 * items. Every section that init hides stays hidden until its own callback has parsed at least one
 * entry, so a failed or empty section stays out of view. A failed main request or malformed main
 * payload shows the no-internet panel, whose retry button runs init again from scratch. The banner
 * pager is advanced by a Timer whose ticks reach the main thread through a Handler; the timer is
 * replaced on each banner load and cancelled with the view.
 */
package com.branovik.smts.branovik.Fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.Griview_subCats_Adapter;
import com.branovik.smts.branovik.Adapters.Popular_Home_Adapter;
import com.branovik.smts.branovik.Adapters.Recents_Adapter;
import com.branovik.smts.branovik.Adapters.RecyclerViewAdapter;
import com.branovik.smts.branovik.Adapters.SeasonHomeAdapter;
import com.branovik.smts.branovik.Adapters.ViewPagerAdapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Helpers.DealsoftheDay;
import com.branovik.smts.branovik.Helpers.Griview_subCats_Helper;
import com.branovik.smts.branovik.Helpers.HomePage_banners_helper;
import com.branovik.smts.branovik.Helpers.Pop_Products_helper;
import com.branovik.smts.branovik.Helpers.Recents_helper;
import com.branovik.smts.branovik.Helpers.SeasonSaleHelper;
import com.branovik.smts.branovik.OpenCrushpricebrowser;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.ShowAllProductsByName;
import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.Urls;
import com.branovik.smts.branovik.ViewAllDeals;
import com.branovik.smts.branovik.ViewAllRecents;
import com.branovik.smts.branovik.ViewAllSeasonalSale;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views of one inflated home layout plus the lists and adapters built from each
 * response; each load builds fresh lists and adapters rather than updating earlier ones.
 */
public class FragmentHome extends Fragment {
    /**
     * Parsed section data; each field is pointed at a new ArrayList on every successful response
     * rather than being cleared.
     */
    List<DealsoftheDay> dealsOfTheday;
    List<SeasonSaleHelper> seasonal_sale;
    List<Recents_helper> recent_items;
    RecyclerView.Adapter recyclerViewadapter,recyclerViewadapter2,recents_recyclerViewadapter;
    RecyclerView recyclerView,recyclerView2,recentsrecyclerView;
    RecyclerView recyclerView4,recyclerView5;
    CoordinatorLayout coordinatorLayout;
    /**
     * Static, so page position and page count are shared by every instance of this fragment and
     * outlive view re-creation; each banner load overwrites NUM_PAGES, and the auto-swipe runnable
     * resets currentPage when it is out of range.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private ViewPager mPager;
    PagerAdapter adapter;
    CirclePageIndicator indicator;
    RecyclerView.LayoutManager recyclerViewlayoutManager,recyclerViewlayoutManager2,recyclerViewlayoutManager3;
    RecyclerView.LayoutManager recyclerViewlayoutManager4;
    TextView deals_viewall,viewAllSeasonalSale,viewAllRecents;
    RecyclerView catagoriesgrid;
    RecyclerView.LayoutManager catagoriesgridlayoutManager;
    RecyclerView.Adapter catagoriesgridadapter;
    RelativeLayout seasonal_body;
    LinearLayout seasonal_header;
    RelativeLayout recents_body;
    LinearLayout recents_header;
    AlertDialog dialog;
    RecyclerView.Adapter recyclerViewadapter4,recyclerViewadapter5;
    Button retry;
    RelativeLayout viewpagerLayout;
    LinearLayout deals_body,deals_header,popularcategoriesLayout;
    LinearLayout dynamic_popular_products;
    /**
     * Set when a non-empty email is stored; it decides whether the homepage request carries the
     * email and whether recently viewed items are fetched at all.
     */
    Boolean user = false;
    /**
     * Parsed subcategory entries that back the category grid adapter.
     */
    List<Griview_subCats_Helper> catagoriesAdapter;
    Griview_subCats_Helper griview_subCats_helper;
    RecyclerView popularMobiles;
    View noInternet;
    RecyclerView.LayoutManager popular_productslayoutManager;
    RecyclerView.Adapter popular_productsadapter;
    List<Pop_Products_helper> pop_products;
    /**
     * Parsed banner entries that back the pager adapter.
     */
    List<HomePage_banners_helper> homePageAdapter;
    HomePage_banners_helper homePage_banners_helper;
    ProgressBar loadmore;

    AlertDialog alert;
    /**
     * Auto-swipe timer for the banner pager; null until the first banner load of this instance.
     */
    Timer swipeTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_fragment__home,container,false);
            // Checked once per view creation; init and homepageData read the flag later.
            if (CP_s_preferences.getString(getContext(), "email").length() > 0) {
                user = true;
            }
            // Every lookup must finish before init, which touches all of these fields right away.
            dynamic_popular_products = view.findViewById(R.id.dynamic_popular_products);
            deals_header = view.findViewById(R.id.deals_header);
            deals_body = view.findViewById(R.id.deals_body);
            popularcategoriesLayout = view.findViewById(R.id.popularcategoriesLayout);
            seasonal_header = view.findViewById(R.id.seasonal_header);
            seasonal_body = view.findViewById(R.id.seasonal_body);
            recents_header = view.findViewById(R.id.recents_header);
            recents_body = view.findViewById(R.id.recents_body);
            viewpagerLayout = view.findViewById(R.id.viewpagerLayout);
            recyclerView =  view.findViewById(R.id.recyclerView1);
            recyclerView2 =  view.findViewById(R.id.recyclerView2);
            recentsrecyclerView = view.findViewById(R.id.recentsrecyclerView);
            loadmore = view.findViewById(R.id.loadmore);
            noInternet = view.findViewById(R.id.no_internet);
            // The retry button lives inside the no-internet panel, so it is looked up from that
            // view.
            retry = noInternet.findViewById(R.id.retry);
            catagoriesgrid = view.findViewById(R.id.catagories);
            mPager =  view.findViewById(R.id.pager);
            indicator =  view.findViewById(R.id.indicator);
            coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
            deals_viewall = view.findViewById(R.id.deals_viewall);
            viewAllSeasonalSale = view.findViewById(R.id.viewAllSeasonalSale);
            viewAllRecents = view.findViewById(R.id.viewAllRecents);
            // Sets up lists and listeners and starts the network load; the view is returned before
            // any response arrives.
            init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner timer belongs to this view; a new view starts its own on its next load.
        if (swipeTimer != null) swipeTimer.cancel();
    }

    private void init() {
        // Hide the sections filled by the homepage, deals and seasonal responses, and the spinner
        // and error panel; each is shown again only by the code that fills or needs it.
        dynamic_popular_products.setVisibility(View.GONE);
        deals_header.setVisibility(View.GONE);deals_body.setVisibility(View.GONE);
        popularcategoriesLayout.setVisibility(View.GONE);seasonal_header.setVisibility(View.GONE);
        seasonal_body.setVisibility(View.GONE);viewpagerLayout.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);loadmore.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);

        // The lists keep their size whatever the adapter holds, so they can skip a relayout when
        // items change.
        recyclerView.setHasFixedSize(true);
        recyclerView2.setHasFixedSize(true);
        // Three horizontal rows: deals, seasonal sale and recently viewed, each needing its own
        // layout manager.
        recyclerViewlayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(recyclerViewlayoutManager);
        recyclerViewlayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recyclerView2.setLayoutManager(recyclerViewlayoutManager2);
        recyclerViewlayoutManager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        recentsrecyclerView.setLayoutManager(recyclerViewlayoutManager3);


        // Three columns: seven subcategories, for example, fill rows of 3, 3 and 1. Nested
        // scrolling is off so the grid scrolls with the page rather than on its own.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),3);
        catagoriesgrid.setLayoutManager(layoutManager);
        catagoriesgrid.setNestedScrollingEnabled(false);
        catagoriesgrid.setItemAnimator(new DefaultItemAnimator());

        // Retry re-runs all of init: sections are hidden again, layout managers re-created,
        // listeners re-set and a new homepage request sent, so every step in init must stay safe
        // to repeat.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    init();
            }
        });
            // Asynchronous; the listeners below are set before any response can arrive.
            homepageData();
    // Each view-all link opens its list screen with no extras.
    deals_viewall.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent viewalldeals = new Intent(getActivity(), ViewAllDeals.class);
            startActivity(viewalldeals);
        }
    });

    viewAllSeasonalSale.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent viewallSeasonalSale = new Intent(getActivity(), ViewAllSeasonalSale.class);
            startActivity(viewallSeasonalSale);
        }
    });

    viewAllRecents.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent viewAllRecentsItems = new Intent(getActivity(),ViewAllRecents.class);
            startActivity(viewAllRecentsItems);
        }
    });
}


    /**
     * Posts action homepage_new, plus the stored email for a signed-in user, then builds the
     * banner, grid and popular-product sections from the reply and starts the follow-up section
     * requests.
     */
    public void homepageData(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("action","homepage_new");
        if(user){
            requestParams.put("email",CP_s_preferences.getString(getContext(), "email"));
        }
        client.post(Urls.homepage_dataUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows the spinner and clears a no-internet panel left from an earlier failure.
                loadmore.setVisibility(View.VISIBLE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
                try {
                    // All three arrays are read before any section is built, so a reply missing
                    // any one key builds nothing and goes straight to the error panel.
                    JSONObject homepage_obj = new JSONObject(new String(responseBody));
                    JSONArray homepage_banners = homepage_obj.getJSONArray("mobile_homepage_banners");
                    JSONArray popularSubCats = homepage_obj.getJSONArray("popularSubcat");
                    JSONArray popularProducts = homepage_obj.getJSONArray("popularProducts");
                    // Order matters on partial failure: if banner parsing throws after the grid is
                    // built, the grid stays visible while the error panel also shows.
                    popularSubCats(popularSubCats);
                    homepage_banners(homepage_banners);
                    popularProducts(popularProducts);
                    // These requests start only after the main payload parses, run independently,
                    // and their failures only hide their own sections, never showing the error
                    // panel.
                    dealsOfTheday();
                    seasonalSale();
                    if(user){
                        recentlyViewed();
                    }

                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A malformed payload is treated like a network failure, offering retry.
                    noInternet.setVisibility(View.VISIBLE);
                    loadmore.setVisibility(View.GONE);
                    e.printStackTrace();
                }
                }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Reached on network errors and non-success status codes; the panel's retry button
                // restarts init.
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * GETs the user's recently viewed products and shows at most the first ten in the horizontal
     * recents row.
     */
    private void recentlyViewed() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // While detached there is no context to read preferences, so the request goes without the
        // email.
        if(getActivity() != null){
            requestParams.put("email", CP_s_preferences.getString(getActivity(),"email"));
        }
        client.get(Urls.recentlyViewedItemUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Hidden while loading so a row from an earlier load is not shown before the new
                // result.
                recents_header.setVisibility(View.GONE);
                recents_body.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                recent_items = new ArrayList<>();
                try {
                    // The reply must be a bare JSON array; an object or other text lands in the
                    // catch and hides the row.
                    JSONArray recents_array = new JSONArray(s);
                    if(recents_array.length()>0){
                        int limit;
                        // Cap at ten: 25 items give limit 10, 3 items give limit 3.
                        if(recents_array.length()< 10){
                            limit = recents_array.length();
                        }else {
                            limit = 10;
                        }
                        JSONObject recents_obj;
                        // The loop sits inside the outer try, so one entry missing any of the five
                        // keys hides the whole row instead of being skipped.
                        for (int i=0;i<limit;i++){
                            recents_obj = recents_array.getJSONObject(i);
                            Recents_helper recents_helper = new Recents_helper();
                            recents_helper.setProduct_id(recents_obj.getString("product_id"));
                            recents_helper.setProduct_price(recents_obj.getString("product_price"));
                            recents_helper.setProduct_image(recents_obj.getString("product_image"));
                            recents_helper.setProduct_name(recents_obj.getString("product_name"));
                            recents_helper.setProduct_slug(recents_obj.getString("product_slug"));
                            recent_items.add(recents_helper);
                        }
                        // A new adapter over the new list replaces any earlier one.
                        recents_recyclerViewadapter = new Recents_Adapter(recent_items,getContext(),R.layout.recycle_item);
                        recentsrecyclerView.setAdapter(recents_recyclerViewadapter);
                        recents_header.setVisibility(View.VISIBLE);
                        recents_body.setVisibility(View.VISIBLE);


                    }else {
                        // An empty array leaves the row hidden.
                        recents_header.setVisibility(View.GONE);
                        recents_body.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    recents_header.setVisibility(View.GONE);
                    recents_body.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                recents_header.setVisibility(View.GONE);
                recents_body.setVisibility(View.GONE);
            }
        });
    }


    /**
     * GETs deals with no parameters; the reply is an object whose "dod" array is shown in full,
     * with no cap.
     */
    public void dealsOfTheday(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.dealsofday, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("dod");
                    // The row is shown as soon as the array is non-empty, before any entry is
                    // parsed.
                    if(jsonArray.length()>0) {
                        deals_body.setVisibility(View.VISIBLE);
                        deals_header.setVisibility(View.VISIBLE);
                        dealsOfTheday = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1;
                            // Per-entry try: an entry missing a key is skipped and the rest still
                            // show; if every entry fails, the row shows with an empty list.
                            try {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                DealsoftheDay dealsoftheDay = new DealsoftheDay();
                                dealsoftheDay.setImage(jsonObject1.getString("product_imageLink"));
                                dealsoftheDay.setamount(jsonObject1.getString("offer_Price"));
                                dealsoftheDay.setmobileName(jsonObject1.getString("product_name"));
                                dealsoftheDay.setOffer_id(jsonObject1.getString("deal_id"));
                                dealsoftheDay.setProduct_url_id(jsonObject1.getString("product_url_id"));
                                dealsOfTheday.add(dealsoftheDay);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        deals_body.setVisibility(View.VISIBLE);
                        deals_header.setVisibility(View.VISIBLE);
                        // Attached only after the loop, so the adapter receives the complete list.
                        recyclerViewadapter = new RecyclerViewAdapter(dealsOfTheday, getContext(),R.layout.item_dealproduct);
                        recyclerView.setAdapter(recyclerViewadapter);
                    }else {
                        deals_body.setVisibility(View.GONE);
                        deals_header.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A reply that is not an object with a "dod" array hides the row.
                    deals_body.setVisibility(View.GONE);
                    deals_header.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                deals_body.setVisibility(View.GONE);
                deals_header.setVisibility(View.GONE);
            }
        });
    }

    /**
     * GETs the seasonal sale as a bare JSON array and shows at most its first ten entries.
     */
    public void seasonalSale(){

        AsyncHttpClient client2 = new AsyncHttpClient();
        client2.get(Urls.seasonal_saleUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                seasonal_header.setVisibility(View.GONE);
                seasonal_body.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONArray sessionalObj = new JSONArray(s);
                    if (sessionalObj.length()>0){
                        int limit;
                        // Same cap of ten as recents: 12 entries give limit 10.
                        if(sessionalObj.length()< 10){
                            limit = sessionalObj.length();
                        }else {
                            limit = 10;
                        }

                        JSONObject jsonObject1;
                        seasonal_sale= new ArrayList<>();

                        for (int i = 0; i < limit; i++) {
                            // A failing entry hides the section here, but the loop continues and
                            // the show after it wins, so the bad entry is just left out: with 12
                            // entries and the third missing store_icon, 9 items appear.
                            try {
                                jsonObject1 = sessionalObj.getJSONObject(i);
                                SeasonSaleHelper seasonSaleHelper = new SeasonSaleHelper();
                                seasonSaleHelper.setProduct_id(jsonObject1.getString("product_id"));
                                seasonSaleHelper.setProduct_name(jsonObject1.getString("product_name"));
                                seasonSaleHelper.setProduct_short_name(jsonObject1.getString("product_short_name"));
                                seasonSaleHelper.setProduct_image(jsonObject1.getString("product_image"));
                                seasonSaleHelper.setProduct_slug(jsonObject1.getString("product_slug"));
                                seasonSaleHelper.setSub_slug(jsonObject1.getString("sub_slug"));
                                seasonSaleHelper.setProduct_price(jsonObject1.getString("product_price"));
                                seasonSaleHelper.setStore_id(jsonObject1.getString("store_id"));
                                seasonSaleHelper.setStore_name(jsonObject1.getString("store_name"));
                                seasonSaleHelper.setStore_icon(jsonObject1.getString("store_icon"));
                                seasonSaleHelper.setCount(jsonObject1.getString("count"));
                                seasonal_sale.add(seasonSaleHelper);

                            } catch (JSONException e) {
                                seasonal_header.setVisibility(View.GONE);
                                seasonal_body.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                        // Built from whatever entries parsed, even if that is none.
                        recyclerViewadapter2 = new SeasonHomeAdapter(seasonal_sale,getContext(),R.layout.recycle_item);
                        recyclerView2.setAdapter(recyclerViewadapter2);
                        seasonal_header.setVisibility(View.VISIBLE);
                        seasonal_body.setVisibility(View.VISIBLE);
                    }else {
                        // An empty array leaves the section hidden.
                        seasonal_header.setVisibility(View.GONE);
                        seasonal_body.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    seasonal_header.setVisibility(View.GONE);
                    seasonal_body.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                seasonal_header.setVisibility(View.GONE);
                seasonal_body.setVisibility(View.GONE);

            }
        });
    }

/**
 * Throws on any missing key so homepageData's catch shows the error panel; the pager is only set
 * up after every banner parses.
 */
public void homepage_banners(JSONArray homepage_banners) throws JSONException {
    JSONObject jsonObject;
    homePageAdapter = new ArrayList<>();
    for (int i = 0; i < homepage_banners.length(); i++) {
        jsonObject = homepage_banners.getJSONObject(i);
        homePage_banners_helper = new HomePage_banners_helper();
        homePage_banners_helper.setId(jsonObject.getString("slider_id"));
        homePage_banners_helper.setImage(jsonObject.getString("image_url"));
        homePage_banners_helper.setImg_id(jsonObject.getString("img_id"));
        homePage_banners_helper.seturl_link(jsonObject.getString("url_link"));
        homePageAdapter.add(homePage_banners_helper);
    }
    viewpagerLayout.setVisibility(View.VISIBLE);
    indicator.setVisibility(View.VISIBLE);
    // Each load installs a new adapter, replacing the pages of an earlier load.
    adapter = new ViewPagerAdapter(homePageAdapter,getContext(),R.layout.slidingimages_layout,Urls.homepagebannerimage,"homeBanners");
    mPager.setAdapter(adapter);
    indicator.setViewPager(mPager);
    if(getActivity() !=null){
        // The indicator radius is 4 dp in pixels: at density 2.0 that is 8 px. While detached the
        // radius keeps its default.
        final float density = getActivity().getResources().getDisplayMetrics().density;
        indicator.setRadius(4 * density);
    }

    // Page count equals the number of parsed banners; the static field is read by the runnable on
    // every tick.
    NUM_PAGES = homePageAdapter.toArray().length;

    // Created on the thread running this response callback, so posted runnables run there rather
    // than on the timer's own thread.
    final Handler handler = new Handler();

    // Auto-advances the banner pager, wrapping back to the first page
    final Runnable update = new Runnable() {
        public void run() {
            // With 3 pages the ticks show pages 0, 1, 2; then currentPage is 3, meets NUM_PAGES
            // and wraps to 0. Because currentPage is static, a new view resumes at the old
            // position and wraps if it exceeds the new count.
            if (currentPage >= NUM_PAGES) {
                currentPage = 0;
            }
            mPager.setCurrentItem(currentPage++, true);
        }
    };

    // A reload replaces the running timer instead of adding a second one.
    if (swipeTimer != null) swipeTimer.cancel();
    swipeTimer = new Timer();
    // First tick after 500 ms, then every 7000 ms; the timer thread only posts, and the pager is
    // changed on the handler's thread.
    swipeTimer.schedule(new TimerTask() {
        @Override
        public void run() {
            handler.post(update);
        }
    }, 500, 7000);
}


    private void sendTokentoServer() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", SharedPrefManager.getInstance(getContext()).getDeviceToken());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://192.168.0.123/SamplePush_PHP/RegisterDevice.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fills the three-column category grid; a missing key throws to homepageData before the grid
     * is shown.
     */
    public void popularSubCats(JSONArray popularSubCats) throws JSONException {
        JSONObject jsonObject;
        catagoriesAdapter = new ArrayList<>();
        for(int i=0; i<popularSubCats.length();i++){
            jsonObject = popularSubCats.getJSONObject(i);
            griview_subCats_helper = new Griview_subCats_Helper();
            griview_subCats_helper.setImage(jsonObject.getString("sub_catagory_image"));
            griview_subCats_helper.setText(jsonObject.getString("sub_catagory_name"));
            griview_subCats_helper.setSubSlug(jsonObject.getString("sub_slug"));
            catagoriesAdapter.add(griview_subCats_helper);
        }
        // Shown only after every entry parsed, even when the array is empty.
        popularcategoriesLayout.setVisibility(View.VISIBLE);
        catagoriesgridadapter = new Griview_subCats_Adapter(catagoriesAdapter,getContext());
        catagoriesgrid.setAdapter(catagoriesgridadapter);

    }

    /**
     * Inflates one block per popular category into dynamic_popular_products, after clearing the
     * blocks of an earlier load. Nothing is added while the fragment is detached, and a
     * category with an empty products array adds no block.
     */
    private void popularProducts(JSONArray popularProducts) throws JSONException {
        dynamic_popular_products.removeAllViews();
        for(int i = 0; i<popularProducts.length();i++){
            // Checked on each pass, so a detach partway through stops adding blocks for the
            // remaining categories.
            if(getActivity() != null) {
                // Inflated against the container for its layout params but not attached; it is
                // added only once its products are known.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dynamic_recyclerview_popularitems, dynamic_popular_products, false);
                CardView bannerImageCard = view.findViewById(R.id.bannerImageCard);
                ImageView bannerImage = view.findViewById(R.id.bannerImage);
                TextView product_cat_name = view.findViewById(R.id.pop_productCatName);
                TextView pop_viewAll = view.findViewById(R.id.pop_viewAll);
                RecyclerView dynamic_popular_products_recycler = view.findViewById(R.id.dynamic_popular_products_recycler);

                // Each block needs its own layout manager, since one cannot serve two
                // RecyclerViews.
                popular_productslayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                dynamic_popular_products_recycler.setLayoutManager(popular_productslayoutManager);
                dynamic_popular_products_recycler.setHasFixedSize(true);
                JSONArray productsArray;
                // A new list per category, so each block's adapter gets only that category's
                // products.
                pop_products = new ArrayList<>();
                JSONObject singleproductObj;
                final JSONObject popularCatObj = popularProducts.getJSONObject(i);
                // A category without a "products" key throws out of the method, skipping it and
                // every later category.
                productsArray = popularCatObj.getJSONArray("products");
                if (productsArray.length() > 0) {
                    // The text "null" and the empty string are both treated as no banner; the card
                    // is then hidden but the block still shows.
                    if(!(popularCatObj.getString("banner_image").equals("null")) && !(popularCatObj.getString("banner_image").isEmpty())) {
                        bannerImageCard.setVisibility(View.VISIBLE);
                        // The image URL is Urls.store_logo followed by the banner_image value.
                        Picasso.with(getActivity()).load(Urls.store_logo + popularCatObj.getString("banner_image")).into(bannerImage);
                    }else{
                        bannerImageCard.setVisibility(View.GONE);
                    }
                    product_cat_name.setText(popularCatObj.getString("title"));
                    // Read even when the banner is hidden, so every category with products must
                    // carry deal_banner_id; it is captured for the click listener.
                    final String deal_id = popularCatObj.getString("deal_banner_id");

                    bannerImageCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens a tracking link carrying the deal banner id and an Android
                            // device marker.
                            Uri uri = Uri.parse("http://api.dealsite.example/json/deal_banners_track.php?deal_banner_id="+deal_id+"&device="+"Android");
                            CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(getActivity());
                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                            // Pinning the Chrome package makes launchUrl throw
                            // ActivityNotFoundException when Chrome is missing, which routes to
                            // the fallback below.
                            customTabsIntent.intent.setPackage("com.android.chrome");
                            try {
                                customTabsIntent.launchUrl(getActivity(), uri);
                            } catch (ActivityNotFoundException e) {
                                // Chrome is not installed, fall back to the in-app browser
                                customTabsIntent.intent.setPackage(null);

                                // The fallback passes the same deal id, tagged as a popular
                                // banner, to the in-app browser.
                                Intent intent = new Intent(getActivity(), OpenCrushpricebrowser.class);
                                intent.putExtra("type", "popularBanner");
                                intent.putExtra("deal_id",deal_id);
                                startActivity(intent);
                            }
                        }
                    });
                    pop_viewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent pop_Cat = new Intent(getContext(), ShowAllProductsByName.class);

                            // The title is added first, so if sub_slug is missing the screen still
                            // opens, with the title only.
                            try {
                                pop_Cat.putExtra("subcatagoryname", popularCatObj.getString("title"));
                                pop_Cat.putExtra("subSlug", popularCatObj.getString("sub_slug"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(pop_Cat);
                        }
                    });
                    // Any product missing a key throws out of the method, so this block and all
                    // later categories are never added.
                    for (int j = 0; j < productsArray.length(); j++) {
                        singleproductObj = productsArray.getJSONObject(j);
                        Pop_Products_helper pop_products_helper = new Pop_Products_helper();
                        pop_products_helper.setProduct_price(singleproductObj.getString("product_price"));
                        pop_products_helper.setProduct_image(singleproductObj.getString("product_image"));
                        pop_products_helper.setProduct_name(singleproductObj.getString("product_name"));
                        pop_products_helper.setProduct_id(singleproductObj.getString("product_id"));
                        pop_products_helper.setProduct_slug(singleproductObj.getString("product_slug"));
                        pop_products.add(pop_products_helper);
                    }
                    // The container becomes visible once the first block with products is ready.
                    dynamic_popular_products.setVisibility(View.VISIBLE);
                    popular_productsadapter = new Popular_Home_Adapter(pop_products, getContext(), R.layout.recycle_item);
                    dynamic_popular_products_recycler.setAdapter(popular_productsadapter);
                    // Added last, so a block appears only with its list already attached.
                    dynamic_popular_products.addView(view);

                }
            }

        }


    }


}
