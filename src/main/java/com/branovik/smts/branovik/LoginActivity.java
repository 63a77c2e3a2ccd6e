/*
 * Handles sign-in: it validates the two fields, posts the email and the password digest to the
 * login endpoint and, on a success answer, stores email and username through CP_s_preferences
 * before opening home or closing. Facebook sign-in first asks the server whether the profile's id
 * is known; the shared FacebookAnswer handler stores the returned user, and an unknown id is
 * either registered directly or handed on to FBLogin. stolActivity, read once in onCreate, decides
 * after each successful sign-in whether HomeActivity2 starts in a fresh task. Every request shares
 * the progressDialog field, which each onStart replaces and each callback dismisses.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.Urls;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with email and password. The password is sent as the SHA-256 digest of the trimmed
 * text, the same digest SignUpActivity sends at registration. Also leads to forgot password,
 * sign up, Facebook sign-in and, for guests, on to HomeActivity2.
 */
public class LoginActivity extends AppCompatActivity {

    EditText login_email, login_password;
    TextInputLayout login_email_input, login_password_input;
    Button signIn, forgotPassword, signUp, facebook, skip;
    /**
     * Each request's onStart puts a new dialog here, so the callbacks always dismiss whichever
     * dialog was created last.
     */
    ProgressDialog progressDialog;

    /**
     * "login" when started from SplashActivity or from SignUpActivity's login link. A successful
     * sign-in then opens HomeActivity2; any other value (or none) just closes this screen.
     */
    String stolActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Null when the starter passed no extra; each comparison puts the literal first, so null
        // simply counts as not "login".
        stolActivity = getIntent().getStringExtra("stolActivity");

        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        login_email_input = (TextInputLayout) findViewById(R.id.login_email_input);
        login_password_input = (TextInputLayout) findViewById(R.id.login_password_input);

        signIn = (Button) findViewById(R.id.signin_button);
        forgotPassword = (Button) findViewById(R.id.forgot_password);
        signUp = (Button) findViewById(R.id.signup_button);
        facebook = (Button) findViewById(R.id.facebook_button);
        skip = (Button) findViewById(R.id.skip_button);

