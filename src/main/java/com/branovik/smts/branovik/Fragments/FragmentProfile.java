/*
 * Shows the account screen in one of two states: a guest view when no email is stored through
 * CP_s_preferences, or a member view filled from a profile request to Urls.profileUrl.
 * onCreateView binds the rows, points each row at the screen it opens, then calls init, which
 * hides both states and picks one. For a member, profileData sends the stored email and shows
 * loadmore while waiting. A parsed reply fills the name, email and point totals before the member
 * layouts appear, and a failed or unparsable reply falls back to the guest layout. The email
 * TextView also marks the state: only its "Login/SignUp" text lets the login row open
 * LoginActivity.
 */
package com.branovik.smts.branovik.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.AboutUs;
import com.branovik.smts.branovik.ChangePassword;
import com.branovik.smts.branovik.ContactUs;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.LoginActivity;
import com.branovik.smts.branovik.Profile_Settings;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.RedeemNow_Activity;
import com.branovik.smts.branovik.TermsConditions;
import com.branovik.smts.branovik.Utils.Urls;
import com.branovik.smts.branovik.Wallet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {
    /**
     * Rows of the inflated layout; each *_guest row opens the same screen as its member
     * counterpart, so the two states offer the same links.
     */
    LinearLayout userWalletLayout, loginLayout, changePassword, userProfileLayout, profile_settings,
            terms_layout, wallet_layout, redeemNow, aboutUs, contactus,
            userCredits, user_nameLayout, rateUs, userLayout, guestLayout,
            terms_layout_guest, rateUs_guest, aboutUs_guest, contactus_guest;
    Boolean user = false;
    TextView username, pending_points_txt, confirmed_points_txt, email;
    ProgressBar loadmore;
    /**
     * Raw login_status string from the last profile reply; the value "0" hides the change-password
     * row.
     */
    String login_status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_profile, container, false);
        profile_settings = (LinearLayout) view.findViewById(R.id.profilesettings);
        terms_layout = (LinearLayout) view.findViewById(R.id.terms_layout);
        wallet_layout = (LinearLayout) view.findViewById(R.id.wallet_layout);
        aboutUs = (LinearLayout) view.findViewById(R.id.aboutUs);
        contactus = (LinearLayout) view.findViewById(R.id.contactus);
        userCredits = (LinearLayout) view.findViewById(R.id.userCredits);
        userWalletLayout = (LinearLayout) view.findViewById(R.id.userWalletLayout);
        userProfileLayout = (LinearLayout) view.findViewById(R.id.userProfileLayout);
        loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
        changePassword = (LinearLayout) view.findViewById(R.id.changePassword);
        rateUs = (LinearLayout) view.findViewById(R.id.rateUs);
        guestLayout = (LinearLayout) view.findViewById(R.id.guestLayout);
        rateUs_guest = (LinearLayout) view.findViewById(R.id.rateUs_guest);
        aboutUs_guest = (LinearLayout) view.findViewById(R.id.aboutUs_guest);
        contactus_guest = (LinearLayout) view.findViewById(R.id.contactus_guest);
        terms_layout_guest = (LinearLayout) view.findViewById(R.id.terms_layout_guest);
        user_nameLayout = (LinearLayout) view.findViewById(R.id.user_nameLayout);
        userLayout = (LinearLayout) view.findViewById(R.id.userLayout);
        loadmore = (ProgressBar) view.findViewById(R.id.loadmore);
        username = (TextView) view.findViewById(R.id.user_name);
        pending_points_txt = (TextView) view.findViewById(R.id.pending_points_txt);
        confirmed_points_txt = (TextView) view.findViewById(R.id.confirmed_points_txt);
        email = (TextView) view.findViewById(R.id.email);
        redeemNow = (LinearLayout) view.findViewById(R.id.redeemNow);

        // Each row listener below only starts its screen with a plain Intent and passes no extras.
        profile_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Profile_Settings.class);
                startActivity(intent);
            }
        });

        terms_layout_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TermsConditions.class);
                startActivity(intent);
            }
        });

        terms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TermsConditions.class);
                startActivity(intent);
            }
        });

        wallet_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Wallet.class);
                startActivity(intent);
            }
        });

        redeemNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RedeemNow_Activity.class);
                startActivity(intent);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChangePassword.class);
                startActivity(intent);
            }
        });

        rateUs_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW hands the store listing link to whichever installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                startActivity(intent);
            }
        });

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.branovik.smts.branovik"));
                startActivity(intent);
            }
        });

        aboutUs_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUs.class);
                startActivity(intent);
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutUs.class);
                startActivity(intent);
            }
        });

        contactus_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactUs.class);
                startActivity(intent);
            }
        });

        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContactUs.class);
                startActivity(intent);
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In guest mode init sets this exact text, so the row opens login only then; for a
                // member the text is replaced by the server's email and a tap does nothing.
                if (email.getText().toString().equals("Login/SignUp")) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Runs after every view is bound and wired, because init and the request callbacks touch
        // those views.
        init();

        return view;
    }

    private void init() {
        // All three state layouts start hidden, so neither state shows until a stored email or a
        // server reply decides it.
        guestLayout.setVisibility(View.GONE);
        user_nameLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.GONE);
        String u_email = CP_s_preferences.getString(getActivity(), "email");
        // Any non-empty stored email counts as signed in; the server is asked only for the
        // profile, not whether the session is valid.
        if (!u_email.equals("")) {
            user = true;
            profileData();
        } else {
            user = false;
            username.setText("Welcome Guest!");
            // This text is the marker the login row listener checks.
            email.setText("Login/SignUp");
            guestLayout.setVisibility(View.VISIBLE);
            user_nameLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
        }

    }

    private void profileData() {
        RequestParams rp = new RequestParams();
        // Sends the stored email as the email_id query parameter of a GET.
        rp.put("email_id", CP_s_preferences.getString(getActivity(), "email"));
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient delivers these callbacks on the thread that made the request, here the
        // main thread, so they update views directly.
        client.get(Urls.profileUrl, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loadmore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String s = new String(responseBody);
                try {
                    // Each getString throws JSONException on a missing key, so earlier fields may
                    // already be set. For example, a reply without "login_status" leaves the name,
                    // email and points filled, then the catch hides loadmore and shows the guest
                    // layout.
                    JSONObject ServerResponse = new JSONObject(s);
                    username.setText(ServerResponse.getString("username"));
                    email.setText(ServerResponse.getString("email"));
                    // The confirmed total comes from "conformed_points" and the pending total from
                    // "verified_points"; values are shown as sent, so "120" becomes "₹ 120".
                    confirmed_points_txt.setText("₹ " + ServerResponse.getString("conformed_points"));
                    pending_points_txt.setText("₹ " + ServerResponse.getString("verified_points"));
                    login_status = ServerResponse.getString("login_status");
                    // Only the exact string "0" hides change password; any other value, such as
                    // "1", shows it.
                    if (login_status.equals("0")) {
                        changePassword.setVisibility(View.GONE);
                    } else {
                        changePassword.setVisibility(View.VISIBLE);
                    }
                    // The member state appears only after every field above was read.
                    loadmore.setVisibility(View.GONE);
                    guestLayout.setVisibility(View.GONE);
                    user_nameLayout.setVisibility(View.VISIBLE);
                    userLayout.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    // On an unparsable reply only the guest layout returns; user_nameLayout and
                    // userLayout keep the hidden state init gave them.
                    loadmore.setVisibility(View.GONE);
                    guestLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network error or non-2xx status takes the same fallback as a parse failure.
                loadmore.setVisibility(View.GONE);
                guestLayout.setVisibility(View.VISIBLE);
            }
        });
    }


}
