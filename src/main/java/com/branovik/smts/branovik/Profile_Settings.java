/*
 * Loads and edits the user's profile, keyed by the email stored in CP_s_preferences. onCreate
 * binds the views and calls profileData, which GETs profileUrl and fills the fields. It then sets
 * up the buttons. add_address shows or hides the address section. update_profile sends every
 * editable field in a GET to update_profileUrl and, on "success", fills the fields again from the
 * returned "data" object. Both requests share the dialog field: each onStart creates and shows a
 * new progress dialog that cannot be cancelled, and each completion path dismisses it.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Settings extends AppCompatActivity
{
    Toolbar toolbar;
    Button add_address,update_profile;
    EditText firstName,lastName,email_id,mobileNumber,address1,address2,city,state,zipcode;
    LinearLayout address_layout;
    /**
     * Holds the progress dialog of the latest request. Each onStart replaces it, and every
     * success, parse-error and failure path calls dismiss on it.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        email_id = (EditText) findViewById(R.id.email);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        add_address = (Button) findViewById(R.id.add_address);
        update_profile = (Button) findViewById(R.id.update_profile);
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        address1 = (EditText) findViewById(R.id.address1);
        address2 = (EditText) findViewById(R.id.address2);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        zipcode = (EditText) findViewById(R.id.zipcode);

        // The request is asynchronous, so the button listeners below are set before any profile
        // data arrives.
        profileData();

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               // A GONE section becomes VISIBLE. Any other state, including INVISIBLE, becomes
               // GONE.
               if(address_layout.getVisibility()==View.GONE)
               {
                   address_layout.setVisibility(View.VISIBLE);
               }
                else
               {
                   address_layout.setVisibility(View.GONE);
               }
            }
        });

        update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RequestParams params = new RequestParams();
                // The key is the stored email, not the email field's text, so editing that field
                // does not change which profile is updated.
                params.put("email_id", CP_s_preferences.getString(Profile_Settings.this,"email"));
                params.put("username",firstName.getText().toString());
                params.put("lastname",lastName.getText().toString());
                params.put("phone", mobileNumber.getText().toString());
                params.put("address1", address1.getText().toString());
                params.put("address2", address2.getText().toString());
                params.put("state", state.getText().toString());
                params.put("city", city.getText().toString());
                params.put("zipcode", zipcode.getText().toString());
                AsyncHttpClient client = new AsyncHttpClient();
                // A GET request, so every field value goes in the query string.
                client.get(Urls.update_profileUrl, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        dialog = new ProgressDialog(Profile_Settings.this);
                        dialog.setMessage("Updating Profile...");
                        // Cannot be cancelled, so the user cannot dismiss it while the request is
                        // in flight.
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject statusObj = new JSONObject(new String(responseBody));

                            // A missing "status" key throws. The catch then dismisses the dialog
                            // and shows no toast.
                            if(statusObj.getString("status").equals("success"))
                            {

                                // The server returns the saved profile, and these calls overwrite
                                // what the user typed with that copy.
                                JSONObject dataObj = statusObj.getJSONObject("data");
                                firstName.setText(dataObj.getString("username"));

                                lastName.setText(dataObj.getString("lastname"));

                                mobileNumber.setText(dataObj.getString("phone"));

                                address1.setText(dataObj.getString("address1"));

                                address2.setText(dataObj.getString("address2"));

                                state.setText(dataObj.getString("state"));

                                city.setText(dataObj.getString("city"));

                                zipcode.setText(dataObj.getString("zipcode"));

                                MsgUtils.showToast(Profile_Settings.this, "Profile Updated Successfull", MsgUtils.ToastLength.SHORT);
                            }
                            else
                            {
                                MsgUtils.showToast(Profile_Settings.this, "Failed To Update Profile", MsgUtils.ToastLength.SHORT);
                            }

                            // Reached after either branch, so the dialog closes after both success
                            // and rejection.
                            dialog.dismiss();

                        } catch (JSONException e) {
                            // On a parse error the dialog closes with no message.
                            dialog.dismiss();
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        dialog.dismiss();
                        MsgUtils.showToast(Profile_Settings.this, "Failed To Update Profile", MsgUtils.ToastLength.SHORT);
                    }
                });
            }
        });
    }

    private void profileData()
    {
        RequestParams params = new RequestParams();
        // The request is keyed only by the stored email.
        params.put("email_id", CP_s_preferences.getString(Profile_Settings.this,"email"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Urls.profileUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                dialog = new ProgressDialog(Profile_Settings.this);
                dialog.setMessage("Getting Profile Data...");
                dialog.setCancelable(false);
                dialog.show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject profileObj = new JSONObject(new String(responseBody));
                    // username and email are shown as they are, without the check the other fields
                    // get.
                    firstName.setText(profileObj.getString("username"));

                    email_id.setText(profileObj.getString("email"));

                    // org.json's getString returns the text "null" for a JSON null. Comparing
                    // against it leaves a field empty when the server sent null.
                    if(!profileObj.getString("lastname").equals("null")) {
                        lastName.setText(profileObj.getString("lastname"));
                    }
                    if(!profileObj.getString("phone").equals("null")) {
                        mobileNumber.setText(profileObj.getString("phone"));
                    }
                    if(!profileObj.getString("address1").equals("null")) {
                        address1.setText(profileObj.getString("address1"));
                    }
                    if(!profileObj.getString("address2").equals("null")) {
                        address2.setText(profileObj.getString("address2"));
                    }

                    if(!profileObj.getString("city").equals("null")) {
                        city.setText(profileObj.getString("city"));
                    }
                    if(!profileObj.getString("state").equals("null")) {
                        state.setText(profileObj.getString("state"));
                    }

                    if(!profileObj.getString("zipcode").equals("null")) {
                        zipcode.setText(profileObj.getString("zipcode"));
                    }

                    // Reached only if every key is present. A missing key throws partway through.
                    // For example, with no "city", first name, email, last name, phone, address1
                    // and address2 are already filled, but city, state and zipcode stay empty.
                    dialog.dismiss();

                } catch (JSONException e) {
                    dialog.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // On failure the dialog closes with no message, and the fields stay as they were.
                dialog.dismiss();

            }
        });
    }
}
