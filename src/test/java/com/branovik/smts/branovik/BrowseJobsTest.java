package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseJobsTest extends AppTestBase {

    // ---- helpers ----

    private Intent subcategory(String name, String slug) {
        Intent intent = new Intent(context(), ShowAllProductsByName.class);
        intent.putExtra("subcatagoryname", name);
        intent.putExtra("subSlug", slug);
        return intent;
    }

    private void waitForCount(final RecyclerView list, final int count) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                        && list.getAdapter().getItemCount() == count;
            }
        }, 60);
        assertNotNull("no list", list.getAdapter());
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settleBriefly();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void settleBriefly() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 2);
    }

    private void pickFromDialog(String title, int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    private Intent waitForStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted(activity);
                return next[0] != null;
            }
        }, 60);
        assertNotNull("nothing was started", next[0]);
        return next[0];
    }

    private JSONObject user(String email) throws Exception {
        JSONArray users = ApiServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no user " + email);
    }

    private boolean inWishlist(String productId) throws Exception {
        JSONArray list = user(USER).getJSONArray("wishlist");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("product_id").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /** A finger drag from the top of the list to far past its end. */
    private void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        settleBriefly();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, -100000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, -100000, 0));
    }

    // ---- 1. ShowAllProductsByName ----

    @Test
    public void subcategoryListSortsPagesSwitchesAndOpensAProduct() {
        ShowAllProductsByName screen = launch(ShowAllProductsByName.class, subcategory("Mobiles", "mobiles"));
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 24);
        assertEquals("Mobiles", ((TextView) screen.findViewById(R.id.subcatagory_name)).getText().toString());

        screen.findViewById(R.id.sortButton).performClick();
        pickFromDialog("Sort By Price", 0);
        waitForCount(list, 24);
        assertEquals("6999", text(row(list, 0), R.id.product_price));
        assertEquals("Nova X1 (Midnight Blue, 32 GB)", text(row(list, 0), R.id.product_name));

        screen.findViewById(R.id.sortButton).performClick();
        pickFromDialog("Sort By Price", 1);
        waitForCount(list, 24);
        assertEquals("26499", text(row(list, 0), R.id.product_price));

        scrollToEnd(list);
        waitForCount(list, 27);

        shadowOf(screen).clickMenuItem(R.id.grid);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(screen).clickMenuItem(R.id.grid);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        row(list, 0).findViewById(R.id.productdetails).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ShowProductDetailPage.class.getName(), next.getComponent().getClassName());
        assertEquals("kite-x2-coral-red-128-gb", next.getStringExtra("product_slug"));
    }
}
