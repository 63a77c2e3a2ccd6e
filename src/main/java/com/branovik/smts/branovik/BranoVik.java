/*
 * Application subclass that stores itself in a static field when the system creates it, so
 * getInstance returns it afterwards, and that passes a connectivity listener into
 * ConnectivityReceiver's static field.
 */
package com.branovik.smts.branovik;

import android.app.Application;

import com.branovik.smts.branovik.Utils.ConnectivityReceiver;

public class BranoVik extends Application {

    private static BranoVik mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized BranoVik getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
