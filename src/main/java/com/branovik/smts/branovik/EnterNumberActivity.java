/*
 * Collects a mobile number for redeeming a reward amount and sends it to the server. onCreate
 * reads the product title, credit amount and product id from the launching intent, shows the
 * amount and wires the submit button. A click checks the number, then sends a GET with the stored
 * email, the number and those three values. A "success" status opens a non-cancelable dialog whose
 * only button goes back to the home screen and closes this one; any other status or a failed
 * request shows a retry toast.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterNumberActivity extends AppCompatActivity {
    EditText mobileNumber;
    Button submit;
    TextView redeemAmount;
    TextInputLayout mobileNumber_input;
    /**
     * Each is overwritten in onCreate by an intent extra, which is null when that extra is
     * missing.
     */
    String product_title="",crush_credit="",p_id="";
    Toolbar toolbar;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paytm_enter_numberlayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

         // The toolbar is not set as the support action bar here; this listener acts on its own
         // navigation icon.
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
         });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        redeemAmount=(TextView) findViewById(R.id.redeemAmount);
        mobileNumber=(EditText) findViewById(R.id.mobileNumber);
        mobileNumber_input=(TextInputLayout)findViewById(R.id.mobileNumber_input);
        submit=(Button)findViewById(R.id.submit);

        product_title=getIntent().getStringExtra("product_title");
        crush_credit=getIntent().getStringExtra("crush_credit");
        p_id=getIntent().getStringExtra("p_id");
        // Example: a crush_credit of "50" shows "Rs .50".
        redeemAmount.setText("Rs ."+crush_credit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: an empty field gets the required error, then a length of 9
                // or less gets the invalid-number error; only 10 or more characters reach the
                // request. Example: "98765" fails the length check, "9876543210" is sent.
                if(mobileNumber.getText().toString().isEmpty())
                {
                    mobileNumber_input.setError("Required Feild");
                }
                else if(mobileNumber.getText().toString().length()<=9)
                {
                    mobileNumber_input.setError("Please Enter Valid Mobile Number");
                }
                else {
                    RequestParams obj=new RequestParams();
                    // Sends a fixed action value plus the stored email; crush_credit and p_id are
                    // sent as this screen received them, not taken from any server value.
                    obj.put("action","unchecked");
                    obj.put("email", CP_s_preferences.getString(EnterNumberActivity.this, "email"));
                    obj.put("mobile",mobileNumber.getText().toString());
                    obj.put("product_title",product_title);
                    obj.put("crush_credit",crush_credit);
                    obj.put("p_id",p_id);

                    AsyncHttpClient client=new AsyncHttpClient();
                    client.get(Urls.reedemGiftAddressUrl,obj,new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            // A new dialog for each request; non-cancelable, so it blocks the
                            // screen until a callback dismisses it.
                            progressDialog=new ProgressDialog(EnterNumberActivity.this);
                            progressDialog.setMessage("Submitting Request...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            try {
                                JSONObject obj=new JSONObject(new String(responseBody));
                                // Only the exact text "success" opens the dialog; any other status
                                // gets the toast.
                                if(obj.getString("status").equals("success"))
                                {
                                    AlertDialog.Builder builder=new AlertDialog.Builder(EnterNumberActivity.this);

                                    LayoutInflater inflater = LayoutInflater.from(EnterNumberActivity.this);
                                    final View dialogView = inflater.inflate(R.layout.amount_success_popup,null);

                                    builder.setView(dialogView);


                                    Button continueShop=(Button)dialogView.findViewById(R.id.continueShop);
                                    TextView text=(TextView)dialogView.findViewById(R.id.text);
                                    // The amount in the message is the intent extra, not a value
                                    // from the response.
                                    text.setText("Rs. "+crush_credit+" will be transferred to your PAYTM wallet with in 24 hours.Happy Shopping!");
                                    continueShop.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                           Intent intent = new Intent(EnterNumberActivity.this, HomeActivity2.class);
                                            // CLEAR_TOP brings an existing home instance forward
                                            // and removes the screens above it; finish also closes
                                            // this one.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    AlertDialog alertDialog =    builder.create();
                                    alertDialog.show();
                                    // Set after show so back presses and outside taps cannot close
                                    // the dialog, leaving the continue button as the only way out.
                                    alertDialog.setCancelable(false);
                                    alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                                            .setEnabled(false);

                                }
                                else {
                                    MsgUtils.showToast(EnterNumberActivity.this,"Please Try Again", MsgUtils.ToastLength.SHORT);
                                }


                                // Reached in both branches, after the dialog or toast has been
                                // shown.
                                progressDialog.dismiss();
                            }
                            catch (JSONException e)
                            {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Network errors and non-2xx statuses hide the progress dialog and
                            // show the same toast as a non-success status.
                            progressDialog.dismiss();
                            MsgUtils.showToast(EnterNumberActivity.this,"Please Try Again", MsgUtils.ToastLength.SHORT);

                        }
                    });
                }

            }
        });

    }
}
