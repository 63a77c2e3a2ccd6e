/*
 * Lets the user pick a second product to compare against one passed in through the Intent extras
 * "product_name", "product_image" and "product_id". The left slot is filled once in onCreate.
 * Tapping the right slot opens CompareSearchActivity with request code 2, and onActivityResult
 * fills the right slot from the extras it returns. The two ids live in left_product_id and
 * right_product_id. The compare button starts CompareTwoProducts with both, but only once the
 * right id is non-empty, and the right close icon empties it again.
 */
package com.branovik.smts.branovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

public class CompareProducts extends AppCompatActivity {
    RelativeLayout left_product_layout,right_product_layout;
    ImageView left_product_image,right_product_image;
    Toolbar toolbar;
    TextView left_product_name,right_product_name;
    ImageView left_product_image_close,right_product_image_close;
    Button compare_productsBtn;
    /**
     * An empty string means no product is chosen; the compare button tests right_product_id for
     * exactly this.
     */
    String left_product_id="",right_product_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_products);
        left_product_layout=(RelativeLayout)findViewById(R.id.left_product_layout);
        right_product_layout=(RelativeLayout)findViewById(R.id.right_product_layout);
        left_product_image=(ImageView)findViewById(R.id.left_product_image);
        right_product_image=(ImageView)findViewById(R.id.right_product_image);
        toolbar=(Toolbar)findViewById(R.id.toolbar) ;
        left_product_name=(TextView)findViewById(R.id.left_product_name);
        right_product_name=(TextView)findViewById(R.id.right_product_name);
        left_product_image_close=(ImageView)findViewById(R.id.left_product_image_close);
        right_product_image_close=(ImageView)findViewById(R.id.right_product_image_close);
        compare_productsBtn=(Button)findViewById(R.id.compare_productsBtn);

        // The left slot comes from the Intent that opened this screen and nothing here replaces it
        // later.
        leftImageItem(getIntent().getStringExtra("product_name"),getIntent().getStringExtra("product_image"),getIntent().getStringExtra("product_id"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        right_product_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CompareProducts.this,CompareSearchActivity.class);
                // The category_id extra is handed on so the search request carries the same
                // category as the one this screen was opened with.
                intent.putExtra("category_id",getIntent().getStringExtra("category_id"));
                startActivityForResult(intent,2);
            }
        });
        right_product_image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the empty placeholder (add_to_compare text and plus image) and hides
                // the close icon until a new product is picked.
                right_product_name.setText(R.string.add_to_compare);
                Picasso.with(CompareProducts.this).load(R.drawable.plus).into(right_product_image);
                right_product_id="";
                right_product_image_close.setVisibility(View.GONE);
            }
        });
        compare_productsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the right slot empty there is nothing to compare, so only a toast is shown.
                if(right_product_id.isEmpty()){
                    MsgUtils.showToast(CompareProducts.this,"Please Add Products To Compare", MsgUtils.ToastLength.SHORT);
                }else {
                    Intent compare_pids = new Intent(CompareProducts.this, CompareTwoProducts.class);
                    compare_pids.putExtra("left_product_id", left_product_id);
                    compare_pids.putExtra("right_product_id", right_product_id);
                    startActivity(compare_pids);
                }
            }
        });
    }

    /**
     * Image paths are relative, so Urls.testApi is prefixed to form the load address, the same way
     * onActivityResult does for the right slot.
     */
    private void leftImageItem(String leftName, String leftImage, String leftId) {
        left_product_name.setText(leftName);
        Picasso.with(getApplicationContext()).load(Urls.testApi+leftImage).into(left_product_image);
        left_product_id=leftId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 2, used for the search screen, is handled; a result other than RESULT_OK, such
        // as backing out of the search, leaves the right slot unchanged.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Duplicates are detected by comparing the displayed product names, not ids.
                // Picking the left product again is rejected with a toast, and the right slot
                // keeps its previous content.
                if (left_product_name.getText().toString().equals(data.getStringExtra("product_name"))) {
                    MsgUtils.showToast(CompareProducts.this, "Compare of Two Similar Products is UnAvaliable, Please Try Another", MsgUtils.ToastLength.SHORT);
                } else {
                    right_product_name.setText(data.getStringExtra("product_name"));
                    Picasso.with(CompareProducts.this).load(Urls.testApi + data.getStringExtra("product_image")).into(right_product_image);
                    right_product_id = data.getStringExtra("product_id");
                    // Showing the close icon lets the choice be undone, which resets the right id
                    // to empty.
                    right_product_image_close.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
