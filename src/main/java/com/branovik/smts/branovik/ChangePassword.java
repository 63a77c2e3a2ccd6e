/*
 * Lets a signed-in user replace their password. onCreate wires the toolbar back arrow and the
 * button. The button runs validate() on the three fields and, if it passes, calls changePassword
 * with the email stored under "email" in CP_s_preferences. changePassword checks that the new and
 * confirm fields match, POSTs the email plus the old and confirmed passwords run through
 * CP_s_preferences.SHA256 to Urls.changePasswordUrl, and reports the outcome by toast. Both
 * methods use the views found in onCreate, so onCreate must run first.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {
    Button changePasswordbtn;
    /**
     * Wrappers that show each field's error text; validate() sets or clears them on every run.
     */
    TextInputLayout oldPassword_input,newPassword_input,conformPassword_input;
    EditText oldPwd,newPwd,conformPwd;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        toolbar=(Toolbar)findViewById(R.id.toolbar) ;
        oldPwd=(EditText)findViewById(R.id.oldPassword);
        newPwd=(EditText)findViewById(R.id.newPassword);
        conformPwd=(EditText)findViewById(R.id.conformPassword);
        changePasswordbtn=(Button)findViewById(R.id.changePasswordbtn);
        oldPassword_input=(TextInputLayout)findViewById(R.id.oldPassword_input);
        newPassword_input=(TextInputLayout)findViewById(R.id.newPassword_input);
        conformPassword_input=(TextInputLayout)findViewById(R.id.conformPassword_input);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        changePasswordbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate() checks only that each field is present and the right length; whether
                // new and confirm match is checked later, inside changePassword.
                if(validate()){
                    try {
                        changePassword(CP_s_preferences.getString(ChangePassword.this,"email"),""+oldPwd.getText().toString(),""+newPwd.getText().toString(),""+conformPwd.getText().toString());
                    } catch (NoSuchAlgorithmException e) {
                        // A thrown NoSuchAlgorithmException is only logged, so the user sees no
                        // toast and no request is sent.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs all three checks without stopping early, so every field's error is shown or cleared in
     * one pass; it returns false if any check fails.
     */
    public boolean validate() {
        boolean valid = true;
        String _oldPassword = oldPwd.getText().toString();
        String _newpassword = newPwd.getText().toString();
        String _conformPassword = conformPwd.getText().toString();
        if (_oldPassword.isEmpty() ) {
            oldPassword_input.setError("Required Field");
            valid = false;
        } else {
            oldPassword_input.setError(null);
        }
        // Length must be 4 to 10 inclusive: "abc" (3) fails, "abcd" (4) and "abcdefghij" (10)
        // pass, and 11 characters fail. The isEmpty test is already covered by the lower bound,
        // and only length is tested here, not which characters are used.
        if (_newpassword.isEmpty() || _newpassword.length() < 4 || _newpassword.length() > 10) {
            newPassword_input.setError(
                    "between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            newPassword_input.setError(null);
        }
        // Same 4 to 10 bound for the confirm field; equality with the new password is left to
        // changePassword.
        if (_conformPassword.isEmpty() || _conformPassword.length() < 4 || _conformPassword.length() > 10) {
            conformPassword_input.setError(
                    "between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            conformPassword_input.setError(null);
        }
        return valid;
    }

    /**
     * Compares the new and confirm fields as read again from the views, so on a match cP and nP
     * hold the same text and cP is the value sent as the new password.
     */
    public void changePassword(String emailId,String oP, String nP, String cP) throws NoSuchAlgorithmException {
        String _newpassword = newPwd.getText().toString();
        String _conformPassword = conformPwd.getText().toString();
        if(_newpassword.equals(_conformPassword)){
            RequestParams params=new RequestParams();
            params.put("email_id",""+emailId);
            // Both passwords are trimmed before hashing, so leading or trailing spaces are not
            // part of what is sent, though validate() counted them toward the length.
            params.put("newpassword",""+ CP_s_preferences.SHA256(cP.trim()));
            params.put("oldpassword",""+ CP_s_preferences.SHA256(oP.trim()));
            AsyncHttpClient client=new AsyncHttpClient();
            client.post(Urls.changePasswordUrl,params,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // A reply without a "status" key, or one that is not JSON, throws here and
                        // falls into the catch, which shows the "Invalid Password" toast.
                        String msg = jsonObject.getString("status");
                        // Any status other than "success" is reported as a wrong old password; on
                        // success all three fields are cleared.
                        if(msg.equals("success"))
                        {
                            newPwd.setText("");
                            conformPwd.setText("");
                            oldPwd.setText("");
                            MsgUtils.showToast(ChangePassword.this,"Password Updated Successfull", MsgUtils.ToastLength.SHORT);
                        }
                        else{
                            MsgUtils.showToast(ChangePassword.this,"Wrong Old Password Entered", MsgUtils.ToastLength.SHORT);
                        }
                    }
                    catch(Exception e)
                    {
                        MsgUtils.showToast(ChangePassword.this,"Invalid  Password", MsgUtils.ToastLength.SHORT);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx replies end here, and the fields keep what was
                    // typed.
                    MsgUtils.showToast(ChangePassword.this,"Please Try Again later", MsgUtils.ToastLength.SHORT);
                }
            });

        } else {
            MsgUtils.showToast(this,"Password Not Matching", MsgUtils.ToastLength.SHORT);
        }
    }
}
