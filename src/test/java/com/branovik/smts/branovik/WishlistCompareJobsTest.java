/*
 * Drives the wishlist tab, the compare tab and the product page's compare button through
 * Robolectric activities backed by the local ApiServer, then asserts on views, toasts, started
 * intents and the server's stored users. Each test launches an activity, taps views, and polls
 * with waitUntil or waitUntilShown before asserting, because the screens fill from HTTP answers.
 * The compare tests share fillSlot, which plays the round trip to CompareSearchActivity by hand:
 * it catches the intent that a slot starts, launches the search screen, picks a row and feeds the
 * result back with receiveResult. Both compare paths end in checkComparison, which checks the
 * final intent and the screen it opens.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the wishlist tab, the compare tab and compare from a product page. */
public class WishlistCompareJobsTest extends AppTestBase {

    /**
     * Rows are matched by exact text, so these must equal the names the server gives the two Nova
     * products.
     */
    private static final String NOVA_BLUE = "Nova X1 (Midnight Blue, 32 GB)";
    private static final String NOVA_GRAPHITE = "Nova X1 (Graphite, 128 GB)";

    // ---- job 1: wishlist tab ----

    @Test
    public void wishlistTabListsSwitchesOpensAndDeletes() throws Exception {
        // The wishlist checked on the server at the end is the one stored for USER.
        signIn();
        // the heart on a product page adds to the wishlist the tab lists
        Intent product = new Intent();
        product.putExtra("product_id", "101");
        product.putExtra("product_slug", "nova-x1-midnight-blue-32-gb");
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, product);
        // The compare view showing is taken as the sign that the product page has loaded before
        // the heart is tapped.
        assertTrue(waitUntilShown(page.findViewById(R.id.compare)));
        page.findViewById(R.id.wishlist_icon).performClick();
        // The test waits for the toast text instead of asserting at once, because the add answer
        // arrives asynchronously.
        assertTrue(waitUntil(toastIs("Item Added to WishList"), 60));

