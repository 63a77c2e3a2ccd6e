/*
 * Builds styled text and shows toasts whose look comes from the toast_custom layout instead of the
 * platform default. setFont returns a new SpannableString that covers the whole input with a
 * TypefaceSpan. showToast inflates the layout from the given Activity, fills in the message, picks
 * the duration from ToastLength and shows the result.
 */
package com.branovik.smts.branovik.Utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.branovik.smts.branovik.R;

public class MsgUtils {

    /**
     * showToast maps SHORT to Toast.LENGTH_SHORT and LONG to Toast.LENGTH_LONG; passing null makes
     * that switch throw NullPointerException.
     */
    public enum ToastLength {
        SHORT, LONG
    }

    public static SpannableString setFont(Context _context, String name) {
        SpannableString spannableString1 = new SpannableString(name);
        // The span runs from index 0 to the string's length, and SPAN_EXCLUSIVE_EXCLUSIVE means
        // text later inserted at either end is not styled.
        spannableString1.setSpan(new TypefaceSpan(_context, "muli.light.ttf"), 0,
                spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString1;
    }


    // To show custom toast using toast_custom.xml
    public static void showToast(final Activity _context,
                                 final String messageToShow,
                                 final MsgUtils.ToastLength messageDuration) {
        LayoutInflater inflater = _context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom, (ViewGroup) _context
                .findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        ImageView img = (ImageView) layout.findViewById(R.id.toast_image);
        int imgResource = 0;


        Toast customToast = new Toast(_context);

        switch (messageDuration) {
            case LONG:
                customToast.setDuration(Toast.LENGTH_LONG);
                break;
            case SHORT:
                customToast.setDuration(Toast.LENGTH_SHORT);
                break;
        }

        text.setText(messageToShow);

        if (imgResource != 0) {
            img.setImageResource(imgResource);
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
        // A Toast made with the constructor has no view, so setView has to run before show() or
        // showing it fails.
        customToast.setView(layout);
        customToast.show();
    }
}
