/*
 * Contact form screen that sends a name, email, phone number and description to the server. When
 * the stored "email" preference is non-empty, the email field starts filled with it. Submit checks
 * the four fields in order and sends the request only when none is empty. contactUs issues an
 * asynchronous GET to Urls.contactUsUrl. Its handler shows a blocking progress dialog on start and
 * dismisses it on both success and failure. A reply is treated as success only when its body
 * contains the text "success".
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ContactUs extends AppCompatActivity {
    EditText name,emailId,mobileNumber,description;
    Toolbar toolbar;
    Button submit;
    ProgressDialog dialog;
    TextInputLayout signup_name_input, email_input,mobileNumber_input;
    /**
     * Set in onCreate when a stored email exists; its only use is to prefill the email field.
     */
    Boolean user=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);

        if(CP_s_preferences.getString(this,"email").length()>0){
            user=true;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        name=(EditText)findViewById(R.id.name);
        emailId=(EditText)findViewById(R.id.email);
        mobileNumber=(EditText)findViewById(R.id.mobileNumber);
        description=(EditText)findViewById(R.id.description);
        signup_name_input = (TextInputLayout) findViewById(R.id.signup_name_input);
        email_input = (TextInputLayout) findViewById(R.id.email_input);
        mobileNumber_input=(TextInputLayout)findViewById(R.id.mobileNumber_input);
        submit=(Button)findViewById(R.id.submit);

        if(user){
            emailId.setText(CP_s_preferences.getString(ContactUs.this,"email"));
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks stop at the first empty field, so with both name and email empty only the
                // name layout gets an error and no request is sent until every field has text.
                if(name.getText().toString().isEmpty()){
                    signup_name_input.setError("Required Field");
                }else if(emailId.getText().toString().isEmpty()){
                    email_input.setError("Required Field");
                }else if(mobileNumber.getText().toString().isEmpty()){
                    mobileNumber_input.setError("Required Field");
                }else if(description.getText().toString().isEmpty()){
                    // The description has no TextInputLayout of its own here, so the error is set
                    // directly on the EditText.
                    description.setError("Required Field");
                }else{
                    contactUs();
                }
            }
        });
    }

    /**
     * Sends the current text of all four fields as query parameters of a GET request, so the
     * values go out in the URL rather than in a request body.
     */
    private void contactUs() {
        RequestParams params = new RequestParams();
        params.put("name", name.getText().toString());
        params.put("email", emailId.getText().toString());
        params.put("phone", mobileNumber.getText().toString());
        params.put("description",description.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.contactUsUrl,params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

                // The dialog is created here and stored in the shared field, so the dismiss calls
                // in onSuccess and onFailure depend on onStart having run first for this request.
                dialog = new ProgressDialog(ContactUs.this);
                dialog.setMessage("Submitting Request...");
                // Not cancellable, so the user cannot leave or resubmit until the response handler
                // dismisses it.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);

                // A plain substring test on the raw body, with no JSON parsing; any body that
                // includes "success" anywhere counts.
                if(response.contains("success")){
                    // Fields are cleared only on success, so after a failed reply the user's text
                    // stays in place for another try.
                    name.setText("");
                    emailId.setText("");
                    mobileNumber.setText("");
                    description.setText("");

                    AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this);
                    builder.setMessage("Thanks For Reaching Us We Will Contact You Soon")
                            .setCancelable(true)

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                    dialog.cancel();
                                }
                            });
                    // Create the AlertDialog object and show it
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    MsgUtils.showToast(ContactUs.this, "Something went Wrong", MsgUtils.ToastLength.SHORT);
                }

                // Dismissed after either branch, so the progress dialog closes whether or not the
                // reply counted as success.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Network errors and non-success HTTP statuses show the same message as an
                // unrecognised reply.
                MsgUtils.showToast(ContactUs.this, "Something went Wrong", MsgUtils.ToastLength.SHORT);
                dialog.dismiss();
            }
        });

    }
}
