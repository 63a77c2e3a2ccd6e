/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), which is not served by Maven Central.
 * Only what the app calls: the listener HomeActivity2 gives to BottomBar.setOnTabSelectListener.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {

    /**
     * Called with the id of the tab that was selected.
     */
    void onTabSelected(@IdRes int tabId);
}
