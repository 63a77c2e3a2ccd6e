/*
 * Keeps a single first-launch flag in a private SharedPreferences file. The constructor opens the
 * file and one editor, which setFirstTimeLaunch reuses; isFirstTimeLaunch reads true until false
 * is written.
 */
package com.branovik.smts.branovik.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    // Shared preferences file name
    private static final String PREF_NAME = "welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // shared pref mode
    int PRIVATE_MODE = 0;

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    Context _context;

    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously on the calling thread, and its success result is ignored
        // here.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
