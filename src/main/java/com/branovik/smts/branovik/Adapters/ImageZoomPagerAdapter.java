/*
 * Supplies ViewPager pages that each show one image, loaded with Picasso from productimage_Url
 * followed directly by the list item's image path, and lets the user zoom it. instantiateItem
 * inflates the given layout, attaches a pinch detector and a double-tap detector to the ImageView
 * through one touch listener, and adds the page to the pager; destroyItem removes it. Both
 * detectors share a one-element array per page holding that page's current scale, so a pinch
 * continues from a double-tap zoom and the reverse. Scaling uses the view's default pivot, its
 * center, and a page the pager rebuilds starts again at scale 1.
 */
package com.branovik.smts.branovik.Adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branovik.smts.branovik.Helpers.HomePage_banners_helper;
import com.branovik.smts.branovik.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/*Viewpager Adapter showing full product images that zoom by pinch or double tap*/
public class ImageZoomPagerAdapter extends PagerAdapter {

    /**
     * Pinch zoom is clamped between 1 and 4 times; a double tap jumps to 2.5 times or back to 1.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    // Declare Variables
    private Activity context;
    private LayoutInflater inflater;
    /**
     * The prefix is joined to each item's image path with plain string concatenation, so any
     * separator between them must already be in one of the two strings.
     */
    private String productimage_Url, type;
    private ArrayList<HomePage_banners_helper> imagesList;
    private int productimage_item;

    /**
     * productimage_item is the page layout resource; it must hold an ImageView with the id image.
     */
    public ImageZoomPagerAdapter(ArrayList<HomePage_banners_helper> imagesList, Activity context, int productimage_item, String productimage_Url, String type) {
        this.context = context;
        this.imagesList = imagesList;
        this.productimage_item = productimage_item;
        this.productimage_Url = productimage_Url;
        this.type = type;
    }

    @Override
    public int getCount() {
        // One page per list entry; an empty list gives a pager with no pages.
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Passing the container gives the layout its parameters without attaching it; the page is
        // added to the pager explicitly below, and attaching here as well would add it twice.
        inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(productimage_item, container, false);

        final ImageView productImage = (ImageView) itemView.findViewById(R.id.image);

        Picasso.with(context).load(productimage_Url + imagesList.get(position).getImage()).into(productImage);

        // Current zoom of this page's image, 1 = not zoomed.
        final float[] scale = {MIN_SCALE};

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is the old one times the gesture's step factor, then clamped: at
                // 3.5 a factor of 1.5 gives 5.25, which becomes 4; at 1 a factor of 0.8 gives 0.8,
                // which is raised back to 1.
                scale[0] = Math.max(MIN_SCALE, Math.min(scale[0] * detector.getScaleFactor(), MAX_SCALE));
                productImage.setScaleX(scale[0]);
                productImage.setScaleY(scale[0]);
                return true;
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap zooms in, or back out when already zoomed.
                scale[0] = scale[0] > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                productImage.setScaleX(scale[0]);
                productImage.setScaleY(scale[0]);
                return true;
            }
        });

        // Every event goes to both detectors and is consumed by returning true, so each detector
        // sees the whole gesture from the first finger down, and the ImageView's own click
        // handling never receives these events.
        productImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the pager from turning the page while two fingers pinch.
                if (event.getPointerCount() > 1) {
                    // The parent clears this request at the next first-finger-down, so later
                    // one-finger swipes can still turn pages.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        ((ViewPager) container).addView(itemView);

        // The returned view is the key object that isViewFromObject compares and destroyItem
        // removes.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from ViewPager
        ((ViewPager) container).removeView((View) object);
    }
}
