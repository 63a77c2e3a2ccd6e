/*
 * Stand-in for the BottomBar library (com.roughike.bottombar), which is not served by Maven Central.
 * Only what the app calls: a horizontal bar of tabs read from the XML resource named by the layout
 * attribute app:bb_tabXmlResource (<tabs><tab id="@+id/..." title="..."/></tabs>); a tap selects a tab
 * and reports its id; setting the listener reports the selected tab at once.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class BottomBar extends LinearLayout {

    // Plain colour ints: the bar is blue (#1565C0), the selected tab white, the others light blue.
    private static final int COLOR_BAR = 0xFF1565C0;
    private static final int COLOR_TAB_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_TAB = 0xFFBBDEFB;

    private OnTabSelectListener onTabSelectListener;
    private int currentTabId;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR_BAR);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();

        addTabs(tabXmlResource);
        // The first tab is selected until a tap selects another one.
        selectTab(getChildAt(0).getId());
    }

    /**
     * Keeps the listener and reports the currently selected tab to it at once.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        listener.onTabSelected(currentTabId);
    }

    private void addTabs(int tabXmlResource) {
        XmlResourceParser parser = getResources().getXml(tabXmlResource);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser.getAttributeResourceValue(null, "id", 0),
                            parser.getAttributeValue(null, "title"));
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IllegalStateException("Cannot read the tabs of the bottom bar", e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the tabs of the bottom bar", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(final int tabId, String title) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        TextView tab = new TextView(getContext());
        tab.setId(tabId);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(0, padding, 0, padding);
        tab.setClickable(true);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(tabId);
                if (onTabSelectListener != null) {
                    onTabSelectListener.onTabSelected(tabId);
                }
            }
        });
        addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTab(int tabId) {
        currentTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = tab.getId() == tabId;
            tab.setTextColor(selected ? COLOR_TAB_SELECTED : COLOR_TAB);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(selected);
        }
    }
}
