/*
 * Robolectric tests for the browsing screens that check rows, sorting, paging, filters, hearts,
 * visits and the intents each screen starts. Data comes from ApiServer, whose state the tests read
 * and sometimes edit before a launch, and some tests stop and restart the server to reach the
 * retry views. The row text and counts in the assertions are those the server returns. The helpers
 * scroll the lists and poll with waitUntil because loads and rebinds happen asynchronously. Paging
 * is triggered by a synthetic drag, and dialog choices are made through ShadowAlertDialog.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import apistub.ApiServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product lists, filters, all deals and a deal, seasonal sale, recents and popular products. */
public class BrowseJobsTest extends AppTestBase {

    private void await(String what, Callable<Boolean> condition) {
        // Fails with the given message if the condition is not met within 60 polling rounds.
        assertTrue(what, waitUntil(condition, 60));
    }

    private void waitForCount(RecyclerView list, int count) {
        // Checks visibility, the adapter and the exact count together. A list that is still hidden
        // or still shows the old count keeps the wait going.
        await("a list of " + count, () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == count);
    }

    /** A reload may keep the row count, so this waits for a row's text. */
    private void waitForRow(RecyclerView list, int position, int id, String expected) {
        await(expected, () -> {
            if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
                return false;
            }
            // The scroll is repeated every round because the holder exists only once the row has
            // been laid out, and until then findViewHolderForAdapterPosition returns null.
            list.scrollToPosition(position);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && expected.equals(text(holder.itemView, id));
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drag from the top of the list to far past its end. */
    private void dragToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        // Two idle rounds let the scroll to the top lay out before the touch events arrive.
        waitUntil(() -> false, 2);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // The short move from y 300 to 250 starts the drag. The next move, to y -100000, scrolls
        // far past the end so that the screen's scroll listener asks for the next page. The up
        // event, 2000 ms after the down, ends the gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, -100000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, -100000, 0));
    }

    private void pick(String title, int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is checked first, so an item index is never clicked in the wrong dialog.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(item);
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private ShowAllProductsByName subcategory(String name, String slug) {
        Intent intent = new Intent();
        intent.putExtra("subcatagoryname", name);
        intent.putExtra("subSlug", slug);
        return launch(ShowAllProductsByName.class, intent);
    }

    private boolean inWishlist(String productId) throws Exception {
        // Matches the quoted pair in the first user's wishlist JSON. Because the quotes are part
        // of the pattern, id "10" cannot match a stored "101".
        return ApiServer.state().getJSONArray("users").getJSONObject(0).getJSONArray("wishlist").toString()
                .contains("\"product_id\":\"" + productId + "\"");
    }

    private JSONObject lastVisit() throws Exception {
        // Waits until at least one visit exists, then returns the newest.
        await("a visit", () -> ApiServer.state().getJSONArray("visits").length() > 0);
        JSONArray visits = ApiServer.state().getJSONArray("visits");
        return visits.getJSONObject(visits.length() - 1);
    }

    /**
     * Taps the heart of row 0 twice, the row bound again in between as when scrolled away and
     * back: added to, then removed from the user's wishlist.
     */
    private void toggleHeart(RecyclerView list, String productId) throws Exception {
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 0));
        View heart = holder.itemView.findViewById(R.id.product_wishlist);
        // The precondition is an unliked row 0. The screen keeps the liked state in the heart's
        // tag.
        assertEquals("Not Liked", heart.getTag());
        heart.performClick();
        await("added", () -> "Item Added to WishList".equals(latestToast()));
        assertTrue(inWishlist(productId));
        // Binding the same holder again, as a recycled row would be, makes the second tap act on
        // freshly bound state and not on what the first tap left behind.
        list.getAdapter().bindViewHolder(holder, 0);
        heart.performClick();
        await("removed", () -> "Item Removed from WishList".equals(latestToast()));
        assertFalse(inWishlist(productId));
    }

