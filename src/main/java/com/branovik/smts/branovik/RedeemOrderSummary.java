/*
 * Ends the redeem flow: both the continue button and Back finish this screen and open
 * HomeActivity2.
 */
package com.branovik.smts.branovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

public class RedeemOrderSummary extends AppCompatActivity {

    Toolbar toolbar;
    Button continueShop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_order_summary);
        toolbar = findViewById(R.id.toolbar);

        continueShop = findViewById(R.id.continueShop);

        continueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        Intent home = new Intent(RedeemOrderSummary.this, HomeActivity2.class);
        // CLEAR_TOP brings an existing HomeActivity2 in the task forward with the screens above it
        // removed, instead of stacking a new home on top.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }
}
