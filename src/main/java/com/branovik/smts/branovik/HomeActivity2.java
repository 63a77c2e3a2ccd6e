/*
 * Main screen that hosts four fragments behind a bottom bar, a side drawer whose header and wallet
 * button lead to login or the wallet, and an options menu that differs for signed-in users and
 * guests. Login state means a stored non-empty "email". init reads it, relabels the header,
 * registers the push token, rebinds listeners and, for a signed-in user, fetches the wallet
 * balance. init runs on create, after logout, and on restart unless the compare fragment is
 * current; in that case compareRestart does the same work without rebinding the bottom bar. Of the
 * server calls, only the wallet fetch uses its response, which is written into the wallet button.
 */
package com.branovik.smts.branovik;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.FragmentCompare;
import com.branovik.smts.branovik.Fragments.FragmentHome;
import com.branovik.smts.branovik.Fragments.FragmentProfile;
import com.branovik.smts.branovik.Fragments.FragmentWishlist;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.PrefManager;
import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.TypefaceUtil;
import com.branovik.smts.branovik.Utils.Urls;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity2 extends AppCompatActivity {

    Toolbar toolbar;
    BottomBar bottomBar;
    /**
     * Public static, so the drawer can be reached from other classes without a reference to this
     * activity; it is reassigned on every onCreate.
     */
    public static DrawerLayout drawer;
    PrefManager prefManager;
    /**
     * Cached login state, set by init and compareRestart from the stored email; the options menu,
     * the drawer header and wallet clicks, and push registration all read it.
     */
    Boolean user = false;
    LinearLayout header_layout, wallet_layout;
    TextView header_guestname;
    Button wallet_amount;
    AlertDialog alert;
    /**
     * Holds the fragment from the last tab selection; onRestart compares its class to choose
     * between init and compareRestart.
     */
    private Fragment fragment;
    private static final int REQUEST_CODE = 123;
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is true actually leaves.
     */
    boolean doubleBackToExitPressedOnce = false;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);

        //toolbar
        prefManager = new PrefManager(this);

        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "muli.light.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(MsgUtils.setFont(HomeActivity2.this, getString(R.string.app_name)));
        toolbar.setTitleTextColor(Color.WHITE);

        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //Header contaner
        header_layout = (LinearLayout) findViewById(R.id.header_layout);
        wallet_layout = (LinearLayout) findViewById(R.id.wallet_layout);
        header_guestname = (TextView) findViewById(R.id.header_guestname);
        wallet_amount = (Button) findViewById(R.id.wallet_amount);

        //Side drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Bottom bar
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        //Launched with extras: report the last accessed url
        if(getIntent()!=null && getIntent().getExtras()!=null){
            // getIntent() is checked for null before getExtras() is called on it; a launch without
            // extras makes no request.
            lastAccessedUrl();
        }

        // The toggle ties the toolbar's navigation button to the drawer, and syncState makes its
        // icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Must come after all views are looked up, because init writes to the header views and
        // binds their listeners.
        init();


        // Urls.cbPopUp is static and is cleared before the dialog is built, so the cashback popup
        // appears at most once per process even if the activity is recreated.
        if (Urls.cbPopUp) {
            Urls.cbPopUp = false;
            AlertDialog.Builder dialogs = new AlertDialog.Builder(HomeActivity2.this);
            View dialogView = getLayoutInflater().inflate(R.layout.cashback_popup, null);
            dialogs.setView(dialogView);
            dialogs.setCancelable(false);
            Button closebutton = (Button) dialogView.findViewById(R.id.closebutton);
            closebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the alert field, which is assigned just below, before any click can
                    // reach this listener.
                    alert.dismiss();
                }
            });

            alert = dialogs.create();
            alert.show();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Compares class names as strings; with the compare tab current, compareRestart runs and
        // leaves the bottom bar listener untouched, otherwise init runs in full.
        if(fragment.getClass().toString().equals(FragmentCompare.class.toString())){
            compareRestart();
        } else {
            init();
        }
    }

    private void init() {
        // Makes the activity rebuild its options menu, so onCreateOptionsMenu picks the user or
        // guest menu again after a login or logout.
        invalidateOptionsMenu();
        if (!CP_s_preferences.getString(HomeActivity2.this, "email").equals("")) {
            user = true;
            header_guestname.setText(CP_s_preferences.getString(HomeActivity2.this, "username"));
        } else {
            user = false;
            header_guestname.setText("Guest");
            // For a guest the wallet button doubles as a sign-in button, and its click handler
            // below sends guests to LoginActivity.
            wallet_amount.setText("Sign In");
        }

        //RegisterPushNotificationSerive
        registerPush();

        //bottom bar
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Each tab id maps to a new fragment instance, which replaces the container
                // content and is pushed on the back stack; commitAllowingStateLoss lets the commit
                // go through even after the activity state has been saved.
                if (tabId == R.id.tab_home_new) {
                    fragment = new FragmentHome();
                } else if (tabId == R.id.tab_wishlist_new) {
                    fragment = new FragmentWishlist();
                } else if (tabId == R.id.tab_compare_new) {
                    fragment = new FragmentCompare();
                } else if (tabId == R.id.tab_profile_new) {
                    fragment = new FragmentProfile();
                }

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, fragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

            }
        });

        //header layout
                header_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Signed-in users only close the drawer; guests are first sent to the
                        // login screen.
                        if (user) {
                            drawer.closeDrawer(GravityCompat.START);
                        } else {
                            Intent header = new Intent(HomeActivity2.this, LoginActivity.class);
                            startActivity(header);
                            drawer.closeDrawer(GravityCompat.START);
                        }
                    }
                });

        wallet_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user) {
                    Intent account = new Intent(HomeActivity2.this, Wallet.class);
                    startActivity(account);
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent header = new Intent(HomeActivity2.this, LoginActivity.class);
                    startActivity(header);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        // Only signed-in users fetch the balance; guests keep the "Sign In" label set above.
        if (user) {
            //update cb amount
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("email", CP_s_preferences.getString(HomeActivity2.this, "email"));
            client.get(Urls.updateCBUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // Shows the "conformed_points" field after a rupee sign; for example,
                        // {"conformed_points":"250"} shows "Wallet: ₹250".
                        wallet_amount.setText("Wallet: \u20B9" + jsonObject.getString("conformed_points"));
                    } catch (JSONException e) {
                        // A body that is not JSON or lacks the field sets the button back to "Sign
                        // In", the same as a failed request below.
                        wallet_amount.setText("Sign In");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    wallet_amount.setText("Sign In");
                }
            });

        }

    }

    /**
     * Repeats init's login check, push registration, drawer listeners and balance fetch, but never
     * touches the bottom bar listener, so the current tab's fragment is left in place.
     */
    private void compareRestart() {
        invalidateOptionsMenu();
        if (!CP_s_preferences.getString(HomeActivity2.this, "email").equals("")) {
            user = true;
            header_guestname.setText(CP_s_preferences.getString(HomeActivity2.this, "username"));
        } else {
            user = false;
            header_guestname.setText("Guest");
            wallet_amount.setText("Sign In");
        }

        //RegisterPushNotificationSerive
        registerPush();

        //header layout
        header_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent header = new Intent(HomeActivity2.this, LoginActivity.class);
                    startActivity(header);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        wallet_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user) {
                    Intent account = new Intent(HomeActivity2.this, Wallet.class);
                    startActivity(account);
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    Intent header = new Intent(HomeActivity2.this, LoginActivity.class);
                    startActivity(header);
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });

        if (user) {
            //update cb amount
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("email", CP_s_preferences.getString(HomeActivity2.this, "email"));
            client.get(Urls.updateCBUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        wallet_amount.setText("Wallet: \u20B9" + jsonObject.getString("conformed_points"));
                    } catch (JSONException e) {
                        wallet_amount.setText("Sign In");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    wallet_amount.setText("Sign In");
                }
            });

        }

    }

    //Registering Push Notification when every user enters the app
    private void registerPush() {
        // Sends the device token under "fcmid", plus the email when signed in, so a guest sends
        // only fcmid. All three handlers are empty, so neither success nor failure changes the
        // screen.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        if (user) {
            params.put("email", CP_s_preferences.getString(HomeActivity2.this, "email"));
        }
        params.put("fcmid", SharedPrefManager.getInstance(HomeActivity2.this).getDeviceToken());
        client.get(Urls.registerPushUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    //Reports the last accessed url for the stored email
    private void lastAccessedUrl() {
        // The stored email is sent whatever the login state, and the response is ignored.
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", CP_s_preferences.getString(this, "email"));
        AsyncHttpClient aSyncHttpClient = new AsyncHttpClient();
        aSyncHttpClient.get(Urls.lastAccessedUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (user) {
            // The user flag chooses between two menu resources; because init calls
            // invalidateOptionsMenu, a login or logout changes which one is shown.
            getMenuInflater().inflate(R.menu.menu_user, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_guest, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {
            // Search is handled the same way for users and guests, before any login check.
            case R.id.action_search:
                Intent intent = new Intent(HomeActivity2.this, SearchActivity.class);
                startActivity(intent);
                break;

            // Other ids are matched by login state; an id the current state does not handle falls
            // through to super.
            default:
                int id = item.getItemId();
                if (user) {
                    if (id == R.id.action_wallet) {
                        Intent account = new Intent(this, Wallet.class);
                        startActivity(account);
                        return true;
                    } else if (id == R.id.action_rewardPoints) {
                        Intent account = new Intent(this, RedeemNow_Activity.class);
                        startActivity(account);
                        return true;
                    } else if (id == R.id.action_rateUs) {
                        // Opens the app's store listing through a generic VIEW intent; the guest
                        // branch repeats this.
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        return true;
                    } else if (id == R.id.action_logout) {
                        // init re-reads the stored email right after, so the header, the wallet
                        // button and the menu follow whatever login state doLogout leaves behind.
                        CP_s_preferences.doLogout(HomeActivity2.this);
                        init();
                        return true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        return true;
                    }
                } else {
                    if (id == R.id.action_login) {
                        Intent login = new Intent(this, LoginActivity.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_rateUs) {
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                        startActivity(viewIntent);
                        return true;
                    } else if (id == R.id.action_contactUs) {
                        Intent login = new Intent(this, ContactUs.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_aboutUs) {
                        Intent login = new Intent(this, AboutUs.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_terms) {
                        Intent login = new Intent(this, TermsConditions.class);
                        startActivity(login);
                        return true;
                    } else if (id == R.id.action_settings) {
                        Intent account = new Intent(this, PushNotificationSettings.class);
                        startActivity(account);
                        return true;
                    }

                }

                // Reached only when no branch above has returned.
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }

    private void openApp() {
        Intent alarmIntent = new Intent(HomeActivity2.this, Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(HomeActivity2.this, REQUEST_CODE, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 60 * 1000L, pendingIntent);
    }

    @Override
    public void onBackPressed() {
        // A second press within the window lets super handle back, and finish then ends the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }

        doubleBackToExitPressedOnce = true;
        MsgUtils.showToast(HomeActivity2.this, "Press again to exit", MsgUtils.ToastLength.SHORT);

        // Clears the flag after 2000 ms, so two presses must fall within two seconds to exit; a
        // later press only shows the toast again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }
}
