/*
 * Pages through a list of banner items, inflating one page per position from a caller-given layout
 * and loading each image from a base URL plus the item's image name. Only when the activity tag is
 * "homeBanners" does a tap open a redirect URL built from the slider id, image id and email in a
 * Chrome custom tab, falling back to the OpenCrushpricebrowser activity. Pages are added to and
 * removed from the ViewPager directly, and each page's root view serves as its key object.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.CustomTabs;
import com.branovik.smts.branovik.Helpers.HomePage_banners_helper;
import com.branovik.smts.branovik.OpenCrushpricebrowser;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.squareup.picasso.Picasso;

import java.util.List;

/*Viewpager Adapter to set images from different positions*/
public class ViewPagerAdapter extends PagerAdapter {

    // Declare Variables
    Context context;
    private LayoutInflater inflater;
    /**
     * email is overwritten on each banner tap; activity is compared with equals, so it must not be
     * null.
     */
    private String productimage_Url,email,activity;
    private List<HomePage_banners_helper> homePageAdapter;
    private int productimage_item;

    public ViewPagerAdapter(List<HomePage_banners_helper> homePageAdapter, Context context, int productimage_item, String productimage_Url, String activity) {
        this.context = context;
        this.homePageAdapter = homePageAdapter;
        this.productimage_item = productimage_item;
        this.productimage_Url = productimage_Url;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // toArray().length equals the list size, giving one page per banner.
        return homePageAdapter.toArray().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root of the page layout must be a LinearLayout, since this cast and the one in
        // destroyItem would otherwise throw.
        return view == ((LinearLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(productimage_item, container, false);

        ImageView bannerImage;

        // Locate the ImageView in the page layout
        bannerImage = (ImageView) itemView.findViewById(R.id.image);

        // Load the banner image for this position
        Picasso.with(context).load(productimage_Url + homePageAdapter.get(position).getImage()).into(bannerImage);

        // For any other tag the banner is shown with no click listener.
        if(activity.equals("homeBanners")){
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored email, rather than a login flag, is what selects
                    // "guest_user"; when an email is present the preference is read a second time
                    // for the value.
                    if (CP_s_preferences.getString(context, "email").length() > 0) {
                        email = CP_s_preferences.getString(context, "email");
                    } else {
                        email = "guest_user";
                    }

                    final Uri uri = Uri.parse(Urls.homepageBannerRedirectUrl + "?slider_id=" + homePageAdapter.get(position).getId() + "&img_id=" + homePageAdapter.get(position).getImg_id() + "&email=" + Uri.encode(email) + "&device=Android");
                    final CustomTabsIntent.Builder intentBuilder = CustomTabs.getInstance().getCustomTab(context);
                    CustomTabsIntent customTabsIntent = intentBuilder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    try {
                        customTabsIntent.launchUrl(context, uri);

                    } catch (ActivityNotFoundException e) {
                        // The fallback passes the slider and image ids with type "banners" as
                        // extras, so the opened activity receives ids rather than the URL.
                        customTabsIntent.intent.setPackage(null);
                        Intent intent = new Intent(context, OpenCrushpricebrowser.class);
                        intent.putExtra("slider_id", homePageAdapter.get(position).getId());
                        intent.putExtra("img_id", homePageAdapter.get(position).getImg_id());
                        intent.putExtra("type", "banners");
                        context.startActivity(intent);
                    }
                }
            });
        }

        ((ViewPager) container).addView(itemView);

        // Returning the inflated view makes it the key object that isViewFromObject compares by
        // identity.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page view from ViewPager
        ((ViewPager) container).removeView((LinearLayout) object);

    }
}
