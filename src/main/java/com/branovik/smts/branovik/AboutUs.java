/*
 * Shows a static about page. The toolbar becomes the action bar with a back arrow, and twelve
 * string resources are wrapped in HTML paragraphs and rendered in a WebView. All paragraphs are
 * justified in font size 2 except aboutUs5, which is drawn in blue at size 3 as a section heading.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

public class AboutUs extends AppCompatActivity {
    WebView webView;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        webView = (WebView) findViewById(R.id.webview);
        /*
        * Setting support Action bar with the toolbar
        * */
        setSupportActionBar(toolbar);
        // The arrow behaves exactly like the system back key, so leaving the page needs no extra
        // handling here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // Resource text is concatenated without escaping, so any markup inside the strings renders
        // as HTML rather than as literal characters.
        String aboutUs = "<html><body><p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs1) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs2) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs3) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs4) + "</font></p>" +
                " <p style=\"color:#0078d7;\" ><font size=\"3\">" + getString(R.string.aboutUs5) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs6) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs7) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs8) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs9) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs10) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs11) + "</font></p>" +
                " <p align=\"justify\"><font size=\"2\">" + getString(R.string.aboutUs12) + "</font></p>" +
                " </body></html>";
        // A null base URL means no relative links or images can resolve. The utf-8 encoding keeps
        // non-ASCII resource text intact.
        webView.loadDataWithBaseURL(null, aboutUs, "text/html", "utf-8", null);
    }
}
