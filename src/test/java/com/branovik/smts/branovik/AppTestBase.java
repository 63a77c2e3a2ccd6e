package com.branovik.smts.branovik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's tests: the API stand-in up and reset, no one signed in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String USER = "user@example.com";
    protected static final String PASSWORD = "secret1";

    @Before
    public void startServer() {
        ApiServer.ensureRunning();
        ApiServer.reset();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected void signIn() {
        CP_s_preferences.setString(context(), "email", USER);
        CP_s_preferences.setString(context(), "username", "Test User");
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(context(), type);
        }
        intent.setClass(context(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the server's answers have been handled. */
    protected void settle() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 6);
    }

    /** Loops on a short sleep plus a main-looper idle until the condition holds; false if it never did. */
    protected boolean waitUntil(Callable<Boolean> condition, int rounds) {
        for (int i = 0; i < rounds; i++) {
            try {
                // Advancing the clock lets delayed messages (Picasso's batches) come through.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(100);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return false;
    }

    protected boolean waitUntilShown(final View view) {
        return waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        }, 60);
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        if (view != null) {
            TextView text = (TextView) view.findViewById(R.id.toast_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view of the pager page of the given fragment type, once the pager has made it. */
    protected View page(final AppCompatActivity activity, final Class<? extends Fragment> type) {
        final View[] found = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = f.getView();
                    }
                }
                return found[0] != null;
            }
        }, 30);
        assertNotNull(type.getSimpleName() + " never showed", found[0]);
        return found[0];
    }

    /** Every text under the view, depth first. */
    protected static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A new holder for the row's type, bound to that row by the list's own adapter. */
    @SuppressWarnings("unchecked")
    protected RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Every row of the list, bound by its own adapter, once the list shows. */
    protected List<View> rows(View page, int listId) {
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        assertTrue("the list never showed", waitUntilShown(list));
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(bound(list, i).itemView);
        }
        return out;
    }

    /** Every text of the rows, row after row. */
    protected List<String> texts(List<View> rows) {
        List<String> out = new ArrayList<>();
        for (View row : rows) {
            texts(row, out);
        }
        return out;
    }

    /** The laid-out row view at position, scrolled to it first. */
    protected View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> false, 2);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }
}
