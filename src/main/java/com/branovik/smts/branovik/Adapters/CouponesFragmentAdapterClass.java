/*
 * Supplies the pages of a two-tab pager: the caller fixes the tab count when constructing it, and
 * each page position is mapped to a freshly built fragment, with coupons at 0 and stores at 1.
 */
package com.branovik.smts.branovik.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branovik.smts.branovik.Fragments.AllCouponesTab;
import com.branovik.smts.branovik.Fragments.AllStoresTab;

public class CouponesFragmentAdapterClass extends FragmentStatePagerAdapter {
    private int TabCount;
    public CouponesFragmentAdapterClass(FragmentManager fm, int CountTabs){
        super(fm);
        this.TabCount = CountTabs;
    }
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment=new AllCouponesTab();
               break;

            case 1:
               fragment=new AllStoresTab();
                break;
        }
        // A position other than 0 or 1 matches no case and returns null, so the count passed in is
        // expected to be at most two.
        return fragment;
    }
    @Override
    public int getCount() {
        return TabCount;
    }
}
