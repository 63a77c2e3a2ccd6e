/*
 * Robolectric tests that drive the coupon browsing screens against a stub API server and check
 * what they list, filter, record and start. A test launches a screen, finds a tab's root view or a
 * list, waits for the list to load, then clicks a row and captures the started intent. It
 * relaunches that intent to go one level deeper: stores tab to a store's coupons, or categories
 * tab to a category's stores to a store's offers to coupon detail. Some expected counts are
 * derived from the server's seeded state instead of being typed in. Two tests stop the server to
 * cover the failure and retry paths.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.AllCouponesTab;
import com.branovik.smts.branovik.Fragments.AllStoresTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Uses launch, row, settle, nextStarted, waitUntilShown and the other helpers inherited from
 * AppTestBase.
 */
public class CouponJobsTest extends AppTestBase {

    /**
     * Returns the view of the first attached fragment of the given type, in the fragment manager's
     * order. It fails the test instead of returning null, so callers can use the result directly.
     */
    private View tab(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Fails the test if the list is not shown within waitUntilShown's wait. It then settles so
     * that the adapter count and rows are current before callers read them.
     */
    private RecyclerView list(View root, int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        assertTrue("the list never showed", waitUntilShown(list));
        settle();
        return list;
    }

    /**
     * The cast assumes the id is a TextView; an id missing from root gives a NullPointerException.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks a row's store_layout and returns the screen it starts, launched with that intent. */
    private <T extends Activity> T open(Activity from, RecyclerView list, int position, Class<T> type) {
        row(list, position).findViewById(R.id.store_layout).performClick();
        Intent next = nextStarted(from);
        // Checks the target class before launching, so a wrong destination fails here and not
        // inside the launched screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The seeded coupons of a store (by slug), in a category when given. */
    private int coupons(String slug, String category) throws Exception {
        JSONObject state = ApiServer.state();
        String storeId = null;
        JSONArray stores = state.getJSONArray("stores");
        // With duplicate slugs the last match wins. With no match storeId stays null, the equals
        // test below is never true, and the result is 0.
        for (int i = 0; i < stores.length(); i++) {
            if (stores.getJSONObject(i).getString("slug").equals(slug)) {
                storeId = stores.getJSONObject(i).getString("id");
            }
        }
        int n = 0;
        JSONArray all = state.getJSONArray("coupons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            // A null category counts every coupon of the store; coupons("megamart", "Electronics")
            // counts only that store's coupons whose category is exactly Electronics.
            if (c.getString("store").equals(storeId) && (category == null || c.getString("category").equals(category))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Opens the store page and clicks rows in order until one starts an intent whose type extra
     * matches, then returns that intent unlaunched. Scrolling to each row first gives it a view
     * for row() to read.
     */
    private Intent couponRow(String slug, String type) throws Exception {
        StoresBySlug store = launch(StoresBySlug.class, new Intent().putExtra("slug", slug));
        RecyclerView rows = list(store.getWindow().getDecorView(), R.id.couponitem_recyclerview);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            settle();
            row(rows, i).findViewById(R.id.store_layout).performClick();
            Intent next = nextStarted(store);
            if (type.equals(next.getStringExtra("type"))) {
                return next;
            }
        }
        // Reached when no row's intent has the type, including when the list is empty.
        throw new AssertionError("no " + type + " at " + slug);
    }

    /**
     * The stores tab holds four seeded stores, the first row shows its offer count, and a search
     * narrows the list to one row that opens its store page.
     */
    @Test
    public void storesTabListsStoresFiltersAndOpensStoreCoupons() throws Exception {
        Coupones_Offers screen = launch(Coupones_Offers.class, null);
        View stores = tab(screen, AllCouponesTab.class);
        RecyclerView grid = list(stores, R.id.coupones_recyclerview);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(coupons("shopkart", null) + " Offers", text(row(grid, 0), R.id.count));

        ((EditText) stores.findViewById(R.id.allcoupons_search)).setText(" MEGA");
        settle();
        assertEquals(1, grid.getAdapter().getItemCount());

        StoresBySlug store = open(screen, grid, 0, StoresBySlug.class);
        assertEquals("megamart", text(store.getWindow().getDecorView(), R.id.store_name));
        RecyclerView coupons = list(store.getWindow().getDecorView(), R.id.couponitem_recyclerview);
        assertEquals(coupons("megamart", null), coupons.getAdapter().getItemCount());
        assertEquals("Exchange offer on smartphones", text(row(coupons, 0), R.id.short_description));
        assertEquals("Ends On: 2024-12-13", text(row(coupons, 0), R.id.endDate));
    }

    /**
     * The categories tab is filtered, a category opens its stores, and a store opens its offers,
     * down to one coupon's detail intent.
     */
    @Test
    public void categoriesTabOpensCategoryStoresThenStoreOffers() throws Exception {
        Coupones_Offers screen = launch(Coupones_Offers.class, null);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tab_layout);
        // Tab index 1 is selected before AllStoresTab is read; its rows show category names.
        tabs.getTabAt(1).select();
        settle();
        View categories = tab(screen, AllStoresTab.class);
        RecyclerView rows = list(categories, R.id.coupones_srores_recyclerview);
        assertEquals("Mobiles", text(row(rows, 0), R.id.catagories));

        ((EditText) categories.findViewById(R.id.allcategory_search)).setText("elec");
        settle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Electronics", text(row(rows, 0), R.id.catagories));
        row(rows, 0).findViewById(R.id.stores_layout).performClick();
        Intent next = nextStarted(screen);
        assertEquals(StoresByCategory.class.getName(), next.getComponent().getClassName());
        StoresByCategory category = launch(StoresByCategory.class, next);

        assertEquals("Electronics", text(category.getWindow().getDecorView(), R.id.category_name));
        RecyclerView grid = list(category.getWindow().getDecorView(), R.id.coupones_recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The row checked here, index 1, is the same row opened below, whose offers screen then
        // lists a single coupon.
        assertEquals(coupons("megamart", "Electronics") + " Offers", text(row(grid, 1), R.id.count));

        OffersByStore offers = open(category, grid, 1, OffersByStore.class);
        RecyclerView coupons = list(offers.getWindow().getDecorView(), R.id.couponitem_recyclerview);
        assertEquals(1, coupons.getAdapter().getItemCount());
        assertEquals("10% off on laptops", text(row(coupons, 0), R.id.short_description));
        row(coupons, 0).findViewById(R.id.store_layout).performClick();
        Intent detail = nextStarted(offers);
        assertEquals(CouponDetail.class.getName(), detail.getComponent().getClassName());
        // The coupon id and code are checked as extras on the captured intent, before any
        // CouponDetail exists.
        assertEquals("705", detail.getStringExtra("cp_id"));
        assertEquals("MEGA10", detail.getStringExtra("code"));
    }

    /**
     * Signing in first is what lets the recorded visit carry the USER email.
     */
    @Test
    public void couponDetailRecordsVisitRevealsAndCopiesCodeAndOpensStore() throws Exception {
        signIn();
        Intent row = couponRow("shopkart", "Coupon");
        CouponDetail detail = launch(CouponDetail.class, row);
        View root = detail.getWindow().getDecorView();
        assertEquals("Rs. 500 off on mobiles above Rs. 10000", text(root, R.id.store_title));
        assertEquals("Start Date : 2024-05-01", text(root, R.id.startDate));
        assertEquals("End Date : 2024-12-10", text(root, R.id.endDate));
        assertEquals("Valid once per user on prepaid orders.", text(root, R.id.description));

        // The newest entry in the server's visits list is taken as the one this launch recorded.
        JSONArray visits = ApiServer.state().getJSONArray("visits");
        JSONObject visit = visits.getJSONObject(visits.length() - 1);
        assertEquals("coupon", visit.getString("kind"));
        assertEquals("701", visit.getString("cp_id"));
        assertEquals(USER, visit.getString("email"));
        assertEquals("mobile", visit.getString("type"));

        root.findViewById(R.id.click2Reveal).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("FLAT500", ((TextView) popup.findViewById(R.id.couponCode)).getText().toString());
        // The code is already on the clipboard once the popup opens, before any click on it;
        // clicking the code then brings the toast.
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FLAT500", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        popup.findViewById(R.id.couponCode).performClick();
        assertEquals("Coupon Code Copied", latestToast());

        // The store button both closes the popup and starts a view intent for a fixed browser
        // package, with the coupon's tracking address and device as data.
        popup.findViewById(R.id.store_button).performClick();
        assertFalse(popup.isShowing());
        Intent tab = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("http://api.dealsite.example/json/coupon-track-url.php?cp_id=701&device=Android",
                tab.getData().toString());
    }

    /**
     * A Promotion row carries an empty details extra, which is shown as a placeholder. Its popup
     * has a store button but no code view, and another type gets no popup.
     */
    @Test
    public void promotionShowsDealPopupOtherTypesNothingEmptyDetailsPlaceholder() throws Exception {
        Intent row = couponRow("zenstore", "Promotion");
        assertEquals("", row.getStringExtra("details"));
        CouponDetail detail = launch(CouponDetail.class, row);
        assertEquals("No Description", text(detail.getWindow().getDecorView(), R.id.description));
        detail.findViewById(R.id.click2Reveal).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNull(popup.findViewById(R.id.couponCode));
        assertNotNull(popup.findViewById(R.id.store_button));

        // Resetting clears the promotion popup, so getLatestDialog is null unless the Cashback
        // launch shows a new dialog.
        ShadowDialog.reset();
        // A copy of the promotion intent with only the type extra changed to Cashback.
        CouponDetail other = launch(CouponDetail.class, new Intent(row).putExtra("type", "Cashback"));
        other.findViewById(R.id.click2Reveal).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The screen, launched with the server down, stops its spinner and asks to try again. */
    private void saysTryAgain(Class<? extends Activity> type, Intent intent) {
        // Clears old toasts so that one left by an earlier screen cannot satisfy the wait.
        ShadowToast.reset();
        Activity screen = launch(type, intent);
        // The bound 60 is passed as is to waitUntil; the spinner view must end up GONE, not just
        // the toast appear.
        assertTrue(waitUntil(() -> "Try Again later".equals(latestToast()), 60));
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());
    }

    /**
     * All three intents are captured while the server is up, since each comes from a row of the
     * screen before it. Only then is the server stopped and each screen relaunched from its saved
     * intent.
     */
    @Test
    public void storeAndCategoryScreensSayWhenTheyCannotLoad() {
        Coupones_Offers screen = launch(Coupones_Offers.class, null);
        row(list(tab(screen, AllCouponesTab.class), R.id.coupones_recyclerview), 0).findViewById(R.id.store_layout).performClick();
        Intent store = nextStarted(screen);
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        row(list(tab(screen, AllStoresTab.class), R.id.coupones_srores_recyclerview), 0).findViewById(R.id.stores_layout).performClick();
        Intent category = nextStarted(screen);
        StoresByCategory stores = launch(StoresByCategory.class, category);
        row(list(stores.getWindow().getDecorView(), R.id.coupones_recyclerview), 0).findViewById(R.id.store_layout).performClick();
        Intent offers = nextStarted(stores);

        ApiServer.stop();
        saysTryAgain(StoresBySlug.class, store);
        saysTryAgain(StoresByCategory.class, category);
        saysTryAgain(OffersByStore.class, offers);
    }

    @Test
    public void searchTextKeptWhenTheScreenIsRecreated() {
        // A controller is built here instead of using launch, because recreate() is needed below.
        ActivityController<Coupones_Offers> controller = Robolectric.buildActivity(Coupones_Offers.class,
                new Intent(context(), Coupones_Offers.class)).setup().visible();
        settle();
        View stores = tab(controller.get(), AllCouponesTab.class);
        View categories = tab(controller.get(), AllStoresTab.class);
        // Both lists are loaded before typing, so the search text is entered on populated tabs.
        list(stores, R.id.coupones_recyclerview);
        list(categories, R.id.coupones_srores_recyclerview);
        ((EditText) stores.findViewById(R.id.allcoupons_search)).setText("mega");
        ((EditText) categories.findViewById(R.id.allcategory_search)).setText("elec");

        // As on a rotation: the restored text reaches the new views before their lists load.
        controller.recreate();
        settle();
        // Views are looked up again because recreate replaces the activity and its fragments; the
        // old references point at discarded views.
        stores = tab(controller.get(), AllCouponesTab.class);
        categories = tab(controller.get(), AllStoresTab.class);
        assertEquals("mega", ((EditText) stores.findViewById(R.id.allcoupons_search)).getText().toString());
        assertEquals("elec", ((EditText) categories.findViewById(R.id.allcategory_search)).getText().toString());
        // The lists must load after recreation even though the restored text was already in place.
        assertTrue(list(stores, R.id.coupones_recyclerview).getAdapter().getItemCount() > 0);
        assertTrue(list(categories, R.id.coupones_srores_recyclerview).getAdapter().getItemCount() > 0);
    }

    @Test
    public void bothTabsShowRetryWhenServerIsDownAndLoadOnRetry() {
        // The server is stopped before launch, so both tabs' first loads fail and show their
        // no_internet views.
        ApiServer.stop();
        Coupones_Offers screen = launch(Coupones_Offers.class, null);
        View stores = tab(screen, AllCouponesTab.class);
        View categories = tab(screen, AllStoresTab.class);
        assertTrue(waitUntilShown(stores.findViewById(R.id.no_internet)));
        assertTrue(waitUntilShown(categories.findViewById(R.id.no_internet)));

        // The server is restarted before either retry click, so each click's reload can succeed.
        ApiServer.ensureRunning();
        stores.findViewById(R.id.retry).performClick();
        categories.findViewById(R.id.retry).performClick();
        // list() waits for the reloaded list, so these counts and visibilities are read after the
        // retry's load.
        assertEquals(4, list(stores, R.id.coupones_recyclerview).getAdapter().getItemCount());
        assertTrue(list(categories, R.id.coupones_srores_recyclerview).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, stores.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.GONE, categories.findViewById(R.id.no_internet).getVisibility());
    }
}
