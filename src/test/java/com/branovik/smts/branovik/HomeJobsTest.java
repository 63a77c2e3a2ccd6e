/*
 * Drives the home screen under Robolectric against the stub API server, whose JSON state both
 * seeds what the screen shows and records what the app sends back. Each test starts the activity
 * through home, which adds the splash extra when asked, then takes the FragmentHome view from the
 * main container and checks its sections, taps, banner timer, popup and back handling. Helpers
 * such as bannerImgId, deviceEmail and lastAccess read the server state directly, so assertions
 * compare the screen and the app's requests with that data. Tests that stop the server bring it
 * back with ensureRunning before they retry.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.FragmentCompare;
import com.branovik.smts.branovik.Fragments.FragmentHome;
import com.branovik.smts.branovik.Fragments.FragmentProfile;
import com.branovik.smts.branovik.Fragments.FragmentWishlist;
import com.branovik.smts.branovik.Utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (HomeActivity2 with FragmentHome), its drawer, bottom bar, calls, popup and back press. */
public class HomeJobsTest extends AppTestBase {

    /** HomeActivity2 as the splash starts it for a signed-in user (any start without extras for a guest). */
    private HomeActivity2 home(boolean fromSplash) {
        Intent intent = new Intent();
        if (fromSplash) {
            // The tests show the effect of this extra: after a plain start last_access stays
            // empty, while a start with it reports the access and may show the popup.
            intent.putExtra("sTOhActivity", "home");
        }
        return launch(HomeActivity2.class, intent);
    }

    private View homeView(HomeActivity2 home) {
        // Fails the test at once if the container holds any other fragment, so every caller gets
        // the home fragment's own root view.
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(f instanceof FragmentHome);
        return f.getView();
    }

