/*
 * Collects a delivery address for a gift redemption and submits it. On create it reads the product
 * extras, then asks the server whether the email stored in CP_s_preferences already has an
 * address. The answer reveals one of two forms: a saved-address form (fields without a suffix) or
 * a new-address form (fields suffixed 2). Save validates whichever form is visible and sends its
 * fields with the product extras to the redeem URL; a "success" reply opens RedeemOrderSummary.
 * The first check box fills the saved-address form from the profile endpoint, and the second sets
 * the action sent with a new address.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeliveryAddress extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * noAddresslayout holds the new-address form, shown when the server reports "UnAvailable".
     * addresslayout holds the other form. Both start hidden.
     */
    LinearLayout noAddresslayout, addresslayout;
    Button saveAddress;
    /**
     * Fields suffixed 2 belong to noAddresslayout and are checked by validate2.
     */
    EditText name2, mobileNumber2, address12, address22, city2, state2, zipcode2;
    /**
     * Fields without a suffix belong to addresslayout and are checked by validate1 and filled by
     * profileData.
     */
    EditText name, mobileNumber, address1, address2, city, state, zipcode;
    TextInputLayout name_input2, mobile_number_input2, address1_name_input2, address2_name_input2, city_name_input2, state_input2, zipcode_input2;
    TextInputLayout name_input, mobile_number_input, address1_name_input, address2_name_input, city_name_input, state_input, zipcode_input;
    CheckBox checkBox, checkBox2;
    /**
     * Shared by the save requests and profileData. Each request's onStart puts a new dialog here,
     * and its callbacks dismiss whatever the field then holds.
     */
    ProgressDialog progressDialog;
    /**
     * Overwritten in onCreate by the launching intent's extras and forwarded unchanged with every
     * save request.
     */
    String product_title = "", crush_credit = "", p_id = "";
    ProgressBar emptyView;
    /**
     * Mirrors checkBox2. It is read only when the new-address form is saved.
     */
    Boolean checked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresslayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        noAddresslayout = (LinearLayout) findViewById(R.id.noAddress);
        addresslayout = (LinearLayout) findViewById(R.id.addresslayout);
        saveAddress = (Button) findViewById(R.id.saveAddress);
        emptyView = (ProgressBar) findViewById(R.id.emptyView);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        // Both forms stay hidden until checkAddress answers, so a save tap in that window matches
        // neither visibility check and does nothing.
        noAddresslayout.setVisibility(View.GONE);
        addresslayout.setVisibility(View.GONE);
        // Use the platform's holo check box drawable
        int resID = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        checkBox.setButtonDrawable(resID);
        checkBox2.setButtonDrawable(resID);

        name = (EditText) findViewById(R.id.name);
        name2 = (EditText) findViewById(R.id.name2);
        mobileNumber = (EditText) findViewById(R.id.mobileNumber);
        mobileNumber2 = (EditText) findViewById(R.id.mobileNumber2);
        address1 = (EditText) findViewById(R.id.address1);
        address12 = (EditText) findViewById(R.id.address12);
        address2 = (EditText) findViewById(R.id.address2);
        address22 = (EditText) findViewById(R.id.address22);
        city = (EditText) findViewById(R.id.city);
        city2 = (EditText) findViewById(R.id.city2);
        state = (EditText) findViewById(R.id.state);
        state2 = (EditText) findViewById(R.id.state2);
        zipcode = (EditText) findViewById(R.id.zipcode);
        zipcode2 = (EditText) findViewById(R.id.zipcode2);

        name_input = (TextInputLayout) findViewById(R.id.name_input);
        name_input2 = (TextInputLayout) findViewById(R.id.name_input2);
        mobile_number_input = (TextInputLayout) findViewById(R.id.mobile_number_input);
        mobile_number_input2 = (TextInputLayout) findViewById(R.id.mobile_number_input2);
        address1_name_input = (TextInputLayout) findViewById(R.id.address1_name_input);
        address1_name_input2 = (TextInputLayout) findViewById(R.id.address1_name_input2);
        address2_name_input = (TextInputLayout) findViewById(R.id.address2_name_input);
        address2_name_input2 = (TextInputLayout) findViewById(R.id.address2_name_input2);
        city_name_input = (TextInputLayout) findViewById(R.id.city_name_input);
        city_name_input2 = (TextInputLayout) findViewById(R.id.city_name_input2);
        state_input = (TextInputLayout) findViewById(R.id.state_input);
        state_input2 = (TextInputLayout) findViewById(R.id.state_input2);
        zipcode_input = (TextInputLayout) findViewById(R.id.zipcode_input);
        zipcode_input2 = (TextInputLayout) findViewById(R.id.zipcode_input2);

        // getStringExtra gives null for a missing extra, which replaces the "" defaults.
        product_title = getIntent().getStringExtra("product_title");
        crush_credit = getIntent().getStringExtra("crush_credit");
        p_id = getIntent().getStringExtra("p_id");

        // Returns at once. The form is chosen later in the response callback.
        checkAddress();

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fetches the profile and overwrites the saved-address fields;
                // re-checking fetches again and discards edits. Unchecking clears only the address
                // fields and keeps name and mobile.
                if (isChecked) {
                    profileData();
                } else {
                    address1.setText("");
                    address2.setText("");
                    city.setText("");
                    state.setText("");
                    zipcode.setText("");
                }
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two blocks are not exclusive in code. A successful checkAddress makes
                // exactly one layout visible, though, so at most one request goes out per tap.
                if (noAddresslayout.getVisibility() == View.VISIBLE) {
                    if (validate2()) {
                        RequestParams requestParams = new RequestParams();
                        // Sends "checked" or "unchecked" depending on checkBox2 at the moment of
                        // saving.
                        if (checked) {
                            requestParams.put("action", "checked");
                        } else {
                            requestParams.put("action", "unchecked");
                        }
                        // The same stored email identifies the user in checkAddress and
                        // profileData.
                        requestParams.put("email", CP_s_preferences.getString(AddDeliveryAddress.this, "email"));
                        requestParams.put("firstname", name2.getText().toString());
                        requestParams.put("mobile", mobileNumber2.getText().toString());
                        requestParams.put("address1", address12.getText().toString());
                        requestParams.put("address2", address22.getText().toString());
                        requestParams.put("state", state2.getText().toString());
                        requestParams.put("city", city2.getText().toString());
                        requestParams.put("zipcode", zipcode2.getText().toString());
                        requestParams.put("product_title", product_title);
                        requestParams.put("crush_credit", crush_credit);
                        requestParams.put("p_id", p_id);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        // Sent as a GET, so all parameters travel in the query string.
                        asyncHttpClient.get(Urls.reedemGiftAddressUrl, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                // The dialog cannot be cancelled, which keeps the user from
                                // tapping save again while the request is pending.
                                progressDialog = new ProgressDialog(AddDeliveryAddress.this);
                                progressDialog.setMessage("Submitting Request...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    // The body must be a JSON object with a "status" key. Any
                                    // status other than "success" shows a retry toast. A missing
                                    // key or a body that is not JSON throws JSONException, which
                                    // dismisses the dialog and shows the same toast.
                                    JSONObject jsonObject = new JSONObject(new String(bytes));
                                    if (jsonObject.getString("status").equals("success")) {
                                        Intent intent = new Intent(AddDeliveryAddress.this, RedeemOrderSummary.class);
                                        // This activity is not finished, so back from the summary
                                        // returns to the filled form.
                                        startActivity(intent);
                                    } else {
                                        MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    }
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                progressDialog.dismiss();
                                MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                            }
                        });
                    }
                }
                if (addresslayout.getVisibility() == View.VISIBLE) {
                    if (validate1()) {
                        RequestParams requestParams = new RequestParams();
                        // The saved-address form always sends "unchecked", regardless of
                        // checkBox2.
                        requestParams.put("action", "unchecked");
                        requestParams.put("email", CP_s_preferences.getString(AddDeliveryAddress.this, "email"));
                        requestParams.put("firstname", name.getText().toString());
                        requestParams.put("mobile", mobileNumber.getText().toString());
                        requestParams.put("address1", address1.getText().toString());
                        requestParams.put("address2", address2.getText().toString());
                        requestParams.put("state", state.getText().toString());
                        requestParams.put("city", city.getText().toString());
                        requestParams.put("zipcode", zipcode.getText().toString());
                        requestParams.put("product_title", product_title);
                        requestParams.put("crush_credit", crush_credit);
                        requestParams.put("p_id", p_id);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        // Same request and response handling as the new-address branch, differing
                        // only in which fields are read.
                        asyncHttpClient.get(Urls.reedemGiftAddressUrl, requestParams, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                progressDialog = new ProgressDialog(AddDeliveryAddress.this);
                                progressDialog.setMessage("Submitting Request...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                try {
                                    // A non-"success" status, a missing status key, or a body that
                                    // is not JSON all end with the dialog dismissed and a retry
                                    // toast.
                                    JSONObject jsonObject = new JSONObject(new String(bytes));
                                    if (jsonObject.getString("status").equals("success")) {
                                        Intent intent = new Intent(AddDeliveryAddress.this, RedeemOrderSummary.class);
                                        startActivity(intent);
                                    } else {
                                        MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    }
                                    progressDialog.dismiss();
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                progressDialog.dismiss();
                                MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns true only when name, mobile, address1, city, state and zipcode are all non-empty;
     * address2 is optional. Every field is checked instead of stopping at the first gap, so all
     * errors show at once, and a filled field has any earlier error cleared. Example: name "" and
     * zipcode "" with the rest filled flags two fields and returns false. Text is not trimmed, so
     * " " counts as filled.
     */
    public boolean validate1() {
        boolean valid = true;

        String NameString = name.getText().toString();
        String MobileString = mobileNumber.getText().toString();
        String Address1String = address1.getText().toString();
        String CityString = city.getText().toString();
        String StateString = state.getText().toString();
        String ZipString = zipcode.getText().toString();

        if (NameString.isEmpty()) {
            name_input.setErrorEnabled(true);
            name_input.setError("Required field");
            valid = false;
        } else {
            name_input.setErrorEnabled(false);
        }

        if (MobileString.isEmpty()) {
            mobile_number_input.setErrorEnabled(true);
            mobile_number_input.setError("Required field");
            valid = false;
        } else {
            mobile_number_input.setErrorEnabled(false);
        }

        if (Address1String.isEmpty()) {
            address1_name_input.setErrorEnabled(true);
            address1_name_input.setError("Required field");
            valid = false;
        } else {
            address1_name_input.setErrorEnabled(false);
        }

        if (CityString.isEmpty()) {
            city_name_input.setErrorEnabled(true);
            city_name_input.setError("Required field");
            valid = false;
        } else {
            city_name_input.setErrorEnabled(false);
        }

        if (StateString.isEmpty()) {
            state_input.setErrorEnabled(true);
            state_input.setError("Required field");
            valid = false;
        } else {
            state_input.setErrorEnabled(false);
        }

        if (ZipString.isEmpty()) {
            zipcode_input.setErrorEnabled(true);
            zipcode_input.setError("Required field");
            valid = false;
        } else {
            zipcode_input.setErrorEnabled(false);
        }
        return valid;
    }

    /**
     * Applies the same rules as validate1 to the suffix-2 fields and their input layouts.
     */
    public boolean validate2() {
        boolean valid = true;

        String NameString2 = name2.getText().toString();
        String MobileString2 = mobileNumber2.getText().toString();
        String Address1String2 = address12.getText().toString();
        String CityString2 = city2.getText().toString();
        String StateString2 = state2.getText().toString();
        String ZipString2 = zipcode2.getText().toString();

        if (NameString2.isEmpty()) {
            name_input2.setErrorEnabled(true);
            name_input2.setError("Required field");
            valid = false;
        } else {
            name_input2.setErrorEnabled(false);
        }

        if (MobileString2.isEmpty()) {
            mobile_number_input2.setErrorEnabled(true);
            mobile_number_input2.setError("Required field");
            valid = false;
        } else {
            mobile_number_input2.setErrorEnabled(false);
        }

        if (Address1String2.isEmpty()) {
            address1_name_input2.setErrorEnabled(true);
            address1_name_input2.setError("Required field");
            valid = false;
        } else {
            address1_name_input2.setErrorEnabled(false);
        }

        if (CityString2.isEmpty()) {
            city_name_input2.setErrorEnabled(true);
            city_name_input2.setError("Required field");
            valid = false;
        } else {
            city_name_input2.setErrorEnabled(false);
        }

        if (StateString2.isEmpty()) {
            state_input2.setErrorEnabled(true);
            state_input2.setError("Required field");
            valid = false;
        } else {
            state_input2.setErrorEnabled(false);
        }

        if (ZipString2.isEmpty()) {
            zipcode_input2.setErrorEnabled(true);
            zipcode_input2.setError("Required field");
            valid = false;
        } else {
            zipcode_input2.setErrorEnabled(false);
        }
        return valid;
    }

    /**
     * Asks the server whether the stored email has a saved address. Only the exact, case-sensitive
     * value "UnAvailable" selects the new-address form; any other value shows addresslayout. If
     * the request fails or the body lacks "address", the spinner is hidden and a retry toast shows.
     * Both forms then stay hidden, and save does nothing.
     */
    private void checkAddress() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", CP_s_preferences.getString(this, "email"));
        asyncHttpClient.get(Urls.isAddressAvaliableUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String address = jsonObject.getString("address");
                    // The comparison is case-sensitive, so "unavailable" would show the
                    // saved-address form.
                    if (address.equals("UnAvailable")) {
                        noAddresslayout.setVisibility(View.VISIBLE);
                        // The save button is made visible in both branches, so it appears only
                        // after a parsed reply.
                        saveAddress.setVisibility(View.VISIBLE);
                        addresslayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        addresslayout.setVisibility(View.VISIBLE);
                        saveAddress.setVisibility(View.VISIBLE);
                        noAddresslayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    emptyView.setVisibility(View.GONE);
                    MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                emptyView.setVisibility(View.GONE);
                MsgUtils.showToast(AddDeliveryAddress.this, "Please Try Again", MsgUtils.ToastLength.SHORT);
            }
        });
    }

    /**
     * Fetches the profile by "email_id" (the other requests use "email") and copies its values
     * into the saved-address form. The non-cancelable dialog blocks input while loading.
     */
    private void profileData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("email_id", CP_s_preferences.getString(this, "email"));
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.get(Urls.profileUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(AddDeliveryAddress.this);
                progressDialog.setMessage("Getting Profile Data...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // Name and phone are skipped when the value is the literal text "null" or
                    // empty, so existing input survives a blank profile value.
                    if (!jsonObject.getString("username").equals("null") && !jsonObject.getString("username").equals("")) {
                        name.setText(jsonObject.getString("username"));
                    }
                    if (!jsonObject.getString("phone").equals("null") && !jsonObject.getString("phone").equals("")) {
                        mobileNumber.setText(jsonObject.getString("phone"));
                    }
                    // Address fields are skipped only on the text "null". An empty profile value
                    // therefore clears whatever the user typed.
                    if (!jsonObject.getString("address1").equals("null")) {
                        address1.setText(jsonObject.getString("address1"));
                    }
                    if (!jsonObject.getString("address2").equals("null")) {
                        address2.setText(jsonObject.getString("address2"));
                    }
                    if (!jsonObject.getString("city").equals("null")) {
                        city.setText(jsonObject.getString("city"));
                    }
                    if (!jsonObject.getString("state").equals("null")) {
                        state.setText(jsonObject.getString("state"));
                    }
                    if (!jsonObject.getString("zipcode").equals("null")) {
                        zipcode.setText(jsonObject.getString("zipcode"));
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure the fields stay as they were, and checkBox stays checked, so
                // unchecking and rechecking is needed to retry.
                progressDialog.dismiss();
            }
        });
    }
}
