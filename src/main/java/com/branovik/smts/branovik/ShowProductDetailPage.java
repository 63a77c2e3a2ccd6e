/*
 * Shows one product, looked up by the slug in the launching intent, across three swipeable tabs,
 * and lets the user open the product's store page or share it. init hides every content view,
 * derives the logged-in flag from the stored e-mail, records the visit with addToRecents and
 * requests details with productDetails. init runs again on every restart, on retry and after
 * logout. The details response fills fields that the buy button, the share item and the tab
 * adapter read later, so those act on whatever the last successful load set. The options menu is
 * rebuilt from the same logged-in flag.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Adapters.Tabsadapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowProductDetailPage extends AppCompatActivity {

    /**
     * Tab titles handed to the adapter; their order has to match the tabs added in onCreate,
     * because a tab's position is used as the page index.
     */
    CharSequence Titles[]={"Overview","Specification","Reviews"};
    /**
     * Page count passed to the adapter alongside Titles; keep it equal to the length of Titles.
     */
    int Numboftabs =3;
    Button product_price_button, buyNow_button, retry;
    /**
     * Apart from product_slug, these stay null until the first successful details response;
     * product_slug is replaced by the intent extra in init.
     */
    String product_name, product_id, product_price, category_id, product_slug = "", store_id, getAddress, specifications, crush_points, email, productDetailObject_string;
    JSONObject productDetailObject;
    Tabsadapter adapter;
    ProgressBar loadmore;
    /**
     * user is true when a non-empty e-mail is stored; feature records whether the response carried
     * a productFeature object.
     */
    Boolean user = false, feature;
    String reviewsObj = "";
    TabLayout tabLayout;
    LinearLayout productDetailsLayout;
    ViewPager pager;
    View noInternet;
    ProgressDialog dialog;
    Toolbar toolbar;
    String product_image,goToStoreUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_product_detail);


        product_price_button = findViewById(R.id.product_price_button);
        buyNow_button = findViewById(R.id.buyNow_button);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be the action bar before the menu callbacks run, so the inflated
        // menus appear on it.
        ShowProductDetailPage.this.setSupportActionBar(toolbar);
        // The up arrow routes through onBackPressed, so it follows the notification handling
        // there.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        productDetailsLayout = findViewById(R.id.productDetailsLayout);
        loadmore = findViewById(R.id.loadmorerecycle);
        noInternet = findViewById(R.id.no_internet);
        retry = noInternet.findViewById(R.id.retry);
        pager = findViewById(R.id.detailpager);
        tabLayout = findViewById(R.id.tab_layout1);
        // Tabs are added by hand rather than taken from the adapter; positions 0, 1 and 2 map to
        // pages of the same index.
        tabLayout.addTab(tabLayout.newTab().setText("Overview"));
        tabLayout.addTab(tabLayout.newTab().setText("Specification"));
        tabLayout.addTab(tabLayout.newTab().setText("Reviews"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        init();

    }



    /**
     * Resets the screen to its blank state and starts a fresh load. It can run repeatedly, because
     * setOnClickListener replaces the previous listener instead of adding another.
     */
    private void init(){
        loadmore.setVisibility(View.GONE);
        productDetailsLayout.setVisibility(View.GONE);
        noInternet.setVisibility(View.GONE);

        // The login state is read again on every call, so logging out and calling init switches
        // the screen to guest behaviour.
        if(!CP_s_preferences.getString(ShowProductDetailPage.this, "email").equals("")){
            user = true;
        }
        else{
            user = false;
        }

        product_slug = getIntent().getStringExtra("product_slug");
        // Retry reruns the whole of init, including another addToRecents request.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });

        // The recents request and the details request are both fired without waiting for each
        // other.
        addToRecents(product_slug);

        productDetails(product_slug);




        buyNow_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The e-mail is looked up at tap time rather than cached; guests are sent with the
                // fixed value guest_user.
                if (user) {
                    email = CP_s_preferences.getString(ShowProductDetailPage.this, "email");
                } else {
                    email = "guest_user";
                }

                Uri uri = Uri.parse(Urls.storeRedirectUrl + "?product_id=" + product_id + "&store_id=" + store_id + "&email=" + Uri.encode(email) + "&device=Android");

                CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(ShowProductDetailPage.this);
                CustomTabsIntent customTabsIntent = intentBuilder.build();
                // The intent is first pinned to a single browser package. If that package is
                // missing, launchUrl throws ActivityNotFoundException, and the catch opens the
                // app's own browser activity with the ids instead of the URL.
                customTabsIntent.intent.setPackage("com.android.chrome");
                try {
                    customTabsIntent.launchUrl(ShowProductDetailPage.this, uri);
                } catch (ActivityNotFoundException e) {
                    // Chrome is not installed: fall back to the in-app browser
                    customTabsIntent.intent.setPackage(null);
                    Intent browserIntent = new Intent(ShowProductDetailPage.this, OpenCrushpricebrowser.class);
                    browserIntent.putExtra("product_id", product_id);
                    browserIntent.putExtra("store_id", store_id);
                    browserIntent.putExtra("type", "product");
                    startActivity(browserIntent);
                }


            }
        });

        // Forces onCreateOptionsMenu to run again, so the menu matches the user flag just
        // computed.
        ShowProductDetailPage.this.invalidateOptionsMenu();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example after logging in elsewhere, reloads everything
        // with the current login state.
        init();
    }

    /**
     * Loads product details by slug; the e-mail is added only for logged-in users. The views
     * switch between three states: a spinner while loading, the details layout on success, and the
     * no-internet view on a network failure or on any missing or mistyped JSON key.
     */
    private void productDetails(String s) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug", s);
        if (user) {
            params.put("email", CP_s_preferences.getString(this, "email"));
        }
        client.get(Urls.productDetailUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                loadmore.setVisibility(View.VISIBLE);
                productDetailsLayout.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String responseString = new String(responseBody);
                try {
                    productDetailObject = new JSONObject(responseString);

                    product_id = productDetailObject.getString("product_id");
                    product_name = productDetailObject.getString("product_name");
                    category_id = productDetailObject.getString("catagory_id");
                    product_price = productDetailObject.getJSONObject("product").getString("product_price");
                    // The price is shown as Rs. followed by the raw string, so 499 becomes Rs.
                    // 499; the buy button is labelled with the store name.
                    product_price_button.setText("Rs. " + product_price);
                    buyNow_button.setText(productDetailObject.getJSONObject("product").getString("store_name"));
                    goToStoreUrl = productDetailObject.getJSONObject("product").getString("product_url");
                    store_id = productDetailObject.getJSONObject("product").getString("store_id");
                    crush_points = productDetailObject.getJSONObject("product").getString("crush_points");

                    // The whole response is handed to the adapter as a string.
                    productDetailObject_string = String.valueOf(productDetailObject);

                    // getString renders a JSON false or null as the text false or null, so both
                    // count as no features. Any other value has to be an object, or getJSONObject
                    // throws into the catch.
                    if (productDetailObject.getString("productFeature").equals("false") || productDetailObject.getString("productFeature").equals("null")) {
                        specifications = "No Features Found";
                        feature = false;
                    } else {
                        specifications = String.valueOf(productDetailObject.getJSONObject("productFeature"));
                        feature =true;
                    }

                    // A new adapter is built on every successful load, replacing the pages from
                    // any earlier load.
                    adapter = new Tabsadapter(getSupportFragmentManager(), Titles, Numboftabs, productDetailObject_string, specifications, product_id, product_name, product_slug,feature);

                    pager.setAdapter(adapter);

                    // The page listener and the tab listener below keep swipes and tab taps in
                    // sync in both directions. A reload replaces the page listener of the last one.
                    pager.clearOnPageChangeListeners();
                    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                        @Override
                        public void onTabSelected(TabLayout.Tab LayoutTab) {
                            pager.setCurrentItem(LayoutTab.getPosition());
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab LayoutTab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab LayoutTab) {

                        }

                    });

                    productDetailsLayout.setVisibility(View.VISIBLE);
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // The spinner is hidden, but productDetailsLayout is still hidden from
                    // onStart, which leaves only the retry view showing.
                    loadmore.setVisibility(View.GONE);
                    noInternet.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadmore.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Lets other code, such as the tab pages, switch the pager with a smooth scroll; i is a page
     * index from 0 to Numboftabs minus 1.
     */
    public void selectFragment(int i) {
        pager.setCurrentItem(i, true);
    }

    /**
     * Reports the viewed slug to the recents endpoint without acting on the reply. Every callback
     * is empty, so a failure is ignored and nothing in the UI changes. Guests are reported with
     * the fixed e-mail guest_user.
     */
    private void addToRecents(String s) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("slug", s);
        params.put("device", "Android");
        if (user) {
            params.put("email", CP_s_preferences.getString(this, "email"));
        } else {
            params.put("email", "guest_user");
        }
        client.get(Urls.addToRecentUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // When the intent carries a notification extra, the home activity is started before
        // finishing, so leaving this screen lands there; otherwise the activity just finishes.
        if(getIntent().getStringExtra("notification")!=null){
            startActivity(new Intent(ShowProductDetailPage.this,HomeActivity2.class));
            finish();
        }else{
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (user) {
            // The menus are merged: the user or guest menu comes first, and the share menu is
            // appended after it, so action_share exists in both states.
            getMenuInflater().inflate(R.menu.menu_user, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        // Search and share are handled the same way for both states; everything else depends on
        // the user flag. Ids that match no branch go to the superclass, and its result is
        // returned.
        if (item.getItemId() == R.id.action_search) {
            Intent intent1 = new Intent(this, SearchActivity.class);
            startActivity(intent1);

        } else if (item.getItemId() == R.id.action_share && goToStoreUrl != null) {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The share text is the product name directly followed by the store URL, both taken
            // from the details response; until one has loaded, share does nothing.
            String sAux = product_name;
            sAux = sAux + goToStoreUrl;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(sharingIntent, "Send"));

        } else {
            int id = item.getItemId();

            // Logged-in users get wallet, reward points, rate, logout and settings; guests get
            // login, rate, contact, about, terms and settings.
            if (user) {
                if (id == R.id.action_wallet) {
                    Intent account = new Intent(this, Wallet.class);
                    startActivity(account);

                } else if (id == R.id.action_rewardPoints) {
                    Intent account = new Intent(this, RedeemNow_Activity.class);
                    startActivity(account);

                } else if (id == R.id.action_rateUs) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                    startActivity(viewIntent);
                } else if (id == R.id.action_logout) {
                    CP_s_preferences.doLogout(this);
                    // Calling init afterwards re-reads the stored e-mail, reloads the product and
                    // rebuilds the menu for the new state.
                    ShowProductDetailPage.this.init();
                }
                else if(id==R.id.action_settings){
                    Intent account = new Intent(this, PushNotificationSettings.class);
                    startActivity(account);
                } else {
                    value = super.onOptionsItemSelected(item);
                }
            } else if (id == R.id.action_login) {
                Intent account = new Intent(this, LoginActivity.class);
                startActivity(account);

            } else if (id == R.id.action_rateUs) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                startActivity(viewIntent);
            } else if (id == R.id.action_contactUs) {
                Intent contact = new Intent(this, ContactUs.class);
                startActivity(contact);

            } else if (id == R.id.action_aboutUs) {
                Intent contact = new Intent(this, AboutUs.class);
                startActivity(contact);

            } else if (id == R.id.action_terms) {
                Intent contact = new Intent(this, TermsConditions.class);
                startActivity(contact);

            }
            else if(id==R.id.action_settings){
                Intent account = new Intent(this, PushNotificationSettings.class);
                startActivity(account);
            } else {
                value = super.onOptionsItemSelected(item);
            }
        }
        return value;
    }


}
