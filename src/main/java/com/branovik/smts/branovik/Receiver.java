/*
 * Posts a fixed notification whenever a broadcast this receiver is registered for arrives, and
 * onReceive only delegates to showNotification. Tapping the notification opens SplashActivity and
 * dismisses it.
 */
package com.branovik.smts.branovik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class Receiver extends BroadcastReceiver {

    public void showNotification(Context context){
        Intent intent = new Intent(context, SplashActivity.class);
        // Request code 123 and the notification id 123 below are constants, so each new broadcast
        // replaces the previous notification instead of adding another.
        PendingIntent pi = PendingIntent.getActivity(context,123,intent,0);
        NotificationCompat.Builder  mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.small_notification)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                        .setContentTitle("Branovik")
                        .setContentText("Hi CheckOut Some Awesome Products and Features");

        mBuilder.setContentIntent(pi);
        // Only the default sound is applied here, and vibration and lights are not requested.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // auto cancel after clicking on it
        mBuilder.setAutoCancel(true);
        // gets an instance of the NotificationManager service
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // builds the notification and issues it.
        mNotificationManager.notify(123, mBuilder.build());
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }
}
