package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import apistub.ApiServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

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

    @Test
    public void subcategoryHeartsAddAndRemoveForAUserAndAskAGuestToSignIn() throws Exception {
        signIn();
        ShowAllProductsByName screen = launch(ShowAllProductsByName.class, subcategory("Mobiles", "mobiles"));
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 24);
        assertEquals("Liked", row(list, 1).findViewById(R.id.product_wishlist).getTag());
        View heart = row(list, 0).findViewById(R.id.product_wishlist);
        assertEquals("Not Liked", heart.getTag());
        heart.performClick();
        assertTrue(waitForToast("Item Added to WishList"));
        assertTrue(inWishlist("101"));
        heart.performClick();
        assertTrue(waitForToast("Item Removed from WishList"));
        assertFalse(inWishlist("101"));

        CP_s_preferences.doLogout(context());
        ShowAllProductsByName guest = launch(ShowAllProductsByName.class, subcategory("Mobiles", "mobiles"));
        RecyclerView guestList = guest.findViewById(R.id.products_recyclerview);
        waitForCount(guestList, 24);
        row(guestList, 1).findViewById(R.id.product_wishlist).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
    }

    @Test
    public void emptySubcategoryShowsNoProductsAndServerDownShowsRetry() {
        ShowAllProductsByName empty = launch(ShowAllProductsByName.class, subcategory("Kitchen Appliances", "kitchen-appliances"));
        assertTrue(waitUntilShown(empty.findViewById(R.id.noProductsAvaliable)));

        ApiServer.stop();
        ShowAllProductsByName screen = launch(ShowAllProductsByName.class, subcategory("Mobiles", "mobiles"));
        View noInternet = screen.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        waitForCount((RecyclerView) screen.findViewById(R.id.products_recyclerview), 24);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    // ---- 2. FilterActivity ----

    private FilterActivity openFilter(ShowAllProductsByName screen, Intent[] started) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Urls.filterDataObjs.isEmpty();
            }
        }, 60);
        screen.findViewById(R.id.filterButton).performClick();
        started[0] = nextStarted(screen);
        assertEquals(FilterActivity.class.getName(), started[0].getComponent().getClassName());
        return launch(FilterActivity.class, new Intent(started[0]));
    }

    private String listed(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void filterShowsCountsAppliesChosenValuesAndCancelReloads() {
        ShowAllProductsByName screen = launch(ShowAllProductsByName.class, subcategory("Headphones", "headphones"));
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 5);
        Intent[] started = new Intent[1];
        FilterActivity filter = openFilter(screen, started);
        ListView labels = filter.findViewById(R.id.filter_label_container);
        ListView values = filter.findViewById(R.id.filter_values_container);
        assertEquals(2, labels.getAdapter().getCount());
        assertEquals("Brands", listed(labels, 0, R.id.label_text));
        assertEquals("Type", listed(labels, 1, R.id.label_text));
        assertEquals("Sonic", listed(values, 0, R.id.filter_checkbox));
        assertEquals("(3)", listed(values, 0, R.id.count_value));
        assertEquals("Tempo", listed(values, 1, R.id.filter_checkbox));
        assertEquals("(2)", listed(values, 1, R.id.count_value));

        filter.findViewById(R.id.filterApplyBtn).performClick();
        assertEquals("Please select above options to Apply Filter", latestToast());
        assertFalse(filter.isFinishing());

        labels.performItemClick(labels.getChildAt(1), 1, 1);
        settleBriefly();
        assertEquals("In-Ear", listed(values, 0, R.id.filter_checkbox));
        assertEquals("(2)", listed(values, 0, R.id.count_value));
        values.getChildAt(0).findViewById(R.id.filter_checkbox).performClick();
        filter.findViewById(R.id.filterApplyBtn).performClick();
        final FilterActivity f = filter;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f.isFinishing();
            }
        }, 60);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(screen).receiveResult(started[0], Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitForCount(list, 2);
        assertEquals("Sonic In-Ear Wireless Headphones 100", text(row(list, 0), R.id.product_name));
        assertEquals("Tempo In-Ear Wireless Headphones 250", text(row(list, 1), R.id.product_name));

        FilterActivity again = openFilter(screen, started);
        again.findViewById(R.id.filterCancelBtn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(0, shadowOf(again).getResultCode());
        shadowOf(screen).receiveResult(started[0], 0, shadowOf(again).getResultIntent());
        waitForCount(list, 5);
    }

    // ---- 4. ViewAllDeals ----

    @Test
    public void allDealsPageSortFilterByStoreAndOpenADeal() {
        ViewAllDeals screen = launch(ViewAllDeals.class, null);
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 10);
        scrollToEnd(list);
        waitForCount(list, 14);

        screen.findViewById(R.id.price_Sort).performClick();
        pickFromDialog("Sort By Price", 0);
        waitForCount(list, 10);
        assertEquals("Rs. 299", text(row(list, 0), R.id.mobilePrice));

        screen.findViewById(R.id.deals_sort).performClick();
        AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All Deals", stores.getListView().getAdapter().getItem(0).toString());
        assertEquals("ShopKart", stores.getListView().getAdapter().getItem(1).toString());
        pickFromDialog("Sort By Stores", 1);
        waitForCount(list, 4);
        assertEquals("Rs. 399", text(row(list, 0), R.id.mobilePrice));
        scrollToEnd(list);
        final ProgressBar loadmore = screen.findViewById(R.id.loadmore);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadmore.getVisibility() == View.GONE;
            }
        }, 30);
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(screen);
        assertEquals(DealsProductDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("504", next.getStringExtra("deal_id"));
    }

    // ---- 5. DealsProductDetail ----

    @Test
    public void dealDetailShowsTheDealRecordsTheVisitAndGoesToTheStore() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("deal_id", "501");
        intent.putExtra("product_url_id", dealField("501", "product_url_id"));
        DealsProductDetail screen = launch(DealsProductDetail.class, intent);
        final TextView name = screen.findViewById(R.id.product_name);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().length() > 0;
            }
        }, 60);
        assertEquals(dealField("501", "name"), name.getText().toString());
        assertEquals("Rs. 1299", ((TextView) screen.findViewById(R.id.officeprice)).getText().toString());
        assertEquals("ShopKart", ((TextView) screen.findViewById(R.id.store_name)).getText().toString());
        assertEquals("Rs. 2499", ((TextView) screen.findViewById(R.id.product_price)).getText().toString());
        assertTrue(screen.findViewById(R.id.product_price).isShown());
        final ImageView image = screen.findViewById(R.id.product_image_viewer);
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        }, 60));

        JSONObject visit = lastVisit();
        assertEquals("deal", visit.getString("kind"));
        assertEquals("501", visit.getString("deal_id"));
        assertEquals(dealField("501", "product_url_id"), visit.getString("product_url_id"));
        assertEquals("guest_user", visit.getString("email"));

        screen.findViewById(R.id.go_Store).performClick();
        Intent tab = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Urls.dealItemGoToStoreUrl + "?deal_id=501&device=Android&email=guest_user", tab.getDataString());

        shadowOf(screen).clickMenuItem(R.id.action_share);
        Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(dealField("501", "url"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private String dealField(String dealId, String field) throws Exception {
        JSONArray deals = ApiServer.state().getJSONArray("deals");
        for (int i = 0; i < deals.length(); i++) {
            if (deals.getJSONObject(i).getString("deal_id").equals(dealId)) {
                return deals.getJSONObject(i).getString(field);
            }
        }
        throw new AssertionError("no deal " + dealId);
    }

    private JSONObject lastVisit() throws Exception {
        final JSONArray[] visits = new JSONArray[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                visits[0] = ApiServer.state().getJSONArray("visits");
                return visits[0].length() > 0;
            }
        }, 60);
        assertTrue("nothing recorded", visits[0].length() > 0);
        return visits[0].getJSONObject(visits[0].length() - 1);
    }

    // ---- 6. ViewAllSeasonalSale ----

    private boolean showcaseShown(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaterialShowcaseView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void seasonalSaleSortsRecordsAVisitOpensTheProductAndTogglesHearts() throws Exception {
        signIn();
        ViewAllSeasonalSale screen = launch(ViewAllSeasonalSale.class, null);
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 12);
        screen.findViewById(R.id.seasonal_sort).performClick();
        pickFromDialog("Sort By Price", 0);
        waitForCount(list, 12);
        assertEquals("Pulse Max (Graphite, 256 GB)", text(row(list, 0), R.id.product_name));
        assertEquals("8730", text(row(list, 0), R.id.product_price));

        View heart = row(list, 0).findViewById(R.id.product_wishlist);
        heart.performClick();
        assertTrue(waitForToast("Item Added to WishList"));
        assertTrue(inWishlist("114"));
        heart.performClick();
        assertTrue(waitForToast("Item Removed from WishList"));
        assertFalse(inWishlist("114"));

        row(list, 0).findViewById(R.id.full_item).performClick();
        Intent next = waitForStarted(screen);
        assertEquals(ShowProductDetailPage.class.getName(), next.getComponent().getClassName());
        assertEquals("pulse-max-graphite-256-gb", next.getStringExtra("product_slug"));
        JSONObject visit = lastVisit();
        assertEquals("seasonal", visit.getString("kind"));
        assertEquals("114", visit.getString("product_id"));
        assertEquals("3", visit.getString("store_id"));
        assertEquals(USER, visit.getString("email"));
    }

    @Test
    public void seasonalSaleHintShowsOnceAndAGuestHeartAsksToSignIn() {
        ViewAllSeasonalSale first = launch(ViewAllSeasonalSale.class, null);
        assertTrue(showcaseShown(first));
        RecyclerView list = first.findViewById(R.id.products_recyclerview);
        waitForCount(list, 12);
        row(list, 0).findViewById(R.id.product_wishlist).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(first).getComponent().getClassName());

        ViewAllSeasonalSale second = launch(ViewAllSeasonalSale.class, null);
        assertFalse(showcaseShown(second));
    }

    // ---- 7. ViewAllRecents ----

    @Test
    public void recentsListProductsTheUserOpenedMostRecentFirst() {
        signIn();
        Intent product = new Intent();
        product.putExtra("product_slug", "zeta-x1-graphite-64-gb");
        launch(ShowProductDetailPage.class, product);
        final ViewAllRecents[] screen = new ViewAllRecents[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ApiServer.state().getJSONArray("users").getJSONObject(0).getJSONArray("recents").getString(0).equals("102");
            }
        }, 60);
        screen[0] = launch(ViewAllRecents.class, null);
        RecyclerView list = screen[0].findViewById(R.id.recents_recyclerview);
        waitForCount(list, 4);
        assertEquals("Zeta X1 (Graphite, 64 GB)", text(row(list, 0), R.id.product_name));
        assertEquals("Kite X1 (Forest Green, 32 GB)", text(row(list, 1), R.id.product_name));
        row(list, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(screen[0]);
        assertEquals(ShowProductDetailPage.class.getName(), next.getComponent().getClassName());
        assertEquals("zeta-x1-graphite-64-gb", next.getStringExtra("product_slug"));
    }

    @Test
    public void recentsAreEmptyForAGuestAndForAUserWithNoneAndContinueShopGoesHome() {
        ViewAllRecents guest = launch(ViewAllRecents.class, null);
        assertTrue(guest.findViewById(R.id.wishlist_empty).isShown());
        guest.findViewById(R.id.continueShop).performClick();
        assertEquals(HomeActivity2.class.getName(), nextStarted(guest).getComponent().getClassName());
        assertTrue(guest.isFinishing());

        CP_s_preferences.setString(context(), "email", "jane@example.com");
        ViewAllRecents none = launch(ViewAllRecents.class, null);
        assertTrue(waitUntilShown(none.findViewById(R.id.wishlist_empty)));
        assertEquals(View.GONE, none.findViewById(R.id.recents_recyclerview).getVisibility());
    }

    // ---- 8. ViewAll_Pop_Products ----

    @Test
    public void popularProductsListTheProductsItIsGiven() throws Exception {
        JSONArray products = new JSONArray()
                .put(new JSONObject().put("product_price", "6999").put("product_image", "imageuploads/products/p101.png")
                        .put("product_name", "Nova X1 (Midnight Blue, 32 GB)").put("product_id", "101")
                        .put("product_slug", "nova-x1-midnight-blue-32-gb"))
                .put(new JSONObject().put("product_price", "22499").put("product_image", "imageuploads/products/p102.png")
                        .put("product_name", "Zeta X1 (Graphite, 64 GB)").put("product_id", "102")
                        .put("product_slug", "zeta-x1-graphite-64-gb"));
        Intent intent = new Intent();
        intent.putExtra("pop_catName", "Top Mobiles");
        intent.putExtra("pop_productsArray", products.toString());
        ViewAll_Pop_Products screen = launch(ViewAll_Pop_Products.class, intent);
        assertEquals("Top Mobiles", ((TextView) screen.findViewById(R.id.pop_CatName)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.products_recyclerview);
        waitForCount(list, 2);
        assertEquals("Zeta X1 (Graphite, 64 GB)", text(row(list, 1), R.id.product_name));
        assertEquals("22499", text(row(list, 1), R.id.product_price));
        row(list, 1).findViewById(R.id.full_item).performClick();
        assertEquals("zeta-x1-graphite-64-gb", nextStarted(screen).getStringExtra("product_slug"));
    }

    private boolean waitForToast(final String text) {
        return waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        }, 60);
    }
}
