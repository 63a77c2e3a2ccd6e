package com.branovik.smts.branovik.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signed-in user ("email", "username") kept in shared preferences, the password hash, and the
 * checked filter values. The filter values live in their own preferences file, so clearing them
 * never signs the user out.
 */
public class CP_s_preferences {

    // Shared preferences file for the signed-in user
    private static final String PREF_NAME = "user_session";

    // Shared preferences file for the filter checkboxes
    private static final String CHECKBOX_PREF_NAME = "filter_checkboxes";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getCheckboxPrefs(Context context) {
        return context.getSharedPreferences(CHECKBOX_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored, so an empty email means a guest.
     */
    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void doLogout(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove("email");
        editor.remove("username");
        editor.commit();
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of text.
     */
    public static String SHA256(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static void saveCheckbox(Context context, String key, boolean checked) {
        SharedPreferences.Editor editor = getCheckboxPrefs(context).edit();
        editor.putBoolean(key, checked);
        editor.commit();
    }

    public static boolean getCheckbox(Context context, String key) {
        return getCheckboxPrefs(context).getBoolean(key, false);
    }

    public static void deleteCheckboxData(Context context) {
        SharedPreferences.Editor editor = getCheckboxPrefs(context).edit();
        editor.clear();
        editor.commit();
    }
}
