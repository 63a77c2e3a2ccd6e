package com.branovik.smts.branovik.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branovik.smts.branovik.Fragments.ProductDetailFragment;
import com.branovik.smts.branovik.Fragments.ProductReviewsFragment;
import com.branovik.smts.branovik.Fragments.ProductSpecificationsFragmnet;

/**
 * Pages the product screen into detail, specifications and reviews tabs, building each fragment
 * from data passed in at construction.
 */
public class Tabsadapter extends FragmentStatePagerAdapter {
    private CharSequence Titles[]; // This will Store the Titles of the Tabs which are passed when this adapter is created
    private int NumbOfTabs; // Store the number of tabs, this will also be passed when this adapter is created
    private Boolean feature;
    private String productDetailObject_string,specifications,product_id,product_name,product_slug;

    // Build a Constructor and assign the passed Values to appropriate values in the class
    public Tabsadapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs,String productDetailObject_string,String specifications,String product_id,String product_name,String product_slug,Boolean feature) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
        this.productDetailObject_string = productDetailObject_string;
        this.specifications = specifications;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_slug = product_slug;
        this.feature = feature;
    }

    // This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        switch (position) {
            case 0:

                // feature is passed through to the detail fragment, and the detail tab is the only
                // one that gets it.
                fragment = ProductDetailFragment.newInstance(productDetailObject_string,feature);
                break;
            case 1:
                fragment = ProductSpecificationsFragmnet.newInstance(specifications);
                break;
            case 2:
                fragment = ProductReviewsFragment.newInstance(product_id,product_name,product_slug);
                break;
        }
        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
