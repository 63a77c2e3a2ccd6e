/*
 * Completes a Facebook sign-in by asking the user for an email and registering the Facebook
 * profile with the server. The other profile fields and a "data" flag come in as intent extras,
 * and a non-empty email is sent with them and the device token from SharedPrefManager. A "success"
 * or "already Inserted" status saves the returned username and email to preferences, sets the
 * shared Urls.cbPopUp flag, and goes to the home screen when the flag is "login". Every response
 * branch, including parse errors and failures, also logs out of the Facebook session. Back asks
 * for confirmation before leaving.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.Urls;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLogin extends AppCompatActivity {

    AutoCompleteTextView enterEmail;
    Toolbar toolbar;
    Button submit;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_enter_popup);
        enterEmail = (AutoCompleteTextView) findViewById(R.id.email);
        submit = (Button) findViewById(R.id.submit);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the email is otherwise sent as typed.
                if (enterEmail.getText().toString().isEmpty()) {
                    MsgUtils.showToast(FBLogin.this, "Please Enter EmailId", MsgUtils.ToastLength.SHORT);
                } else {
                    // The other values are read from the launching intent's extras at click time.
                    fbLogin(
                            enterEmail.getText().toString(),
                            getIntent().getStringExtra("firstname"),
                            getIntent().getStringExtra("lastname"),
                            getIntent().getStringExtra("gender"),
                            getIntent().getStringExtra("imageurl"),
                            getIntent().getStringExtra("socialId"),
                            getIntent().getStringExtra("data")
                    );
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog; back never closes this
        // screen directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Do You Want to Exit From Registration Process");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Leaving through "Yes" also logs out of Facebook, so that session does not remain
                // after the registration is abandoned.
                finish();
                LoginManager.getInstance().logOut();

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }
    private void fbLogin(final String email, final String firstname, final String lastname, final String gender, final String imageUrl, final String socialId, final String data) {
        RequestParams obj = new RequestParams();
        obj.put("email", email);
        obj.put("firstname", firstname);
        obj.put("lastname", lastname);
        obj.put("gender", gender);
        obj.put("imageurl", imageUrl);
        obj.put("socialId", socialId);
        obj.put("socialLoginType", "fblogin");
        obj.put("device", "Android");
        // The device token held by SharedPrefManager is sent as fcmid with each attempt.
        obj.put("fcmid", SharedPrefManager.getInstance(this).getDeviceToken());

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.checkForFBUrl, obj, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(FBLogin.this);
                progressDialog.setMessage("SignIn...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Statuses are compared as exact text; the two accepted ones differ only in
                    // what they write to Urls.cbPopUp: true for "success", false for "already
                    // Inserted".
                    if (jsonObject.getString("status").equals("success")) {
                        JSONObject user_object = jsonObject.getJSONObject("user");
                        CP_s_preferences.setString(FBLogin.this.getApplicationContext(), "username", user_object.getString("username"));
                        CP_s_preferences.setString(FBLogin.this.getApplicationContext(), "email", user_object.getString("email"));
                        Urls.cbPopUp=true;
                        LoginManager.getInstance().logOut();
                        // With data "login", home starts with NEW_TASK and CLEAR_TASK, which
                        // empties the task so back cannot return here. With any other value this
                        // screen only finishes, returning to whatever opened it.
                        if(data.equals("login")){
                            Intent in = new Intent(FBLogin.this, HomeActivity2.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            FBLogin.this.startActivity(in);
                        }
                        FBLogin.this.finish();
                        progressDialog.dismiss();
                    } else if (jsonObject.getString("status").equals("already Inserted")) {
                        JSONObject user_object = jsonObject.getJSONObject("user");
                        CP_s_preferences.setString(FBLogin.this.getApplicationContext(), "username", user_object.getString("username"));
                        CP_s_preferences.setString(FBLogin.this.getApplicationContext(), "email", user_object.getString("email"));
                        Urls.cbPopUp=false;
                        LoginManager.getInstance().logOut();
                        if(data.equals("login")){
                            Intent in = new Intent(FBLogin.this, HomeActivity2.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            FBLogin.this.startActivity(in);
                        }
                        FBLogin.this.finish();
                        progressDialog.dismiss();
                    }
                    else {
                        // Any other status keeps this screen open so the user can change the email
                        // and submit again.
                        progressDialog.dismiss();
                        Urls.cbPopUp=false;
                        LoginManager.getInstance().logOut();
                        MsgUtils.showToast(FBLogin.this, "Invalid Email", MsgUtils.ToastLength.SHORT);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is handled like a rejected one, but without
                    // the toast.
                    progressDialog.dismiss();
                    Urls.cbPopUp=false;
                    LoginManager.getInstance().logOut();
                    e.printStackTrace();
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                // Network errors and non-2xx statuses also reset the flag and log out, while the
                // screen stays open for another try.
                Urls.cbPopUp=false;
                LoginManager.getInstance().logOut();
                MsgUtils.showToast(FBLogin.this, "Try Again later", MsgUtils.ToastLength.SHORT);

            }
        });
    }
}
