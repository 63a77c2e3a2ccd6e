/*
 * Shows product images in a swipeable pager. onCreate queues a one-time hint about zooming on the
 * instructions view, then builds the pages from two intent extras. The first page is the
 * "product_images" extra as a single value. Then the "product_image" extra is parsed as a JSON
 * array and each element adds a page. Each image is wrapped in a HomePage_banners_helper and
 * passed to ImageZoomPagerAdapter with a base URL of Urls.testApi plus "large/". A parse failure
 * shows a toast instead.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.ImageZoomPagerAdapter;
import com.branovik.smts.branovik.Helpers.HomePage_banners_helper;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class Product_image_ViewPager extends AppCompatActivity
{

    /**
     * singleUse records this ID so the hint appears only once. A different string would make it
     * appear again.
     */
    private static final String SHOWCASE_ID = "simple example";
    Toolbar toolbar;
    private ViewPager mPager;
    /**
     * Static, so it is shared by every instance of this screen.
     */
    private static int currentPage = 0;
    /**
     * Static, and init sets it to the number of pages.
     */
    private static int NUM_PAGES = 0;
    private ArrayList<HomePage_banners_helper> ImagesArray = new ArrayList<HomePage_banners_helper>();
    TextView instructions_show;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_image_viewpager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        instructions_show = (TextView) findViewById(R.id.instructions_show);
        // The hint appears after a 500 ms delay.
        presentShowcaseView(500);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        try {
            // init receives product_image as its images parameter and product_images as its image
            // parameter.
            init(getIntent().getStringExtra("product_image"),getIntent().getStringExtra("product_images"));
        } catch (JSONException e) {
            // The JSONException comes from parsing the array, which happens after the first page
            // is added but before setAdapter, so the pager shows no pages.
            e.printStackTrace();
            MsgUtils.showToast(this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
        }
    }

    public void onClick(View v)
    {

    }
    private void presentShowcaseView(int withDelay)
    {
        new MaterialShowcaseView.Builder(this)
                .setTarget(instructions_show)
                .setDismissText("GOT IT")
                .setContentText("Pinch (or) Double Tap to Zoom the Image")
                .setDelay(withDelay)
                .singleUse(SHOWCASE_ID) // provide a unique ID used to ensure it is only shown once
                .show();
        instructions_show.setVisibility(View.GONE);

    }
    private void init(String images,String image) throws JSONException {
        mPager = (ViewPager) findViewById(R.id.pager);

        HomePage_banners_helper product_image_helpers = new HomePage_banners_helper();
        // String.valueOf turns a missing extra into the text "null", so the first page is always
        // added.
        product_image_helpers.setImage(String.valueOf(image));
        ImagesArray.add(product_image_helpers);

        // Throws JSONException unless this text is a JSON array.
        JSONArray jsonArray = new JSONArray(images);

        for (int i=0; i < jsonArray.length(); i++)
        {
            product_image_helpers = new HomePage_banners_helper();
            // Each element can be any JSON value. Numbers and other values are turned into their
            // text form.
            product_image_helpers.setImage(String.valueOf(jsonArray.get(i)));
            ImagesArray.add(product_image_helpers);
        }

        // For example, a single image plus a 3-element array gives 4 pages, in that order.
        mPager.setAdapter(new ImageZoomPagerAdapter(ImagesArray, Product_image_ViewPager.this, R.layout.product_image_viewpager_item, Urls.testApi+"large/", "image"));


        final float density = getResources().getDisplayMetrics().density;


        // Equals ImagesArray.size(), the single image plus one page per array element.
        NUM_PAGES = ImagesArray.toArray().length;


        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };

    }
}
