/*
 * Supplies the wallet tabs to a FragmentStatePagerAdapter: ConfirmedPointsTab, PendingPointsTab
 * and MissingCashbackTab at positions 0, 1 and 2. The tab count comes from the caller, and any
 * position other than 0 to 2 yields a null fragment, so the count must not exceed three.
 */
package com.branovik.smts.branovik.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branovik.smts.branovik.Fragments.ConfirmedPointsTab;
import com.branovik.smts.branovik.Fragments.MissingCashbackTab;
import com.branovik.smts.branovik.Fragments.PendingPointsTab;

public class WalletFragmentAdapterClass extends FragmentStatePagerAdapter {
    private int TabCount;

    public WalletFragmentAdapterClass(FragmentManager fragmentManager, int CountTabs) {
        super(fragmentManager);
        this.TabCount = CountTabs;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {
            case 0:
                // A new fragment is built on each call; FragmentStatePagerAdapter saves and
                // restores the state of the fragments it removes.
                fragment = new ConfirmedPointsTab();
                break;

            case 1:
                fragment = new PendingPointsTab();
                break;


            case 2:
                fragment = new MissingCashbackTab();
                break;


        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TabCount;
    }
}
