/*
 * Supplies the pages of a tabbed pager: positions 0, 1 and 2 become fresh SelectGiftTab,
 * GiftsHistoryTab and HowitworksTab fragments, and the page count is the tab count the caller
 * passes.
 */
package com.branovik.smts.branovik.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branovik.smts.branovik.Fragments.GiftsHistoryTab;
import com.branovik.smts.branovik.Fragments.HowitworksTab;
import com.branovik.smts.branovik.Fragments.SelectGiftTab;

public class RedeemnowFragmentAdapterClass extends FragmentStatePagerAdapter {

    private int TabCount;

    public RedeemnowFragmentAdapterClass(FragmentManager fragmentManager, int CountTabs){

        super(fragmentManager);

        this.TabCount = CountTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null for any position other than 0, 1 or 2, so a tab count above three makes
        // getItem return null for the extra pages.
        Fragment fragment = null;


        switch (position){

            case 0:

                // A new instance is created on each call because the state pager adapter may
                // destroy and recreate pages as the user swipes.
                SelectGiftTab selectGiftTab = new SelectGiftTab();
                fragment = selectGiftTab;
                break;

            case 1:

                GiftsHistoryTab giftsHistoryTab = new GiftsHistoryTab();
                fragment = giftsHistoryTab;
                break;

            case 2:

                HowitworksTab howitworksTab = new HowitworksTab();
                fragment = howitworksTab;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {

        return TabCount;
    }
}
