/*
 * Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which is not
 * served by Maven Central. Only what the app calls: MaterialShowcaseView.Builder(Activity) with
 * setTarget, setDismissText, setContentText, setDelay, singleUse and show(). The showcase is a dark
 * overlay over the activity's content with the content text and a dismiss button, shown once per
 * singleUse id.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS_PREFIX = "status_";
    private static final int COLOR_OVERLAY = 0xCC000000;

    private MaterialShowcaseView(Activity activity, CharSequence contentText, CharSequence dismissText) {
        super(activity);
        setBackgroundColor(COLOR_OVERLAY);
        // The overlay takes the taps meant for the screen below until it is dismissed.
        setClickable(true);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(padding, padding, padding, padding);

        TextView content = new TextView(activity);
        content.setText(contentText);
        content.setTextColor(0xFFFFFFFF);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.setGravity(Gravity.CENTER);
        box.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button dismiss = new Button(activity);
        dismiss.setText(dismissText);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
            }
        });
        LinearLayout.LayoutParams dismissParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dismissParams.topMargin = padding;
        box.addView(dismiss, dismissParams);

        addView(box, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public static class Builder {

        private final Activity activity;
        private View target;
        private CharSequence dismissText;
        private CharSequence contentText;
        private int delay;
        private String singleUseId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The view the hint is about. The callers hide it right after show(), so the hint is shown
         * over the middle of the screen rather than drawn around the target.
         */
        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public Builder setContentText(CharSequence contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Milliseconds to wait before the showcase appears.
         */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        /**
         * The showcase with this id is shown only once; later show() calls with the same id do nothing.
         */
        public Builder singleUse(String showcaseId) {
            this.singleUseId = showcaseId;
            return this;
        }

        /**
         * After the delay, puts the showcase over the activity's content, unless a showcase with the
         * same singleUse id has been shown before.
         */
        public MaterialShowcaseView show() {
            final MaterialShowcaseView showcase = new MaterialShowcaseView(activity, contentText, dismissText);
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (singleUseId != null && prefs.getBoolean(STATUS_PREFIX + singleUseId, false)) {
                return showcase;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (singleUseId != null) {
                        prefs.edit().putBoolean(STATUS_PREFIX + singleUseId, true).apply();
                    }
                    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                    content.addView(showcase, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, delay);
            return showcase;
        }
    }
}
