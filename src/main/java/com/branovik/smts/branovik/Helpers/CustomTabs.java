package com.branovik.smts.branovik.Helpers;

import android.content.Context;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import com.branovik.smts.branovik.R;

/**
 * Builds the Chrome custom tab the app opens store and banner links in.
 */
public class CustomTabs {

    private static CustomTabs mInstance;

    private CustomTabs() {
    }

    public static synchronized CustomTabs getInstance() {
        if (mInstance == null) {
            mInstance = new CustomTabs();
        }
        return mInstance;
    }

    /**
     * A builder with the app's blue toolbar; callers build it and launch the url.
     */
    public CustomTabsIntent.Builder getCustomTab(Context context) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.blue));
        return builder;
    }
}
