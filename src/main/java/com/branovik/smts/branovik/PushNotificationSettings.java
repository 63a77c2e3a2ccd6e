/*
 * Shows a switch for push notifications and keeps it in step with a server setting tied to this
 * device's stored token. On create, checkPushNotificationStatus loads the current state and sets
 * the switch, and only after that succeeds does the switch listener forward user moves to
 * changePushNotificationStatus, which sends "1" or "0". The shared flag checkPushStatus gates the
 * listener: it is cleared around each programmatic setChecked so that loading or reverting the
 * switch is not sent back as a change. A failed or rejected change puts the switch back where it
 * was.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.branovik.smts.branovik.Utils.SharedPrefManager;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationSettings extends AppCompatActivity {

    Toolbar toolbar;
    SwitchCompat switchButton;

    /**
     * Gate for the switch listener: false until the initial status loads, and held false while
     * code rather than the user sets the switch. While false, moves of the switch are not sent to
     * the server.
     */
    Boolean checkPushStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification_settings);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        switchButton = findViewById(R.id.switchButton);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // The request is asynchronous, so the listener below is already attached when its response
        // sets the switch, and the still-closed gate keeps that set from being sent as a change.
        checkPushNotificationStatus();

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(checkPushStatus){
                    if(isChecked){
                        // isChecked is the new position, and "1" means on and "0" off, the same
                        // encoding the status request returns.
                        changePushNotificationStatus("1",buttonView,true);
                    }else{
                        changePushNotificationStatus("0",buttonView,false);
                    }
                }

            }
        });




    }



    private void checkPushNotificationStatus(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The device token read from SharedPrefManager picks whose setting is read, and the change
        // request sends the same value.
        params.put("fcmid", SharedPrefManager.getInstance(PushNotificationSettings.this).getDeviceToken());
        client.get(Urls.getPushStatus, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.getString("status");
                    // Only the exact string "1" turns the switch on, and any other value leaves it
                    // off.
                    if(status.equals("1")){
                        switchButton.setChecked(true);
                    }else{
                        switchButton.setChecked(false);

                    }
                    // Opened only after setChecked above, so loading the switch does not trigger a
                    // change request. A response without a status field leaves the gate closed,
                    // and later moves of the switch are then not sent.
                    checkPushStatus = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkPushStatus = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed load also leaves the gate closed, so from then on the switch only
                // toggles locally.
                checkPushStatus = false;

            }

        });

    }

    /**
     * status is the value to send, and isChecked is the position the user moved to, used to pick
     * the message and, on failure, to revert to !isChecked.
     */
    private void changePushNotificationStatus(String status,final CompoundButton buttonView, final Boolean isChecked){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("status",status);
        params.put("fcmid",SharedPrefManager.getInstance(PushNotificationSettings.this).getDeviceToken());
        client.get(Urls.changePushStatus, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(s);
                    // Only a status of "success" confirms the change, and any other value is
                    // handled as a rejection.
                    if (object.getString("status").equals("success")) {
                        if (isChecked) {
                            Snackbar.make(buttonView, "PushNotifications Turned On", Snackbar.LENGTH_LONG).setAction("ACTION", null).show();
                        } else {
                            Snackbar.make(buttonView, "PushNotifications Turned Off", Snackbar.LENGTH_LONG).setAction("ACTION", null).show();
                        }
                    } else {
                        // On rejection the switch goes back to the state it had before the user
                        // moved it, and that move back is not sent as a change.
                        checkPushStatus = false;
                        if (isChecked) {
                            switchButton.setChecked(false);
                        } else {
                            switchButton.setChecked(true);
                        }
                        checkPushStatus = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable body is reverted like a rejection, with the gate closed during
                    // the flip back to !isChecked.
                    checkPushStatus = false;
                    switchButton.setChecked(!isChecked);
                    checkPushStatus = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network or HTTP error reverts the same way, so the switch always ends where
                // the server last agreed.
                checkPushStatus = false;
                switchButton.setChecked(!isChecked);
                checkPushStatus = true;

            }

        });

    }
}
