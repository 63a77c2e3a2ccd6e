package com.branovik.smts.branovik.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the device's push token, sent to the server as "fcmid"/"token".
 */
public class SharedPrefManager {

    // Shared preferences file name
    private static final String SHARED_PREF_NAME = "fcm_token";

    private static final String KEY_ACCESS_TOKEN = "token";

    private static SharedPrefManager mInstance;

    private Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context.getApplicationContext());
        } else {
            mInstance.mCtx = context.getApplicationContext();
        }
        return mInstance;
    }

    /**
     * Null until a token has been stored.
     */
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
    }
}
