package com.branovik.smts.branovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.branovik.smts.branovik.Utils.PrefManager;

/**
 * Shown by SplashActivity on the first launch only. Going on clears the first-launch flag, so
 * later launches skip this screen, and opens LoginActivity as the splash would.
 */
public class WelcomeActivity extends AppCompatActivity {

    Button getStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        getStarted = (Button) findViewById(R.id.get_started);

        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PrefManager(WelcomeActivity.this).setFirstTimeLaunch(false);
                Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                // Same extra as the splash sends, so a sign-in from here opens HomeActivity2.
                loginIntent.putExtra("stolActivity", "login");
                startActivity(loginIntent);
                finish();
            }
        });
    }
}
