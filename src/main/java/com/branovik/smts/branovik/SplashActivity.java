/*
 * Shows a splash screen, then after a two-second pause opens the welcome, home or login screen, or
 * blocks on a no-connection dialog when offline. onCreate marks a signed-in user when the stored
 * "email" preference is non-empty, then calls waitAndGo. waitAndGo checks connectivity first. When
 * online, a background timer thread picks the next activity from the first-launch flag and that
 * user mark. When offline, it shows an uncancelable dialog whose button closes the activity.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.PrefManager;

public class SplashActivity extends Activity {
	PrefManager prefManager;
	Intent intent;

	/**
	 * Set in onCreate before waitAndGo runs, so the timer thread reads its final value.
	 */
	Boolean user = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA surface for the window once it is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prefManager = new PrefManager(this);
		// Any non-empty stored email counts as a signed-in user, and an empty string leaves user
		// false.
		if (CP_s_preferences.getString(SplashActivity.this,
				"email").length() > 0) {
			user = true;
		}
		waitAndGo();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection that is still being set up counts as online; with no active network,
		// netInfo is null and the result is false.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	void waitAndGo() {

		if (isOnline()) {
			// The wait runs off the main thread so the splash layout can draw during the two
			// seconds.
			Thread timerThread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(2000);
						// First launch is checked before the stored email, so on a first run
						// WelcomeActivity is chosen even when an email is present.
						if (prefManager.isFirstTimeLaunch()) {
							prefManager.setFirstTimeLaunch(true);
							intent = new Intent(SplashActivity.this,
									WelcomeActivity.class);

						} else if (user || prefManager.isFirstTimeLaunch()) {

							intent = new Intent(SplashActivity.this,
									HomeActivity2.class);
							intent.putExtra("sTOhActivity", "home");

						} else {
							intent = new Intent(SplashActivity.this,
									LoginActivity.class);
							intent.putExtra("stolActivity", "login");
						}

						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						finish();
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						// The finally block also finishes the splash when the sleep is
						// interrupted, and in that case no next screen is started.
						finish();
					}
				}
			});
			timerThread.start();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater
					.inflate(R.layout.nointernet, null);
			dialog.setView(dialogView);
			// Because the dialog cannot be cancelled, the only way out while offline is the close
			// button, which ends the activity.
			dialog.setCancelable(false);
			Button button = (Button)dialogView.findViewById(R.id.closebutton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			AlertDialog alert = dialog.create();
			alert.show();
			// Looks up the platform dialog's title view by its resource name so its text can be
			// recolored.
			int textViewId = alert.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
			TextView tv = (TextView) alert.findViewById(textViewId);
			tv.setTextColor(getResources().getColor(R.color.blue));
		}
	}
}
