package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.branovik.smts.branovik.Adapters.RedeemnowFragmentAdapterClass;

/**
 * Redeeming rewards: pick a gift, the history of redeemed gifts, and how it works, one tab each
 * (RedeemnowFragmentAdapterClass).
 */
public class RedeemNow_Activity extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager pager;
    RedeemnowFragmentAdapterClass adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_now);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Redeem Now");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // The adapter gives no page titles, so the tabs are added here in the adapter's order.
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Select Gift"));
        tabLayout.addTab(tabLayout.newTab().setText("Gifts History"));
        tabLayout.addTab(tabLayout.newTab().setText("How It Works"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new RedeemnowFragmentAdapterClass(getSupportFragmentManager(), 3);
        pager.setAdapter(adapter);

        // The page listener and the tab listener keep swipes and tab taps in sync.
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
    }
}