        HomeActivity2 home = tab(R.id.tab_wishlist_new);
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.wishlist_recyclerview);
        assertTrue("the wishlist never showed", waitUntilShown(list));
        // There are three tiles; the delete below removes Zeta and leaves two.
        assertEquals(3, list.getAdapter().getItemCount());
        // scrollTo is needed because a RecyclerView only has children for laid-out rows, so row()
        // alone would miss an off-screen tile.
        assertNotNull(scrollTo(list, NOVA_BLUE, R.id.product_name));
        assertNotNull(scrollTo(list, "Aero Book 14 (Core i7, 8 GB, 512 GB SSD)", R.id.product_name));
        // This scrolls back to the first rows, so that the tiles looked up later by row() are
        // among the laid-out children.
        list.scrollToPosition(0);
        settle();

        // the FAB switches grid -> list
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        home.findViewById(R.id.fabbutton).performClick();
        settle();
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to show that
        // the switch went to a plain linear list.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);

        // a tile opens its product
        row(list, "Zeta X1 (Graphite, 64 GB)").findViewById(R.id.productdetails).performClick();
        // The tap starts an activity instead of showing it here; nextStarted gives the intent that
        // the home activity started.
        Intent opened = nextStarted(home);
        assertEquals(ShowProductDetailPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("zeta-x1-graphite-64-gb", opened.getStringExtra("product_slug"));

        // the heart asks, then deletes on the server and from the list
        row(list, "Zeta X1 (Graphite, 64 GB)").findViewById(R.id.product_wishlist).performClick();
        // The dialog shown by the heart is fetched through Robolectric's ShadowDialog.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.delete_button).performClick();
        // Waiting for the removal toast also waits for the server's answer, after which the dialog
        // is expected to be closed.
        assertTrue(waitUntil(toastIs("Item Removed from WishList"), 60));
        assertFalse(ask.isShowing());
        settle();
        // After the deletion, the count drops from 3 to 2 and no laid-out row reads Zeta.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(row(list, "Zeta X1 (Graphite, 64 GB)"));
        // The server side is checked too: USER's stored wishlist keeps the other two ids in order,
        // 131 then 101.
        JSONArray kept = user(USER).getJSONArray("wishlist");
        assertEquals(2, kept.length());
        assertEquals("131", kept.getJSONObject(0).getString("product_id"));
        assertEquals("101", kept.getJSONObject(1).getString("product_id"));
    }

    @Test
    public void wishlistGuestEmptyAndOfflineStates() throws Exception {
        // guest: no request, the empty view, continueShop goes home
        HomeActivity2 home = tab(R.id.tab_wishlist_new);
        View empty = home.findViewById(R.id.wishlist_empty);
        assertTrue(waitUntilShown(empty));
        assertEquals(View.GONE, home.findViewById(R.id.fabbutton).getVisibility());
        home.findViewById(R.id.continueShop).performClick();
        // continueShop both finishes this screen and starts a new HomeActivity2, so the finishing
        // flag and the started intent are both checked.
        assertTrue(home.isFinishing());
        assertEquals(HomeActivity2.class.getName(), nextStarted(home).getComponent().getClassName());

        // a user with an empty wishlist (No-Data body)
        CP_s_preferences.setString(context(), "email", "jane@example.com");
        home = tab(R.id.tab_wishlist_new);
        assertTrue(waitUntilShown(home.findViewById(R.id.wishlist_empty)));
        assertEquals(View.GONE, home.findViewById(R.id.wishlist_recyclerview).getVisibility());

        // server down: retry panel; back up: retry lists it
        signIn();
        // Stopping the server before the tab opens makes the wishlist request fail, which brings
        // up the no_internet panel.
        ApiServer.stop();
        home = tab(R.id.tab_wishlist_new);
        View noInternet = home.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        // The server must be running again before retry is tapped, because retry sends the request
        // again.
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        assertTrue(waitUntilShown(home.findViewById(R.id.wishlist_recyclerview)));
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    // ---- job 2: compare tab ----

    @Test
    public void compareTabPicksTwoProductsAndComparesThem() throws Exception {
        HomeActivity2 home = compareTab();
        // "11" is the category id that a slot sends while Mobiles, the category compareTab
        // asserts, is selected.
        fillSlot(home, R.id.left_product_layout, "11", NOVA_BLUE);
        fillSlot(home, R.id.right_product_layout, "11", NOVA_GRAPHITE);
        assertEquals(NOVA_BLUE, text(home, R.id.left_product_name));
        assertEquals(NOVA_GRAPHITE, text(home, R.id.right_product_name));

        home.findViewById(R.id.compare_productsBtn).performClick();
        checkComparison(nextStarted(home));
    }

    @Test
    public void compareChecksRefuseMissingSameAndClearOnCategoryChange() throws Exception {
        HomeActivity2 home = compareTab();
        // one typed letter asks for nothing
        home.findViewById(R.id.left_product_layout).performClick();
        // The left slot's intent is launched here without fillSlot, so that only one letter is
        // typed into the search box.
        CompareSearchActivity search = launch(CompareSearchActivity.class, nextStarted(home));
        ((EditText) search.findViewById(R.id.search_product)).setText("n");
        settle();
        // A null adapter shows that no search ran: the screen wants more than one letter before it
        // asks the server.
        assertNull(((RecyclerView) search.findViewById(R.id.search_recyclerview)).getAdapter());
        // Finishing without a result leaves the left slot empty for the missing-slot check below.
        search.finish();

        // missing slot
        home.findViewById(R.id.compare_productsBtn).performClick();
        assertEquals("Please Add Products To Compare", latestToast());
        fillSlot(home, R.id.left_product_layout, "11", NOVA_BLUE);
        home.findViewById(R.id.compare_productsBtn).performClick();
        assertEquals("Please Add Products To Compare", latestToast());
        // The refused compare started nothing, so nextStarted gives null.
        assertNull(nextStarted(home));

        // the same product twice
        fillSlot(home, R.id.right_product_layout, "11", NOVA_BLUE);
        // Picking the left product again for the right slot is refused at once with a toast, and
        // the right slot keeps its add_to_compare text.
        assertEquals("Compare of Two Similar Products is UnAvaliable, Please Try Another", latestToast());
        assertEquals(home.getString(R.string.add_to_compare), text(home, R.id.right_product_name));

        // another category clears both slots
        fillSlot(home, R.id.right_product_layout, "11", NOVA_GRAPHITE);
        Spinner spinner = (Spinner) home.findViewById(R.id.compare_category);
        // Selecting another spinner entry must clear both filled slots and hide the close icon, so
        // the compare button is refused again.
        spinner.setSelection(2);
        settle();
        assertEquals(home.getString(R.string.add_to_compare), text(home, R.id.left_product_name));
        assertEquals(home.getString(R.string.add_to_compare), text(home, R.id.right_product_name));
        assertEquals(View.GONE, home.findViewById(R.id.left_product_image_close).getVisibility());
        home.findViewById(R.id.compare_productsBtn).performClick();
        assertEquals("Please Add Products To Compare", latestToast());
        assertNull(nextStarted(home));
    }

    // ---- job 3: compare from a product page ----

    @Test
    public void compareFromProductPage() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("product_slug", "nova-x1-midnight-blue-32-gb");
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        final View compare = page.findViewById(R.id.compare);
        assertNotNull(compare);
        assertTrue(waitUntilShown(compare));
        compare.performClick();
        Intent toCompare = nextStarted(page);
        // The product page opens CompareProducts, a screen apart from the home tab, which uses the
        // same slot and button ids.
        assertEquals(CompareProducts.class.getName(), toCompare.getComponent().getClassName());

        CompareProducts screen = launch(CompareProducts.class, toCompare);
        // The page's own product fills the left slot from the start.
        assertEquals(NOVA_BLUE, text(screen, R.id.left_product_name));
        // its own checks: the right slot missing, then the same product as the left
        screen.findViewById(R.id.compare_productsBtn).performClick();
        assertEquals("Please Add Products To Compare", latestToast());
        // fillSlot also asserts that this screen asks for category "11".
        fillSlot(screen, R.id.right_product_layout, "11", NOVA_BLUE);
        assertEquals("Compare of Two Similar Products is UnAvaliable, Please Try Another", latestToast());
        screen.findViewById(R.id.compare_productsBtn).performClick();
        assertNull(nextStarted(screen));

        fillSlot(screen, R.id.right_product_layout, "11", NOVA_GRAPHITE);
        assertEquals(NOVA_GRAPHITE, text(screen, R.id.right_product_name));
        screen.findViewById(R.id.compare_productsBtn).performClick();
        checkComparison(nextStarted(screen));
    }

    // ---- helpers ----

    private HomeActivity2 tab(int tabId) {
        // Each call launches a fresh HomeActivity2 and taps a bottom-bar tab by its id, then
        // settles before the caller looks at views.
        HomeActivity2 home = launch(HomeActivity2.class, null);
        home.findViewById(tabId).performClick();
        settle();
        return home;
    }

    private HomeActivity2 compareTab() {
        HomeActivity2 home = tab(R.id.tab_compare_new);
        // compareLayout only shows once the categories have arrived; the spinner must then list
        // five of them with Mobiles selected, which is the state the callers' "11" relies on.
        assertTrue("the categories never came", waitUntilShown(home.findViewById(R.id.compareLayout)));
        settle();
        Spinner spinner = (Spinner) home.findViewById(R.id.compare_category);
        assertEquals("Mobiles", spinner.getSelectedItem());
        assertEquals(5, spinner.getAdapter().getCount());
        return home;
    }

    /** Taps a slot, searches in CompareSearchActivity as the slot asked, picks the named product and hands the result back. */
    private void fillSlot(Activity caller, int slot, String categoryId, String name) throws Exception {
        caller.findViewById(slot).performClick();
        Intent ask = nextStarted(caller);
        assertEquals(CompareSearchActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(categoryId, ask.getStringExtra("category_id"));
        // A copy of the caught intent is launched, so ask itself is unchanged when it is passed to
        // receiveResult below.
        CompareSearchActivity search = launch(CompareSearchActivity.class, new Intent(ask));
        ((EditText) search.findViewById(R.id.search_product)).setText(name.substring(0, 7));
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recyclerview);
        final String wanted = name;
        // This polls until a laid-out row reads the exact name, with 60 as the limit passed to
        // waitUntil.
        assertTrue("no search result " + name, waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(results, wanted) != null;
            }
        }, 60));
        row(results, name).performClick();
        // The pick must finish the search with RESULT_OK.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // receiveResult hands the search's result intent to the caller as the answer to ask, and
        // the caller then fills the slot from it.
        shadowOf(caller).receiveResult(ask, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
    }

    private void checkComparison(Intent intent) throws Exception {
        assertEquals(CompareTwoProducts.class.getName(), intent.getComponent().getClassName());
        // Both compare paths must end with the Nova products: 101 on the left and 126 on the
        // right.
        assertEquals("101", intent.getStringExtra("left_product_id"));
        assertEquals("126", intent.getStringExtra("right_product_id"));
        CompareTwoProducts screen = launch(CompareTwoProducts.class, intent);
        final RecyclerView groups = (RecyclerView) screen.findViewById(R.id.compare_products_recycler);
        assertTrue("no features", waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both an adapter and at least one laid-out group, because the
                // features arrive after the screen opens.
                return groups.getAdapter() != null && groups.getChildCount() > 0;
            }
        }, 60));
        assertEquals(NOVA_BLUE, text(screen, R.id.left_product_name));
        assertEquals(NOVA_GRAPHITE, text(screen, R.id.right_product_name));
        assertTrue(text(screen, R.id.left_product_price).startsWith("Rs. "));
        assertTrue(text(screen, R.id.right_product_price).startsWith("Rs. "));
        // There are five feature groups; Memory is reached by scrolling, because not every group
        // need be laid out.
        assertEquals(5, groups.getAdapter().getItemCount());
        // Memory: Expandable is "" on the left, "Up to 512 GB" on the right
        View memory = scrollTo(groups, "Memory", R.id.featureName);
        assertNotNull(memory);
        View expandable = row((RecyclerView) memory.findViewById(R.id.compare_child_recyclerview), "Expandable",
                R.id.featurekeyValueName);
        assertNotNull(expandable);
        // The left product's empty Expandable value is shown as "NA".
        assertEquals("NA", ((TextView) expandable.findViewById(R.id.featurekeyValue1)).getText().toString());
        assertEquals("Up to 512 GB", ((TextView) expandable.findViewById(R.id.featurekeyValue2)).getText().toString());
    }

    /** Scrolls the list row by row until a row whose view textId reads text is shown. */
    private View scrollTo(RecyclerView list, String text, int textId) {
        // This scrolls one position at a time and checks the laid-out rows after each step,
        // returning the first match, or null when the end is reached without one.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            settle();
            View shown = row(list, text, textId);
            if (shown != null) {
                return shown;
            }
        }
        return null;
    }

    private View row(RecyclerView list, String text) {
        return row(list, text, R.id.product_name);
    }

    /** The shown row of the list whose view textId reads text. */
    private View row(RecyclerView list, String text, int textId) {
        // Only children that are laid out right now are searched; a child without the textId view
        // is skipped, and the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView t = (TextView) child.findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private String text(Activity activity, int id) {
        // This throws if the id is missing from the activity's layout or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest toast is read again on each call, so waitUntil can poll it.
                return text.equals(latestToast());
            }
        };
    }

    private JSONObject user(String email) throws Exception {
        // This returns the first user in the server's users array whose email matches exactly, or
        // null when none does.
        JSONArray users = ApiServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
