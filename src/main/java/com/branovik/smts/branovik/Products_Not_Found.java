package com.branovik.smts.branovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * Shown instead of the product page when a product tile carries an empty slug.
 */
public class Products_Not_Found extends AppCompatActivity {
    Toolbar toolbar;
    Button continueShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_not_found);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Product Not Found");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        continueShop = (Button) findViewById(R.id.continueShop);
        continueShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in ViewAllRecents: finished first, so Back from home does not return here.
                finish();
                startActivity(new Intent(Products_Not_Found.this, HomeActivity2.class));
            }
        });
    }
}
