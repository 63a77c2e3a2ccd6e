/*
 * Shows fixed how-it-works text in a WebView: onCreateView joins five headings and six paragraphs
 * from string resources into one HTML page and loads it.
 */
package com.branovik.smts.branovik.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branovik.smts.branovik.R;

public class HowitworksTab extends Fragment {
    WebView webView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.howit_works,container,false);

        webView = (WebView)view.findViewById(R.id.webview);
        // Each heading becomes a blue, justified size-3 paragraph, and each body text a justified
        // size-2 paragraph. The sixth body text follows the fifth with no heading. The resource
        // strings are inserted as they are, so any HTML markup in them is rendered.
        String metaString = "<html><body><p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.how_it_works_heading1)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks1)+"</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.how_it_works_heading2)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks2)+"</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.how_it_works_heading3)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks3)+"</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.how_it_works_heading4)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks4)+"</font></p> <p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"+getString(R.string.how_it_works_heading5)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks5)+"</font></p> <p align=\"justify\"><font size=\"2\">"+getString(R.string.howitworks6)+"</font></p> </body></html>";
        // The page is loaded from the string itself with a text/html type and no base URL, so
        // nothing is fetched apart from what the markup itself references.
        webView.loadData(metaString,"text/html","utf-8");
        return view;
    }
}
