/*
 * Shows the terms and conditions as one HTML page in a WebView, built in code from string
 * resources. onCreate wires the toolbar back arrow, then joins every heading and paragraph
 * resource into paragraph elements. Headings use a blue size-3 font and body paragraphs a size-2
 * font, all justified. The result is loaded as inline HTML. The text lives in the string resources
 * and the markup only sets order and styling, so adding a section means adding a resource and a
 * matching paragraph in the string below.
 */
package com.branovik.smts.branovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

public class TermsConditions extends AppCompatActivity {
 /**
  * Renders only the page built in onCreate; no remote address is loaded into it.
  */
 WebView webView;
    /**
     * Bound to the view with id toolbar1, so the layout must keep that id.
     */
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the webview and toolbar1 views looked up below, or findViewById
        // returns null.
        setContentView(R.layout.activity_terms_conditions);

        webView = (WebView) findViewById(R.id.webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        // Installing the toolbar as the action bar makes it hold the screen title and the
        // navigation button.
        setSupportActionBar(toolbar);
        // The back arrow behaves like the system back button and returns to whichever screen
        // opened the terms.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The icon is set after the listener, and the listener applies to the navigation button
        // either way.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The page is a flat series of paragraphs: a heading in color #0078d7 at font size 3,
        // followed by its body paragraphs at font size 2, all justified. The order of the
        // getString calls is the order on screen. Resource names do not follow page order, as
        // terms_heading6_content7 to content15 sit before terms_heading6, so place new text by its
        // spot in this expression, not by its name. Resource text is inserted without escaping, so
        // a < or & in a string resource is read as HTML.
        String text = "<html><body><p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading1)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms1)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms2)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms3)+
                "</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading2)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms4)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms5)+"</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading3)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms6)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms7)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading3_content1)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading3_content2)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading3_content3)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms8)+
                "</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading4)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms9)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms10)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms11)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms12)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms13)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading4_content1)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading4_content2) +
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading4_content3)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading4_content4) +
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading4_content5)+
                "</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading5)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms14)+"</font></p> <p align=\"justify\"><font size=\"2\">"
                +getString(R.string.terms_heading5_content1)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading5_content2)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading5_content3)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading5_content4)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms_heading5_content5)+"</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms15)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms16)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading5_content6)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content7)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content8)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content9)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content10)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content11)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content12)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms17)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms18)+ "</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms19)+ "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms20)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content13)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content14)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.terms_heading6_content15)+
                "</font></p> <p align=\"justify\"><font size=\"2\">"+
                getString(R.string.terms21)+"</font></p> "+
                "<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading6)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms22)+"</font></p> "+
                "<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading7) +"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms23)+"</font></p> "+
                "<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading8)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms24)+"</font></p> "+
                "<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading9)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms25)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms26)+"</font></p> "+
                "<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading10)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms27)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms28)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms29)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms30)+"</p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms31)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms32)+"</font></p> "+
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms33)+
                "</font></p> "+"<p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.terms_heading11)+"</font></p> " +
                "<p align=\"justify\"><font size=\"2\">"+getString(R.string.terms34)+"</font></p> </body></html>";

        // The HTML is loaded from memory with a null base URL, so relative links have nothing to
        // resolve against. Unlike loadData, this call takes the '#' in the color values as plain
        // text, and the encoding is declared as utf-8 so non-ASCII resource text shows as written.
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }
}
