/*
 * Stand-in for the Facebook login client (com.facebook.login), which is not served by Maven Central.
 * It is a sign-in service stand-in: it never signs in for real. logIn answers with the profile named
 * by the setting (system property) "facebook.standin.profile", formatted
 * "socialId|firstname|lastname|gender|imageurl|email" (email may be empty), or with an error when
 * the setting is unset. Its API is only getInstance(), logOut() and logIn(Activity, ProfileCallback).
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LoginManager {

    private static final String PROFILE_SETTING = "facebook.standin.profile";

    /**
     * Receives the answer of logIn on the main thread.
     */
    public interface ProfileCallback {

        /**
         * The signed-in profile; email is "" when the profile has none.
         */
        void onProfile(String socialId, String firstname, String lastname, String gender, String imageurl,
                       String email);

        void onError(String message);
    }

    private static LoginManager instance;

    private String[] lastProfile;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Forgets the last profile handed out.
     */
    public void logOut() {
        lastProfile = null;
    }

    /**
     * Answers with the profile named by the setting, or with an error when it is unset. The activity
     * is where a real sign-in would show its screen; this stand-in shows none.
     */
    public void logIn(Activity activity, final ProfileCallback callback) {
        final String setting = System.getProperty(PROFILE_SETTING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (setting == null || setting.isEmpty()) {
                    callback.onError("Facebook sign-in is not available");
                    return;
                }
                String[] fields = setting.split("\\|", -1);
                String email = fields.length > 5 ? fields[5] : "";
                lastProfile = new String[]{fields[0], fields[1], fields[2], fields[3], fields[4], email};
                callback.onProfile(fields[0], fields[1], fields[2], fields[3], fields[4], email);
            }
        });
    }
}