    // ---- 1. ShowAllProductsByName ----

    @Test
    public void subcategoryListSortsPagesSwitchesAndOpensAProduct() {
        ShowAllProductsByName screen = subcategory("Mobiles", "mobiles");
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        // The first page of this subcategory holds 24 products.
        waitForCount(list, 24);
        assertEquals("Mobiles", text(screen.getWindow().getDecorView(), R.id.subcatagory_name));

        screen.findViewById(R.id.sortButton).performClick();
        // Item 0 sorts from low to high: row 0 is 6999 and row 1 is 7999. Item 1 then puts 26499
        // first. Both sorts reload only the first page, so the count stays 24.
        pick("Sort By Price", 0);
        waitForRow(list, 1, R.id.product_price, "7999");
        assertEquals("6999", text(row(list, 0), R.id.product_price));
        screen.findViewById(R.id.sortButton).performClick();
        pick("Sort By Price", 1);
        waitForRow(list, 0, R.id.product_price, "26499");
        assertEquals(24, list.getAdapter().getItemCount());

        dragToEnd(list);
        // Dragging to the end appends the next page, which adds 3 rows for a total of 27.
        waitForCount(list, 27);

        // The grid menu item toggles the layout: the first click switches to a plain list and the
        // second switches back to a grid.
        shadowOf(screen).clickMenuItem(R.id.grid);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Kite X2 (Coral Red, 128 GB)", text(row(list, 0), R.id.product_name));
        shadowOf(screen).clickMenuItem(R.id.grid);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        row(list, 0).findViewById(R.id.productdetails).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ShowProductDetailPage.class.getName(), started(next));
        // A tap on a row opens the detail page with that product's slug.
        assertEquals("kite-x2-coral-red-128-gb", next.getStringExtra("product_slug"));

