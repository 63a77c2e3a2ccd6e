package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The full description of a product, from the extra "product_description" that
 * ProductDetailFragment passes as parsed (null when parsing stopped before that key).
 */
public class Product_Description extends AppCompatActivity {
    Toolbar toolbar;
    TextView description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Description");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        description = (TextView) findViewById(R.id.description);

        String product_description = getIntent().getStringExtra("product_description");
        // As in CouponDetail, a missing description is replaced by centered placeholder text.
        if (product_description == null || product_description.isEmpty()) {
            description.setText("No Description");
            description.setGravity(Gravity.CENTER);
        } else {
            // The text may carry HTML markup; plain text passes through unchanged.
            description.setText(Html.fromHtml(product_description));
        }
    }
}