    private RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    private String startedClass(HomeActivity2 home) {
        Intent next = nextStarted(home);
        // Turns "no activity was started" into a readable failure instead of a
        // NullPointerException on getComponent.
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    /**
     * Linear search of the server's banners by slider id. It returns a sentence instead of
     * throwing, so an unknown id such as "9" yields "no banner 9", and the caller's assertEquals
     * fails with a message that names the missing id.
     */
    private String bannerImgId(String sliderId) throws Exception {
        for (int i = 0; i < ApiServer.state().getJSONArray("banners").length(); i++) {
            JSONObject b = ApiServer.state().getJSONArray("banners").getJSONObject(i);
            if (b.getString("slider_id").equals(sliderId)) {
                return b.getString("img_id");
            }
        }
        return "no banner " + sliderId;
    }

    private String deviceEmail(String fcmid) throws Exception {
        // optJSONObject gives null for a token the server never saw, so an unregistered device
        // yields null and the caller's polling keeps waiting instead of throwing.
        JSONObject device = ApiServer.state().getJSONObject("devices").optJSONObject(fcmid);
        return device == null ? null : device.optString("email");
    }

    private String lastAccess() throws Exception {
        // The tests treat the first entry of the users array as the signed-in user.
        return ApiServer.state().getJSONArray("users").getJSONObject(0).getString("last_access");
    }

    private void assertFeedShown(View v) {
        // The && makes each wait run only after the one before it succeeded, so the recents,
        // seasonal and deals bodies are awaited in that order.
        assertTrue(waitUntilShown(v.findViewById(R.id.recents_body)) && waitUntilShown(v.findViewById(R.id.seasonal_body))
                && waitUntilShown(v.findViewById(R.id.deals_body)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.indicator).getVisibility());
        // The expected counts match the stub server's seed data: three banners, six categories,
        // eight deals, ten seasonal items and three recents.
        assertEquals(3, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(6, list(v, R.id.catagories).getAdapter().getItemCount());
        // "Kitchen Picks" has no products, so three of the four popular categories make a block.
        ViewGroup blocks = (ViewGroup) v.findViewById(R.id.dynamic_popular_products);
        assertEquals(3, blocks.getChildCount());
        assertEquals("Best Selling Mobiles", ((TextView) blocks.getChildAt(0).findViewById(R.id.pop_productCatName)).getText().toString());
        assertEquals(8, list(v, R.id.recyclerView1).getAdapter().getItemCount());
        assertEquals(10, list(v, R.id.recyclerView2).getAdapter().getItemCount());
        assertEquals(3, list(v, R.id.recentsrecyclerView).getAdapter().getItemCount());
        // Once the feed has loaded, the offline panel must stay hidden.
        assertEquals(View.GONE, v.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void homeFeedFillsEverySection() {
        // Signing in before the launch is what fills the recents row, which a guest never gets.
        signIn();
        View v = homeView(home(true));
        assertFeedShown(v);
        // getChildAt(0) is whichever banner page the ViewPager laid out first, not necessarily
        // adapter position 0. The image loads asynchronously, so it is polled.
        final ImageView banner = (ImageView) ((ViewPager) v.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image);
        assertTrue("banner image not loaded", waitUntil(() -> banner.getDrawable() != null, 60));
        TextView firstRecent = (TextView) row(list(v, R.id.recentsrecyclerView), 0).findViewById(R.id.product_name);
        assertEquals("Kite X1 (Forest Green, 32 GB)", firstRecent.getText().toString());
    }

    @Test
    public void dealRowBoundAgainForADealWithoutPriceOrImageAndBack() throws Exception {
        // Deal 1 loses its offer price and gets an empty image URL before launch, so the adapter
        // has one full deal and one bare deal to bind.
        ApiServer.state().getJSONArray("deals").getJSONObject(1).put("offer_price", JSONObject.NULL).put("image", "");
        RecyclerView deals = list(homeView(home(false)), R.id.recyclerView1);
        assertTrue(waitUntil(() -> deals.getAdapter() != null && deals.getAdapter().getItemCount() == 8, 60));
        // Rebinding the same holder from deal 0 to deal 1 and back checks that the adapter resets
        // each view per row: the bare deal must hide the price and clear the old picture, and deal
        // 0 must show the price again.
        RecyclerView.ViewHolder holder = bound(deals, 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.image);
        View price = holder.itemView.findViewById(R.id.mobilePrice);
        assertNotNull(image.getDrawable());
        RecyclerView.Adapter adapter = deals.getAdapter();
        adapter.bindViewHolder(holder, 1);
        // Settling first lets any pending image load land, so a null drawable afterwards means the
        // picture was really cleared.
        settle();
        assertEquals(View.GONE, price.getVisibility());
        assertNull("the earlier deal's picture stayed", image.getDrawable());
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, price.getVisibility());
    }

    @Test
    public void homeFeedOfflineShowsRetryWhichLoadsOnceUp() {
        // Stopped before the launch, so the very first feed request fails.
        ApiServer.stop();
        View v = homeView(home(false));
        assertTrue(waitUntilShown(v.findViewById(R.id.no_internet)));
        assertEquals(View.GONE, v.findViewById(R.id.viewpagerLayout).getVisibility());
        // The server is back before retry is tapped, so the retry itself must load the whole feed.
        ApiServer.ensureRunning();
        v.findViewById(R.id.retry).performClick();
        assertTrue(waitUntilShown(v.findViewById(R.id.seasonal_body)));
        assertEquals(View.GONE, v.findViewById(R.id.no_internet).getVisibility());
        assertEquals(3, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());
        // A guest gets no recents row.
        assertEquals(View.GONE, v.findViewById(R.id.recents_body).getVisibility());
    }

    @Test
    public void drawerShowsUserAndOpensMenuEntries() throws Exception {
        // A guest starts first: the drawer header shows "Guest" and the wallet line offers "Sign
        // In".
        HomeActivity2 guest = home(false);
        assertEquals("Guest", ((TextView) guest.findViewById(R.id.header_guestname)).getText().toString());
        assertEquals("Sign In", ((TextView) guest.findViewById(R.id.wallet_amount)).getText().toString());

        signIn();
        final HomeActivity2 home = home(true);
        assertEquals("Test User", ((TextView) home.findViewById(R.id.header_guestname)).getText().toString());
        final TextView wallet = (TextView) home.findViewById(R.id.wallet_amount);
        // The wallet line changes only after the balance arrives, so the test waits for the
        // "Wallet" prefix before checking the exact amount.
        assertTrue(waitUntil(() -> wallet.getText().toString().startsWith("Wallet"), 60));
        assertEquals("Wallet: \u20B9400", wallet.getText().toString());

        final RecyclerView menu = list(home.getWindow().getDecorView(), R.id.sidemenuitems);
        assertTrue(waitUntil(() -> menu.getAdapter() != null, 60));
        // The four menu rows come from the server; row 0 is the coupons entry and row 2 is a
        // category.
        assertEquals(4, menu.getAdapter().getItemCount());
        View coupons = row(menu, 0);
        assertEquals("Coupons & Offers", ((TextView) coupons.findViewById(R.id.sidemenu_item)).getText().toString());
        coupons.findViewById(R.id.sidemenuLinearlayout).performClick();
        assertEquals(Coupones_Offers.class.getName(), startedClass(home));

        View electronics = row(menu, 2);
        assertEquals("Electronics", ((TextView) electronics.findViewById(R.id.sidemenu_item)).getText().toString());
        electronics.findViewById(R.id.sidemenuLinearlayout).performClick();
        Intent sub = nextStarted(home);
        assertEquals(Subcatagory_Menu.class.getName(), sub.getComponent().getClassName());
        assertEquals("Electronics", sub.getStringExtra("sub_name"));

        // Launching the captured intent keeps its sub_name extra, so the submenu loads the
        // Electronics groups.
        Subcatagory_Menu subMenu = launch(Subcatagory_Menu.class, sub);
        ExpandableListView groups = (ExpandableListView) subMenu.findViewById(R.id.subcatagory_list);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        assertEquals("TV & Audio", ((com.branovik.smts.branovik.Helpers.CatagoryName) groups.getExpandableListAdapter().getGroup(1)).getName());
        // Expanding and settling puts the group's children into the flat list before the click.
        groups.expandGroup(1);
        settle();
        // Flat positions: group 0, group 1, its children Televisions, Headphones.
        groups.performItemClick(null, 3, 0);
        Intent products = nextStarted(subMenu);
        assertEquals(ShowAllProductsByName.class.getName(), products.getComponent().getClassName());
        assertEquals("Headphones", products.getStringExtra("subcatagoryname"));
        assertEquals("headphones", products.getStringExtra("subSlug"));

        ShowAllProductsByName byName = launch(ShowAllProductsByName.class, products);
        final RecyclerView grid = (RecyclerView) byName.findViewById(R.id.products_recyclerview);
        assertTrue(waitUntil(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE, 60));
        // The expected grid size is counted from the seed products, so it stays in step if the
        // stub data changes.
        int headphones = 0;
        for (int i = 0; i < ApiServer.state().getJSONArray("products").length(); i++) {
            JSONObject p = ApiServer.state().getJSONArray("products").getJSONObject(i);
            headphones += p.getString("subcategory").equals("headphones") ? 1 : 0;
        }
        assertTrue(headphones > 0);
        assertEquals(headphones, grid.getAdapter().getItemCount());
    }

    @Test
    public void homeTapsOpenTheirScreens() throws Exception {
        signIn();
        HomeActivity2 home = home(true);
        View v = homeView(home);
        assertFeedShown(v);

        ((ViewPager) v.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
        // The banner tap opens a VIEW intent aimed at a browser package rather than one of the
        // app's activities.
        Intent tab = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        Uri url = tab.getData();
        // Joining scheme, host and path drops the query, leaving only the base URL to compare with
        // the constant.
        assertEquals(Urls.homepageBannerRedirectUrl, url.getScheme() + "://" + url.getHost() + url.getPath());
        // The pager advances on a timer, so the first child may be any banner: its ids must pair up.
        assertEquals(bannerImgId(url.getQueryParameter("slider_id")), url.getQueryParameter("img_id"));
        // The query carries the signed-in email and the fixed device name "Android".
        assertEquals(USER, url.getQueryParameter("email"));
        assertEquals("Android", url.getQueryParameter("device"));

        // This is the first popular block, which assertFeedShown showed to be "Best Selling
        // Mobiles".
        ViewGroup block = (ViewGroup) ((ViewGroup) v.findViewById(R.id.dynamic_popular_products)).getChildAt(0);
        block.findViewById(R.id.bannerImageCard).performClick();
        Uri banner = nextStarted(home).getData();
        assertEquals("/json/deal_banners_track.php", banner.getPath());
        // The tracking link carries the block's deal banner id from the seed data.
        assertEquals("61", banner.getQueryParameter("deal_banner_id"));

        // Category cell 1 opens the product list with the display name and its lowercase slug.
        row(list(v, R.id.catagories), 1).performClick();
        Intent cell = nextStarted(home);
        assertEquals(ShowAllProductsByName.class.getName(), cell.getComponent().getClassName());
        assertEquals("Laptops", cell.getStringExtra("subcatagoryname"));
        assertEquals("laptops", cell.getStringExtra("subSlug"));

        RecyclerView mobiles = list(block, R.id.dynamic_popular_products_recycler);
        row(mobiles, 0).findViewById(R.id.full_item).performClick();
        Intent product = nextStarted(home);
        assertEquals(ShowProductDetailPage.class.getName(), product.getComponent().getClassName());
        assertEquals("nova-x1-midnight-blue-32-gb", product.getStringExtra("product_slug"));
        // The last mobile (id 149) has an empty slug.
        row(mobiles, mobiles.getAdapter().getItemCount() - 1).findViewById(R.id.full_item).performClick();
        // An empty slug sends the tap to Products_Not_Found rather than to the detail page.
        assertEquals(Products_Not_Found.class.getName(), startedClass(home));

        // Each "view all" link starts its own list screen.
        v.findViewById(R.id.deals_viewall).performClick();
        assertEquals(ViewAllDeals.class.getName(), startedClass(home));
        v.findViewById(R.id.viewAllSeasonalSale).performClick();
        assertEquals(ViewAllSeasonalSale.class.getName(), startedClass(home));
        v.findViewById(R.id.viewAllRecents).performClick();
        assertEquals(ViewAllRecents.class.getName(), startedClass(home));
    }

    /** Live java.util.Timer threads (the banner pager's auto-advance runs on one). */
    private static int timers() {
        int n = 0;
        // getAllStackTraces covers every live thread in the JVM, including timers other tests left
        // running, which is why callers compare against a baseline.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            n += t.isAlive() && t.getName().startsWith("Timer-") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void leavingHomeStopsTheBannerTimer() {
        // The baseline is taken before the launch, so only the timers this activity adds are
        // counted.
        final int before = timers();
        HomeActivity2 home = home(false);
        assertTrue(waitUntilShown(homeView(home).findViewById(R.id.viewpagerLayout)));
        // Showing the banner pager must add exactly one Timer thread.
        assertEquals(before + 1, timers());

        home.findViewById(R.id.tab_wishlist_new).performClick();
        settle();
        // Polled because the timer thread can end a little after the fragment leaves the
        // container.
        assertTrue("the banner timer still runs", waitUntil(() -> timers() == before, 30));
    }

    @Test
    public void bottomBarPutsEachTabsFragmentInMainContainer() {
        HomeActivity2 home = home(false);
        // The arrays pair up by index. Home comes last, so the loop also checks that leaving and
        // returning puts a FragmentHome back in the container.
        Class<?>[] fragments = {FragmentWishlist.class, FragmentCompare.class, FragmentProfile.class, FragmentHome.class};
        int[] tabs = {R.id.tab_wishlist_new, R.id.tab_compare_new, R.id.tab_profile_new, R.id.tab_home_new};
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FragmentHome);
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Settling runs the pending fragment transaction before the container is read.
            settle();
            assertSame(fragments[i], home.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        }
    }

    @Test
    public void homeReportsDeviceAndAccessShowsPopupOnceAndExitsOnDoubleBack() throws Exception {
        // The push token is stored where the app reads it, under "fcm_token" and "token", before
        // sign-in, so the home start can register device-1 with the user's email.
        context().getSharedPreferences("fcm_token", Context.MODE_PRIVATE).edit().putString("token", "device-1").commit();
        signIn();
        home(false);
        // Checked right after the plain start: registering the device did not report an access.
        assertEquals("", lastAccess());
        assertTrue("device not registered", waitUntil(() -> USER.equals(deviceEmail("device-1")), 60));

        // The static flag asks for the popup. The splash start shows it and clears the flag, so
        // the third start leaves the same dialog as the latest one.
        Urls.cbPopUp = true;
        HomeActivity2 home = home(true);
        assertTrue("access not reported", waitUntil(() -> !lastAccess().isEmpty(), 60));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertFalse(Urls.cbPopUp);
        popup.findViewById(R.id.closebutton).performClick();
        assertFalse(popup.isShowing());
        home(true);
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        assertEquals("Press again to exit", latestToast());
        assertFalse(home.isFinishing());
        // Idling the main looper for 2.1 seconds lets the first press lapse, so the next press
        // counts as a first press again and only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