        // A reload in list mode keeps the list rows.
        shadowOf(screen).clickMenuItem(R.id.grid);
        // The menu click has just put the screen in list mode, and the sort below reloads the
        // data. The row is then checked for the horizontal list layout and not the grid one.
        screen.findViewById(R.id.sortButton).performClick();
        pick("Sort By Price", 0);
        waitForRow(list, 0, R.id.product_price, "6999");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 0).findViewById(R.id.productdetails)).getOrientation());
    }

    @Test
    public void subcategoryHeartsToggleForAUserAndAskAGuestToSignIn() throws Exception {
        signIn();
        RecyclerView list = subcategory("Mobiles", "mobiles").findViewById(R.id.products_recyclerview);
        waitForCount(list, 24);
        // Row 1 comes back from the server already liked for this user.
        assertEquals("Liked", row(list, 1).findViewById(R.id.product_wishlist).getTag());
        toggleHeart(list, "101");

        CP_s_preferences.doLogout(context());
        ShowAllProductsByName guest = subcategory("Mobiles", "mobiles");
        RecyclerView guestList = guest.findViewById(R.id.products_recyclerview);
        waitForCount(guestList, 24);
        row(guestList, 1).findViewById(R.id.product_wishlist).performClick();
        // For a guest, the heart opens LoginActivity instead of changing the wishlist.
        assertEquals(LoginActivity.class.getName(), started(nextStarted(guest)));
    }

    @Test
    public void emptySubcategoryShowsNoProductsAndServerDownShowsRetry() {
        // This subcategory has no products on the server, so the empty-state view is shown.
        assertTrue(waitUntilShown(subcategory("Kitchen Appliances", "kitchen-appliances").findViewById(R.id.noProductsAvaliable)));

        // With the server down, the load fails and the retry view appears. After a restart, retry
        // loads the 24 rows and hides the view.
        ApiServer.stop();
        ShowAllProductsByName screen = subcategory("Mobiles", "mobiles");
        View noInternet = screen.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        waitForCount(screen.findViewById(R.id.products_recyclerview), 24);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    // ---- 2. FilterActivity ----

    private FilterActivity openFilter(ShowAllProductsByName screen, Intent[] request) {
        // Urls.filterDataObjs is static and is filled by the list load, so the filter button is
        // tapped only after it has data.
        await("the filter definition", () -> !Urls.filterDataObjs.isEmpty());
        screen.findViewById(R.id.filterButton).performClick();
        // The request intent is kept so that receiveResult can hand the filter's answer back.
        // Robolectric does not route results between activities on its own.
        request[0] = nextStarted(screen);
        assertEquals(FilterActivity.class.getName(), started(request[0]));
        // A copy is passed because launch changes the intent it is given.
        return launch(FilterActivity.class, new Intent(request[0]));
    }

    private static String listed(ListView list, int position, int id) {
        // A row is built directly through the adapter with no convertView, so it can be read
        // without laying out the ListView.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void filterShowsCountsAppliesChosenValuesAndCancelReloads() {
        ShowAllProductsByName screen = subcategory("Headphones", "headphones");
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 5);
        Intent[] request = new Intent[1];
        FilterActivity filter = openFilter(screen, request);
        ListView labels = filter.findViewById(R.id.filter_label_container);
        ListView values = filter.findViewById(R.id.filter_values_container);
        // The two labels come from the filter data. The first label's values come with their
        // counts, for example "(3)" for the first brand.
        assertEquals(2, labels.getAdapter().getCount());
        assertEquals("Brands", listed(labels, 0, R.id.label_text));
        assertEquals("Type", listed(labels, 1, R.id.label_text));
        assertEquals("Sonic", listed(values, 0, R.id.filter_checkbox));
        assertEquals("(3)", listed(values, 0, R.id.count_value));
        assertEquals("(2)", listed(values, 1, R.id.count_value));

        filter.findViewById(R.id.filterApplyBtn).performClick();
        // Applying with nothing checked shows a toast and leaves the filter screen open.
        assertEquals("Please select above options to Apply Filter", latestToast());
        assertFalse(filter.isFinishing());

        // Clicking label 1 swaps the values list to that label's options, so its first value and
        // count change.
        labels.performItemClick(labels.getChildAt(1), 1, 1);
        waitUntil(() -> false, 2);
        assertEquals("In-Ear", listed(values, 0, R.id.filter_checkbox));
        assertEquals("(2)", listed(values, 0, R.id.count_value));
        values.getChildAt(0).findViewById(R.id.filter_checkbox).performClick();
        filter.findViewById(R.id.filterApplyBtn).performClick();
        await("the filter screen to close", filter::isFinishing);
        // The filter finishes with RESULT_OK, and once its result is handed back the list reloads
        // to the 2 matching products.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(screen).receiveResult(request[0], Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitForCount(list, 2);
        assertEquals("Sonic In-Ear Wireless Headphones 100", text(row(list, 0), R.id.product_name));
        assertEquals("Tempo In-Ear Wireless Headphones 250", text(row(list, 1), R.id.product_name));

        FilterActivity again = openFilter(screen, request);
        again.findViewById(R.id.filterCancelBtn).performClick();
        assertTrue(again.isFinishing());
        // Cancel finishes with result code 0, RESULT_CANCELED, and the screen reloads the full 5
        // rows.
        assertEquals(0, shadowOf(again).getResultCode());
        shadowOf(screen).receiveResult(request[0], 0, shadowOf(again).getResultIntent());
        waitForCount(list, 5);
    }

    @Test
    public void firstFilterResultStaysWhenTheListComesBack() {
        Intent intent = new Intent(context(), ShowAllProductsByName.class).putExtra("subcatagoryname", "Headphones")
                .putExtra("subSlug", "headphones");
        // The controller is kept so the test can drive the screen's lifecycle by hand.
        ActivityController<ShowAllProductsByName> controller = Robolectric.buildActivity(ShowAllProductsByName.class, intent).setup().visible();
        ShowAllProductsByName screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 5);
        Intent[] request = new Intent[1];
        FilterActivity filter = openFilter(screen, request);
        // Pausing and stopping the screen copies it being hidden behind the filter screen.
        controller.pause().stop();
        ((ListView) filter.findViewById(R.id.filter_values_container)).getChildAt(0).findViewById(R.id.filter_checkbox).performClick();
        filter.findViewById(R.id.filterApplyBtn).performClick();
        await("the filter screen to close", filter::isFinishing);
        // As on a device, onRestart runs before the result is handed back.
        controller.restart();
        shadowOf(screen).receiveResult(request[0], Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        controller.resume();
        // Checking the first brand value, whose count was "(3)", leaves 3 rows. The wait below
        // must run out: the list stays shown and row 1 keeps that brand's name, so onRestart has
        // not put the unfiltered list back.
        waitForCount(list, 3);
        assertFalse("the plain list came back", waitUntil(() -> !list.isShown()
                || !text(row(list, 1), R.id.product_name).startsWith("Sonic"), 20));
    }

    // ---- 4. ViewAllDeals ----

    @Test
    public void allDealsPageSortFilterByStoreAndOpenADeal() {
        ViewAllDeals screen = launch(ViewAllDeals.class, null);
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        // The deals list shows 10 per page, and a drag to the end loads 4 more for a total of 14.
        waitForCount(list, 10);
        dragToEnd(list);
        waitForCount(list, 14);

        screen.findViewById(R.id.price_Sort).performClick();
        pick("Sort By Price", 0);
        // Sorting reloads only the first page, so there are 10 rows again, with the cheapest, Rs.
        // 299, first.
        waitForCount(list, 10);
        assertEquals("Rs. 299", text(row(list, 0), R.id.mobilePrice));

        screen.findViewById(R.id.deals_sort).performClick();
        AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the store dialog means all stores, and item 1 is the first store.
        assertEquals("All Deals", stores.getListView().getAdapter().getItem(0).toString());
        assertEquals("ShopKart", stores.getListView().getAdapter().getItem(1).toString());
        pick("Sort By Stores", 1);
        // One store has 4 deals. The drag shows the load-more view, which hides again once the
        // server has nothing more, and the count stays 4.
        waitForCount(list, 4);
        assertEquals("Rs. 399", text(row(list, 0), R.id.mobilePrice));
        View loadmore = screen.findViewById(R.id.loadmore);
        dragToEnd(list);
        assertEquals(View.VISIBLE, loadmore.getVisibility());
        await("the end of the deals", () -> loadmore.getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(screen);
        assertEquals(DealsProductDetail.class.getName(), started(next));
        // A tap on a row opens the deal detail with that row's deal id.
        assertEquals("504", next.getStringExtra("deal_id"));
    }

    @Test
    public void allDealsStoreThatCannotLoadShowsRetry() {
        ViewAllDeals screen = launch(ViewAllDeals.class, null);
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 10);
        screen.findViewById(R.id.deals_sort).performClick();
        // The server is stopped after the dialog opens and before a store is picked, so the
        // store's load fails.
        ApiServer.stop();
        pick("Sort By Stores", 1);
        View noInternet = screen.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        waitForCount(list, 10);
    }

    @Test
    public void allDealsRowBoundAgainForADealWithoutImageKeepsNoOldPicture() throws Exception {
        // Deal 1 is given an empty image before the list loads.
        ApiServer.state().getJSONArray("deals").getJSONObject(1).put("image", "");
        RecyclerView list = launch(ViewAllDeals.class, null).findViewById(R.id.products_recyclerview);
        waitForCount(list, 10);
        // The holder is created and bound without being attached to the list. Binding it to deal 0
        // and then to deal 1 checks that the second binding clears the first picture.
        RecyclerView.ViewHolder holder = bound(list, 0);
        ImageView image = holder.itemView.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
        list.getAdapter().bindViewHolder(holder, 1);
        settle();
        assertNull("the earlier deal's picture stayed", image.getDrawable());
    }

    // ---- 5. DealsProductDetail ----

    @Test
    public void dealDetailShowsTheDealRecordsTheVisitAndGoesToTheStore() throws Exception {
        // The deal is taken from the server state, so the expected text follows the data. It is
        // opened the way a user would, from the home screen's deals row.
        JSONObject deal = ApiServer.state().getJSONArray("deals").getJSONObject(0);
        HomeActivity2 home = launch(HomeActivity2.class, null);
        RecyclerView row = home.findViewById(R.id.recyclerView1);
        await("the deals row", () -> row.isShown() && row.getAdapter().getItemCount() > 0);
        row(row, 0).findViewById(R.id.full_item).performClick();
        Intent intent = nextStarted(home);
        assertEquals(deal.getString("product_url_id"), intent.getStringExtra("product_url_id"));
        DealsProductDetail screen = launch(DealsProductDetail.class, intent);
        View page = screen.getWindow().getDecorView();
        await("the deal", () -> text(page, R.id.product_name).length() > 0);
        assertEquals(deal.getString("name"), text(page, R.id.product_name));
        // Prices are shown with an "Rs. " prefix.
        assertEquals("Rs. 1299", text(page, R.id.officeprice));
        assertEquals("ShopKart", text(page, R.id.store_name));
        assertEquals("Rs. 2499", text(page, R.id.product_price));
        assertTrue(screen.findViewById(R.id.product_price).isShown());
        ImageView image = screen.findViewById(R.id.product_image_viewer);
        await("the image", () -> image.getDrawable() != null);

        JSONObject visit = lastVisit();
        assertEquals("deal", visit.getString("kind"));
        assertEquals("501", visit.getString("deal_id"));
        assertEquals(deal.getString("product_url_id"), visit.getString("product_url_id"));
        // Opening a deal records a visit, and with nobody signed in the email sent is
        // "guest_user".
        assertEquals("guest_user", visit.getString("email"));

        screen.findViewById(R.id.go_Store).performClick();
        Intent tab = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // Go to store opens a VIEW intent whose query names the deal, the device and the email.
        assertEquals(Urls.dealItemGoToStoreUrl + "?deal_id=501&device=Android&email=guest_user", tab.getDataString());

        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Share starts a chooser, whose EXTRA_INTENT wraps the send intent carrying the deal's
        // url.
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(deal.getString("url"), share.getStringExtra(Intent.EXTRA_TEXT));

        // signed in elsewhere and back: the store link names the user; after logging out here, the guest
        signIn();
        // Calling onRestart makes the screen read the login state again. The email is URL-encoded
        // in the link, so "@" becomes "%40".
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        screen.findViewById(R.id.go_Store).performClick();
        assertEquals(Urls.dealItemGoToStoreUrl + "?deal_id=501&device=Android&email=" + Uri.encode(USER),
                nextStarted(screen).getDataString());
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        screen.findViewById(R.id.go_Store).performClick();
        // After logging out on this screen, the store link goes back to "guest_user".
        assertTrue(nextStarted(screen).getDataString().endsWith("&email=guest_user"));
    }

    // ---- 6. ViewAllSeasonalSale ----

    private static boolean showcaseShown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only direct children of the content view are checked, which is where the showcase view
        // is attached.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaterialShowcaseView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void seasonalSaleSortsTogglesHeartsRecordsAVisitAndOpensTheProduct() throws Exception {
        signIn();
        ViewAllSeasonalSale screen = launch(ViewAllSeasonalSale.class, null);
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        // The sale lists 12 products. Sorting by price puts the cheapest, at 8730, in row 0.
        waitForCount(list, 12);
        screen.findViewById(R.id.seasonal_sort).performClick();
        pick("Sort By Price", 0);
        waitForRow(list, 0, R.id.product_name, "Pulse Max (Graphite, 256 GB)");
        assertEquals("8730", text(row(list, 0), R.id.product_price));
        toggleHeart(list, "114");

        row(list, 0).findViewById(R.id.full_item).performClick();
        // A tap on a row records a "seasonal" visit carrying the product, its store and the user.
        // The product page is started only after that, so the test waits for it.
        JSONObject visit = lastVisit();
        assertEquals("seasonal", visit.getString("kind"));
        assertEquals("114", visit.getString("product_id"));
        assertEquals("3", visit.getString("store_id"));
        assertEquals(USER, visit.getString("email"));
        Intent[] next = new Intent[1];
        await("the product page", () -> (next[0] = nextStarted(screen)) != null);
        assertEquals(ShowProductDetailPage.class.getName(), started(next[0]));
        assertEquals("pulse-max-graphite-256-gb", next[0].getStringExtra("product_slug"));
    }

    @Test
    public void seasonalSaleHintShowsOnceAndAGuestHeartAsksToSignIn() {
        ViewAllSeasonalSale first = launch(ViewAllSeasonalSale.class, null);
        // The first launch shows the hint overlay, and a guest's heart tap opens LoginActivity.
        assertTrue(showcaseShown(first));
        RecyclerView list = first.findViewById(R.id.products_recyclerview);
        waitForCount(list, 12);
        row(list, 0).findViewById(R.id.product_wishlist).performClick();
        assertEquals(LoginActivity.class.getName(), started(nextStarted(first)));

        View loadmore = first.findViewById(R.id.loadmore);
        dragToEnd(list);
        // Dragging shows the load-more view, which hides when the server has no more items, so the
        // count stays at 12.
        assertEquals("no next page asked for", View.VISIBLE, loadmore.getVisibility());
        await("the end of the sale", () -> loadmore.getVisibility() == View.GONE);
        assertEquals(12, list.getAdapter().getItemCount());
        // A reload in list mode keeps the list rows.
        shadowOf(first).clickMenuItem(R.id.grid);
        first.findViewById(R.id.seasonal_sort).performClick();
        pick("Sort By Price", 0);
        waitForRow(list, 0, R.id.product_name, "Pulse Max (Graphite, 256 GB)");
        // The menu click has switched to list mode, and after the sort's reload row 0 still uses
        // the horizontal list layout.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 0).findViewById(R.id.full_item)).getOrientation());

        // A second launch shows no hint, so the shown state is kept between launches.
        assertFalse(showcaseShown(launch(ViewAllSeasonalSale.class, null)));
    }

    // ---- 7. ViewAllRecents ----

    @Test
    public void recentsListTheProductsTheUserOpenedLatestFirst() {
        signIn();
        Intent product = new Intent();
        product.putExtra("product_slug", "zeta-x1-graphite-64-gb");
        launch(ShowProductDetailPage.class, product);
        // Opening a product page while signed in adds its id to the front of the first user's
        // recents on the server.
        await("the visit recorded", () -> ApiServer.state().getJSONArray("users").getJSONObject(0)
                .getJSONArray("recents").getString(0).equals("102"));
        ViewAllRecents screen = launch(ViewAllRecents.class, null);
        RecyclerView list = screen.findViewById(R.id.recents_recyclerview);
        // The user has 4 recents, newest first, so the product just opened is row 0.
        waitForCount(list, 4);
        assertEquals("Zeta X1 (Graphite, 64 GB)", text(row(list, 0), R.id.product_name));
        assertEquals("Kite X1 (Forest Green, 32 GB)", text(row(list, 1), R.id.product_name));
        row(list, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(screen);
        assertEquals(ShowProductDetailPage.class.getName(), started(next));
        assertEquals("zeta-x1-graphite-64-gb", next.getStringExtra("product_slug"));
    }

    @Test
    public void recentsAreEmptyForAGuestAndForAUserWithNoneAndContinueShopGoesHome() {
        ViewAllRecents guest = launch(ViewAllRecents.class, null);
        // A guest sees the empty view at once. Continue Shop opens home and finishes the screen.
        assertTrue(guest.findViewById(R.id.wishlist_empty).isShown());
        guest.findViewById(R.id.continueShop).performClick();
        assertEquals(HomeActivity2.class.getName(), started(nextStarted(guest)));
        assertTrue(guest.isFinishing());

        // This email has no recents on the server, so the empty view appears once the answer
        // arrives and the list is gone.
        CP_s_preferences.setString(context(), "email", "jane@example.com");
        ViewAllRecents none = launch(ViewAllRecents.class, null);
        assertTrue(waitUntilShown(none.findViewById(R.id.wishlist_empty)));
        assertEquals(View.GONE, none.findViewById(R.id.recents_recyclerview).getVisibility());
    }

    // ---- 8. ViewAll_Pop_Products ----

    @Test
    public void popularProductsListTheProductsItIsGiven() {
        Intent intent = new Intent();
        intent.putExtra("pop_catName", "Top Mobiles");
        // The rows come from the JSON string in the intent, with no server call for the list
        // itself.
        intent.putExtra("pop_productsArray", "[{\"product_price\":\"6999\",\"product_image\":\"imageuploads/products/a.png\","
                + "\"product_name\":\"Nova X1\",\"product_id\":\"101\",\"product_slug\":\"nova-x1-midnight-blue-32-gb\"},"
                + "{\"product_price\":\"22499\",\"product_image\":\"imageuploads/products/b.png\","
                + "\"product_name\":\"Zeta X1\",\"product_id\":\"102\",\"product_slug\":\"zeta-x1-graphite-64-gb\"}]");
        ViewAll_Pop_Products screen = launch(ViewAll_Pop_Products.class, intent);
        assertEquals("Top Mobiles", text(screen.getWindow().getDecorView(), R.id.pop_CatName));
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 2);
        assertEquals("Zeta X1", text(row(list, 1), R.id.product_name));
        assertEquals("22499", text(row(list, 1), R.id.product_price));
        row(list, 1).findViewById(R.id.full_item).performClick();
        assertEquals("zeta-x1-graphite-64-gb", nextStarted(screen).getStringExtra("product_slug"));
    }

    @Test
    public void popularRowBoundAgainForAProductNotInTheWishlistShowsThePlainHeart() {
        signIn();
        Intent intent = new Intent();
        intent.putExtra("pop_catName", "Top Mobiles");
        // Each product carries a "wishlist" flag: "1" for the first product and "0" for the
        // second.
        intent.putExtra("pop_productsArray", "[{\"product_price\":\"6999\",\"product_image\":\"imageuploads/products/a.png\","
                + "\"product_name\":\"Nova X1\",\"product_id\":\"101\",\"product_slug\":\"nova-x1-midnight-blue-32-gb\",\"wishlist\":\"1\"},"
                + "{\"product_price\":\"22499\",\"product_image\":\"imageuploads/products/b.png\","
                + "\"product_name\":\"Zeta X1\",\"product_id\":\"102\",\"product_slug\":\"zeta-x1-graphite-64-gb\",\"wishlist\":\"0\"}]");
        RecyclerView list = launch(ViewAll_Pop_Products.class, intent).findViewById(R.id.products_recyclerview);
        waitForCount(list, 2);
        // The holder is bound to the liked product and its heart bitmap is kept. It is then bound
        // to the unliked one, whose heart must be a different bitmap.
        RecyclerView.ViewHolder holder = bound(list, 0);
        ImageView heart = holder.itemView.findViewById(R.id.product_wishlist);
        await("the liked heart", () -> heart.getDrawable() != null);
        Bitmap liked = ((BitmapDrawable) heart.getDrawable()).getBitmap();
        list.getAdapter().bindViewHolder(holder, 1);
        await("a heart", () -> heart.getDrawable() != null);
        settle();
        assertNotSame("the liked heart stayed", liked, ((BitmapDrawable) heart.getDrawable()).getBitmap());
    }
}
