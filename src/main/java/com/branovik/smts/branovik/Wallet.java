/*
 * Sets up a three-tab wallet screen and then asks the server for the confirmed balance to show in
 * the title. onCreate runs in a fixed order: it inflates the layout, installs the toolbar, adds
 * the tabs, attaches the pager and its adapter, and links tabs and pages both ways. Last,
 * walletAmount sends an asynchronous GET keyed by the saved email. Its success handler later
 * replaces the activity title, so the title reads "Wallet" until that answer arrives.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branovik.smts.branovik.Adapters.WalletFragmentAdapterClass;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's wallet: confirmed and pending cashback and the missing-cashback form, one
 * tab each (WalletFragmentAdapterClass). The toolbar title shows the confirmed total.
 */
public class Wallet extends AppCompatActivity {
    /**
     * These fields are assigned once in onCreate. The tab listener reads pager when a tab is
     * tapped, so pager must be set before any tab can be selected.
     */
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager pager;
    WalletFragmentAdapterClass adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar before setTitle runs, so both this title and
        // the one set later by walletAmount appear on the toolbar.
        setSupportActionBar(toolbar);
        setTitle("Wallet");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key.
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // The adapter gives no page titles, so the tabs are added here in the adapter's order.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Confirmed"));
        tabLayout.addTab(tabLayout.newTab().setText("Pending"));
        tabLayout.addTab(tabLayout.newTab().setText("Missing Cashback"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        pager = (ViewPager) findViewById(R.id.pager);
        // The page count of 3 has to match the three tabs added above, or a tab would have no page
        // or a page would have no tab.
        adapter = new WalletFragmentAdapterClass(getSupportFragmentManager(), 3);
        pager.setAdapter(adapter);

        // The page listener and the tab listener keep swipes and tab taps in sync.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab LayoutTab) {
                // Tab position and page index are the same number: 0 is Confirmed, 1 is Pending, 2
                // is Missing Cashback.
                pager.setCurrentItem(LayoutTab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab LayoutTab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab LayoutTab) {

            }
        });

        // This call runs after the pager is ready. The handler is created on the main thread, so
        // loopj delivers its callbacks there and setTitle can be called from them.
        walletAmount();
    }

    /**
     * Same request as the drawer's wallet button in HomeActivity2. On any failure the title stays
     * "Wallet".
     */
    private void walletAmount() {
        RequestParams params = new RequestParams();
        params.put("email", CP_s_preferences.getString(Wallet.this, "email"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.updateCBUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset. A body that is not a
                    // JSON object throws here and lands in the catch, so the title is left as it
                    // was.
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // getString throws when "conformed_points" is absent and turns numbers into
                    // text. For example, {"conformed_points":120} gives the title "Wallet: ₹120".
                    Wallet.this.setTitle("Wallet: \u20B9" + jsonObject.getString("conformed_points"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
