/*
 * Registers a new account from a form with name, e-mail, password and gender, then closes. The
 * e-mail field suggests addresses taken from the device's accounts. A tap on sign up runs
 * validate, which flags every bad field at once. Only when all fields pass does it post the
 * trimmed fields, a hashed password, the device token and fixed action and device values. On a
 * success status the returned username and e-mail are stored and Urls.cbPopUp is set; failures
 * clear that flag.
 */
package com.branovik.smts.branovik;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity{

    TextView login;
    AutoCompleteTextView signup_email;
    EditText signup_name,signup_password;
    TextInputLayout signup_email_input,signup_password_input,signup_name_input;
    Button signUp;
    RadioGroup signup_gender;
    RadioButton signup_male,signup_female;
    /**
     * Stays empty until a radio button is chosen; validate treats empty as no selection.
     */
    String gender="";
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
    ProgressDialog progressDialog;

    /**
     * The caller's data extra; the value login makes a successful sign-up also open the home
     * screen.
     */
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        login = (TextView) findViewById(R.id.login_button);

        signup_email = (AutoCompleteTextView) findViewById(R.id.signup_email);
        signup_name = (EditText) findViewById(R.id.signup_name);
        signup_password = (EditText) findViewById(R.id.signup_password);

        signup_gender = (RadioGroup) findViewById(R.id.signup_gender);
        signup_male = (RadioButton) findViewById(R.id.signup_male);
        signup_female = (RadioButton) findViewById(R.id.signup_female);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        signup_email_input = (TextInputLayout) findViewById(R.id.signup_email_input);
        signup_name_input = (TextInputLayout) findViewById(R.id.signup_name_input);
        signup_password_input = (TextInputLayout) findViewById(R.id.signup_password_input);

        signUp = (Button) findViewById(R.id.signup);

        addAdapterToViews();


        data = getIntent().getStringExtra("data");

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent loginIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                loginIntent.putExtra("stolActivity","login");
                // NEW_TASK together with CLEAR_TASK clears the existing task so the login screen
                // starts a fresh one, and this activity finishes as well.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish();
            }
        });

        signup_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the male button is checked explicitly; any other checked change, including
                // choosing the female button, sets f.
                if(signup_male.isChecked()){
                    gender="m";
                }else{
                    gender="f";
                }
            }
        });



        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If hashing is unavailable, SHA256 throws before the request is built, so the tap
                // only logs the error.
                try {
                    signup();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Offers the device's e-mail accounts as suggestions for the e-mail field
    private void addAdapterToViews(){
        // getAccounts can return accounts of any type, so a name is kept only if it looks like an
        // e-mail address.
        final AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccounts();


        // The set drops duplicate names shared by several accounts; suggestion order is not
        // preserved.
        Set<String> emailSet = new HashSet<String>();
        for (Account a: accounts) {
            if (EMAIL_PATTERN.matcher(a.name).matches()){
                emailSet.add(a.name);
            }
        }
        ArrayAdapter arrayAdapter =new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,new ArrayList<String>(emailSet));
        signup_email.setAdapter(arrayAdapter);
    }

    /**
     * Checks every field without stopping at the first failure, so all errors show together, and
     * clears a field's error once it passes. Inputs are checked before trimming.
     */
    public boolean validate() {
        boolean valid = true;
        String name = signup_name.getText().toString();
        String email = signup_email.getText().toString();
        String password = signup_password.getText().toString();

        if (name.isEmpty() ) {
            signup_name_input.setErrorEnabled(true);
            signup_name_input.setError("Required field");
            valid = false;
        } else {
            signup_name_input.setErrorEnabled(false);
        }

        // An empty address and a malformed one get the same Required field message.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            signup_email_input.setErrorEnabled(true);
            signup_email_input.setError("Required field");
            valid = false;
        } else {
            signup_email_input.setErrorEnabled(false);
        }

        if (password.isEmpty()) {
            signup_password_input.setErrorEnabled(true);
            signup_password_input.setError("Required field");
            valid = false;
        } else {
            signup_password_input.setErrorEnabled(false);
        }

        // Gender has no input layout to carry an error, so a toast is shown instead.
        if(gender.isEmpty()){
            MsgUtils.showToast(SignUpActivity.this, "Please Select Gender", MsgUtils.ToastLength.SHORT);
            valid = false;
        }

        return valid;
    }


    public void signup() throws NoSuchAlgorithmException {


        if(validate()){

            // The trimmed password is passed through CP_s_preferences.SHA256, and only that result
            // is sent.
            String sha25Password = CP_s_preferences.SHA256(signup_password.getText().toString().trim());

            RequestParams rp = new RequestParams();
            rp.put("action","add");
            rp.put("username",signup_name.getText().toString().trim());
            rp.put("email",signup_email.getText().toString().trim());
            rp.put("password",sha25Password);
            rp.put("gender",gender);
            rp.put("device","Android");
            // The device token from SharedPrefManager is sent as fcmid.
            rp.put("fcmid", SharedPrefManager.getInstance(SignUpActivity.this).getDeviceToken());


            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Urls.registerApi, rp, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // A new dialog that cannot be cancelled is created for each request, so it
                    // blocks further taps until a callback dismisses it.
                    progressDialog = new ProgressDialog(SignUpActivity.this);
                    progressDialog.setMessage("SignUp...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    Log.v("responce", new String(response));

                    try {

                        JSONObject jObj = new JSONObject(new String(response));

                        // Only a status of exactly success counts. Any other value shows
                        // Registration Failed, while a body that is not JSON or lacks a key only
                        // logs the error.
                        if(jObj.getString("status").equals("success")){

                            JSONObject user = jObj.getJSONObject("user");

                            // Storing the e-mail makes screens that test the stored e-mail, such
                            // as the product detail page, treat the user as logged in.
                            CP_s_preferences.setString(getApplicationContext(),"username", user.getString("username"));
                            CP_s_preferences.setString(getApplicationContext(),"email", user.getString("email"));
                            Urls.cbPopUp = true;

                            // Both branches show a toast and finish; the login case also opens the
                            // home screen first.
                            if(data.equals("login")){
                                Intent back = new Intent(SignUpActivity.this, HomeActivity2.class);
                                startActivity(back);
                                MsgUtils.showToast(SignUpActivity.this, "Please Login with New Credintials".trim(), MsgUtils.ToastLength.SHORT);
                                finish();
                            }else{
                                MsgUtils.showToast(SignUpActivity.this, "Please Login with New Credintials".trim(), MsgUtils.ToastLength.SHORT);
                                finish();
                            }

                            progressDialog.dismiss();

                        }else{
                            progressDialog.dismiss();
                            Urls.cbPopUp = false;
                            MsgUtils.showToast(SignUpActivity.this, "Registration Failed!", MsgUtils.ToastLength.SHORT);
                        }

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        Urls.cbPopUp = false;
                        e.printStackTrace();

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Urls.cbPopUp = false;
                    progressDialog.dismiss();
                    MsgUtils.showToast(SignUpActivity.this, "Try Again later", MsgUtils.ToastLength.SHORT);
                }

            });
        }

    }

}