        // NoSuchAlgorithmException can only come from the SHA-256 lookup in login(); it is printed
        // and the click has no other effect.
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    login();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        // SignUpActivity and FBLogin call data.equals, so "data" is never null.
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                signUpIntent.putExtra("data", getData());
                startActivity(signUpIntent);
                // The login screen closes, so leaving sign-up does not return here.
                finish();
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                facebookLogin();
            }
        });

        // Guests go on to the home screen. CLEAR_TOP with SINGLE_TOP reuses a home screen that is
        // already open instead of stacking a second one.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(LoginActivity.this, HomeActivity2.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                // Finishing keeps the login screen off the back stack behind home.
                finish();
            }
        });
    }

    /**
     * The "data" extra for SignUpActivity and FBLogin: "login" when this screen came from the
     * splash, so they open HomeActivity2 afterwards; "other" makes them just close.
     */
    private String getData() {
        if ("login".equals(stolActivity)) {
            return "login";
        }
        return "other";
    }

    /**
     * Both fields are checked before returning, so both errors show at once.
     */
    public boolean validate() {
        // Example: an empty email with a filled password sets the email error, clears the password
        // error and returns false. Emptiness is tested on the raw text, so a field holding only
        // spaces passes even though login() sends the trimmed value.
        boolean valid = true;
        String email = login_email.getText().toString();
        String password = login_password.getText().toString();

        if (email.isEmpty()) {
            login_email_input.setErrorEnabled(true);
            login_email_input.setError("Required field");
            valid = false;
        } else {
            // Disabling the error also removes a message left over from an earlier attempt.
            login_email_input.setErrorEnabled(false);
        }

        if (password.isEmpty()) {
            login_password_input.setErrorEnabled(true);
            login_password_input.setError("Required field");
            valid = false;
        } else {
            login_password_input.setErrorEnabled(false);
        }

        return valid;
    }

    public void login() throws NoSuchAlgorithmException {

        // Nothing is sent when validation fails; the field errors are the only feedback.
        if (validate()) {

            // Trimmed before hashing, as SignUpActivity does at registration.
            String sha25Password = CP_s_preferences.SHA256(login_password.getText().toString().trim());

            RequestParams rp = new RequestParams();
            // The email is trimmed before sending, just as the password is trimmed before hashing.
            rp.put("email", login_email.getText().toString().trim());
            rp.put("password", sha25Password);

            AsyncHttpClient client = new AsyncHttpClient();
            // The handler is created on the main thread, so its callbacks run there and can touch
            // the dialog and toasts directly.
            client.post(Urls.loginApi, rp, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setMessage("SignIn...");
                    // Not cancelable, so only a callback closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    Log.v("responce", new String(response));

                    try {
                        JSONObject jObj = new JSONObject(new String(response));

                        // A missing status makes getString throw, and the catch then just closes
                        // the dialog; any status other than "success" shows the server's message.
                        if (jObj.getString("status").equals("success")) {

                            // These are the two keys doLogout removes. Each write is committed at
                            // once, so email is already saved if reading username then throws.
                            CP_s_preferences.setString(getApplicationContext(), "email", jObj.getString("email"));
                            CP_s_preferences.setString(getApplicationContext(), "username", jObj.getString("username"));
                            progressDialog.dismiss();

                            // From the splash there is no screen underneath, so home is opened in
                            // a fresh task. Other callers re-read the stored login when they
                            // restart.
                            if ("login".equals(stolActivity)) {
                                Intent home = new Intent(LoginActivity.this, HomeActivity2.class);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(home);
                            }
                            // Every success finishes this screen, whether or not home was started.
                            finish();

                        } else {
                            progressDialog.dismiss();
                            // The failure text comes from the answer's message field; if that
                            // field is missing, the catch closes the dialog with no toast.
                            MsgUtils.showToast(LoginActivity.this, jObj.getString("message"), MsgUtils.ToastLength.SHORT);
                        }

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressDialog.dismiss();
                    // Network errors and non-2xx answers all end here with the same fixed message.
                    MsgUtils.showToast(LoginActivity.this, "Try Again later", MsgUtils.ToastLength.SHORT);
                }
            });
        }
    }

    private void showForgotPasswordDialog() {
        // The email field is built in code and is the dialog's only view.
        final EditText forgotEmail = new EditText(this);
        forgotEmail.setHint("Email");
        forgotEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Forgot Password");
        builder.setMessage("Enter your registered email");
        builder.setView(forgotEmail);
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The trimmed text is sent without validation, so even an empty email is posted
                // and the server's answer decides.
                forgotPassword(forgotEmail.getText().toString().trim());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void forgotPassword(String email) {
        RequestParams rp = new RequestParams();
        rp.put("email", email);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Urls.forgotPasswordApi, rp, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Please Wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The dialog is dismissed before parsing, so a malformed answer closes it without
                // any toast.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(new String(response));
                    // The message is shown whatever the status, as a long toast.
                    MsgUtils.showToast(LoginActivity.this, jObj.getString("message"), MsgUtils.ToastLength.LONG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressDialog.dismiss();
                MsgUtils.showToast(LoginActivity.this, "Try Again later", MsgUtils.ToastLength.SHORT);
            }
        });
    }

    /**
     * A Facebook id that the server knows signs in at once. An unknown id is registered through
     * socialLoginUrl when the profile has an email; without one, FBLogin asks for it.
     */
    private void facebookLogin() {
        // Profile fields arrive in onProfile and are captured as finals for the nested handler; an
        // error from the Facebook step only shows its message and sends nothing to the server.
        LoginManager.getInstance().logIn(this, new LoginManager.ProfileCallback() {
            @Override
            public void onProfile(final String socialId, final String firstname, final String lastname, final String gender, final String imageurl, final String email) {
                RequestParams rp = new RequestParams();
                // Only the social id is sent for the check; the other profile fields wait in the
                // captured finals for whichever branch follows.
                rp.put("socialId", socialId);

                AsyncHttpClient client = new AsyncHttpClient();
                // A known id signs in inside FacebookAnswer.onSuccess; notSignedIn below runs only
                // when the answer names no account or cannot be parsed.
                client.get(Urls.checkSocialIdforFB, rp, new FacebookAnswer() {
                    @Override
                    void notSignedIn() {
                        // With an empty email, FBLogin receives every profile field plus the data
                        // extra, and this screen closes; a non-empty email registers at once.
                        if (email.isEmpty()) {
                            Intent fbIntent = new Intent(LoginActivity.this, FBLogin.class);
                            fbIntent.putExtra("firstname", firstname);
                            fbIntent.putExtra("lastname", lastname);
                            fbIntent.putExtra("gender", gender);
                            fbIntent.putExtra("imageurl", imageurl);
                            fbIntent.putExtra("socialId", socialId);
                            fbIntent.putExtra("data", getData());
                            startActivity(fbIntent);
                            finish();
                        } else {
                            facebookRegister(email, firstname, lastname, gender, imageurl, socialId);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                MsgUtils.showToast(LoginActivity.this, message, MsgUtils.ToastLength.SHORT);
            }
        });
    }

    /**
     * Registers an unknown Facebook id with the profile's email, sending the fields FBLogin sends.
     */
    private void facebookRegister(String email, String firstname, String lastname, String gender, String imageurl, String socialId) {
        RequestParams obj = new RequestParams();
        obj.put("email", email);
        obj.put("firstname", firstname);
        obj.put("lastname", lastname);
        obj.put("gender", gender);
        obj.put("imageurl", imageurl);
        obj.put("socialId", socialId);
        obj.put("socialLoginType", "fblogin");
        obj.put("device", "Android");
        // fcmid carries the device token stored by SharedPrefManager, sent along with the Android
        // device type.
        obj.put("fcmid", SharedPrefManager.getInstance(this).getDeviceToken());

        AsyncHttpClient client = new AsyncHttpClient();
        // Uses the same handler as the id check: "success" or "already Inserted" signs in, and any
        // other answer ends the Facebook session and reports the email as invalid.
        client.post(Urls.socialLoginUrl, obj, new FacebookAnswer() {
            @Override
            void notSignedIn() {
                LoginManager.getInstance().logOut();
                MsgUtils.showToast(LoginActivity.this, "Invalid Email", MsgUtils.ToastLength.SHORT);
            }
        });
    }

    /**
     * The answer to either Facebook request. An answer that names an account signs in with it, as
     * FBLogin does: "success" is a new account and sets the cashback popup, "already Inserted" a
     * known one. Any other answer leads to notSignedIn().
     */
    private abstract class FacebookAnswer extends AsyncHttpResponseHandler {

        /**
         * Runs on the main thread after the dialog has closed, for a status that signs no one in
         * or an answer that fails to parse.
         */
        abstract void notSignedIn();

        @Override
        public void onStart() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("SignIn...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            progressDialog.dismiss();
            try {
                JSONObject jObj = new JSONObject(new String(response));
                String status = jObj.getString("status");
                // Statuses are compared case-sensitively. Example: "already Inserted" stores the
                // user and sets cbPopUp false; "success" sets it true; any other status, such as
                // "error", falls through to notSignedIn.
                if (status.equals("success") || status.equals("already Inserted")) {
                    // Here the user fields come from the nested user object, not from the top
                    // level as they do in login().
                    JSONObject user_object = jObj.getJSONObject("user");
                    CP_s_preferences.setString(getApplicationContext(), "username", user_object.getString("username"));
                    CP_s_preferences.setString(getApplicationContext(), "email", user_object.getString("email"));
                    Urls.cbPopUp = status.equals("success");
                    // The Facebook session is closed once the app's own session is stored.
                    LoginManager.getInstance().logOut();
                    if ("login".equals(stolActivity)) {
                        Intent home = new Intent(LoginActivity.this, HomeActivity2.class);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(home);
                    }
                    finish();
                    // Returning here keeps notSignedIn from also running after a successful
                    // sign-in.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a status that signs no one in or after any JSONException, including a
            // missing user object in an answer whose status would sign in.
            notSignedIn();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            progressDialog.dismiss();
            // On a network or server failure, the Facebook session is closed and a fixed message
            // is shown; notSignedIn is not called.
            LoginManager.getInstance().logOut();
            MsgUtils.showToast(LoginActivity.this, "Try Again later", MsgUtils.ToastLength.SHORT);
        }
    }
}
