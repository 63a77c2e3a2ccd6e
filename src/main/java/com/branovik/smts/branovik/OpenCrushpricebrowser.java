/*
 * Opens a tracking or redirect URL in an in-app WebView. The "type" intent extra chooses the URL.
 * Ids come from other extras, and a device marker is always added. The stored email is added for
 * the product, banners and DealItem types. The email is "guest_user" unless preferences hold a
 * non-empty value. Those three types and popularBanner use MyWebViewClient, which keeps every
 * navigation inside the WebView. Any other type value uses MyCouponWebViewClient, which can hand a
 * link to another app and close this screen.
 */
package com.branovik.smts.branovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;

public class OpenCrushpricebrowser extends AppCompatActivity
{

    Toolbar toolbar;
    WebView webView;
    TextView toolbartext;
    /**
     * Sent URL-encoded in the query string. It is replaced in onCreate only when the stored email
     * is non-empty.
     */
    String email = "guest_user";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openbrowser);

        // An empty stored value keeps the "guest_user" default.
        if(CP_s_preferences.getString(this,"email").length()>0)
        {
            email = CP_s_preferences.getString(this,"email");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        webView = (WebView) findViewById(R.id.webview);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);

        toolbartext = (TextView) findViewById(R.id.toolbartext);

        webView();

    }
    private void webView() {

        webView.getSettings().setJavaScriptEnabled(true);
        // A fixed mobile Chrome user agent, so pages receive it instead of the default WebView
        // one.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36");
        // The "type" extra is required, because calling equals on a missing (null) extra throws
        // NullPointerException.
        if (getIntent().getStringExtra("type").equals("product"))
        {
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(Urls.storeRedirectUrl+"?product_id="+getIntent().getStringExtra("product_id")+"&store_id="+getIntent().getStringExtra("store_id")+"&email="+Uri.encode(email)+"&device=Android");

        }
        else if (getIntent().getStringExtra("type").equals("banners"))
        {
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(Urls.homepageBannerRedirectUrl+"?slider_id="+getIntent().getStringExtra("slider_id")+"&img_id="+getIntent().getStringExtra("img_id")+"&email="+Uri.encode(email)+"&device=Android");

        }
        else if (getIntent().getStringExtra("type").equals("DealItem"))
        {
            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(Urls.dealItemGoToStoreUrl+"?deal_id="+getIntent().getStringExtra("deal_id")+"&device=Android&email="+Uri.encode(email));

        }
        else if (getIntent().getStringExtra("type").equals("popularBanner"))
        {
            webView.setWebViewClient(new MyWebViewClient());
            // This branch reads the "deal_id" extra but sends it as deal_banner_id, and it adds no
            // email.
            webView.loadUrl("http://api.dealtracker.example/json/deal_banners_track.php?deal_banner_id="+getIntent().getStringExtra("deal_id")+"&device=Android");
        }
        else
        {
            // This fallback takes every other type value and uses the "cp_id" extra.
            webView.setWebViewClient(new MyCouponWebViewClient());
            webView.loadUrl("http://api.dealtracker.example/json/coupon-track-url.php?cp_id="+getIntent().getStringExtra("cp_id")+"&device=Android");
        }

    }



    // Hosts containing "com" stay in the WebView; anything else is handed to an external app.
    private class MyCouponWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // Uri.getHost returns null for a URL with no authority, such as a mailto link, so such
            // URLs go to the external branch.
            String host = Uri.parse(url).getHost();
            if (host != null && host.contains("com")) {
                toolbartext.setText("");
                // Returning false lets the WebView load the URL itself.
                return false;
            }
            else{
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                // finish() closes this screen after the handoff, so Back from the other app
                // returns to the screen that opened it.
                finish();
                return true;
            }

        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Clears the toolbar text on every navigation. Returning false keeps all loads inside
            // the WebView.
            toolbartext.setText("");

            return false;
        }
    }

}
