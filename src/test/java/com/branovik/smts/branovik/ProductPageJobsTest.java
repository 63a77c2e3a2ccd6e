/*
 * Drives the product detail activity and the screens it opens against the stub API server. open
 * starts the page with the three extras a product tile passes and waits for the details layout,
 * while overviewBySlugOnly starts it with the slug alone, as a search suggestion does. The
 * overview, specification and review fragments are found through tab in the activity's fragment
 * manager. Helpers such as kept and inWishlist read the server's JSON state to prove a tap reached
 * it, while toasts and toastSays read what the user was told. Several tests run a guest pass first
 * and then call signIn and repeat, because the page acts differently for each.
 */
package com.branovik.smts.branovik;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branovik.smts.branovik.Fragments.ProductDetailFragment;
import com.branovik.smts.branovik.Fragments.ProductReviewsFragment;
import com.branovik.smts.branovik.Fragments.ProductSpecificationsFragmnet;
import com.branovik.smts.branovik.Utils.Urls;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page: issue 7, jobs 1-12. */
public class ProductPageJobsTest extends AppTestBase {

    /**
     * The slug of product 101 in the seed data; most tests open this product.
     */
    private static final String SLUG = "nova-x1-midnight-blue-32-gb";

    /** Opens the page as a product tile does (SimilarProducts_Adapter's extras) and waits for it. */
    private ShowProductDetailPage open(String id, String name, String slug) {
        Intent intent = new Intent(context(), ShowProductDetailPage.class);
        intent.putExtra("product_id", id);
        intent.putExtra("product_name", name);
        intent.putExtra("product_slug", slug);
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        // Waiting for the details layout and then settling lets the fragments' own loads finish
        // before any test reads them.
        assertTrue("the product page never showed", waitUntilShown(page.findViewById(R.id.productDetailsLayout)));
        settle();
        return page;
    }

    private <T extends Fragment> T tab(ShowProductDetailPage page, Class<T> type) {
        // Returns the first fragment of the requested type; the AssertionError names the type that
        // is missing.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so this helper only
        // works for positions on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void overviewShowsDetailsStoresAndSimilarProducts() throws Exception {
        signIn();
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        // The price and store buttons live in the activity's layout, outside the overview
        // fragment, so they are read from the decor view.
        assertEquals("Rs. 6999", text(page.getWindow().getDecorView(), R.id.product_price_button));
        assertEquals("ShopKart", text(page.getWindow().getDecorView(), R.id.buyNow_button));
        View v = tab(page, ProductDetailFragment.class).getView();
        assertEquals("Nova X1 (Midnight Blue, 32 GB)", text(v, R.id.product_name));
        assertEquals("Rs. 6999", text(v, R.id.product_price));
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.rtbProductRating)).getRating(), 0.01f);
        assertEquals(3, ((ViewPager) v.findViewById(R.id.pager)).getAdapter().getCount());

        // The store rows follow the seed stores in order.
        View first = row(v, R.id.stores_list, 0);
        assertEquals("\u20B9 130", text(first, R.id.crush_points));
        assertEquals("6999", text(first, R.id.productprice));
        assertEquals("Last Updated : 2024-05-01", text(first, R.id.lastupdate));
        assertEquals("7149", text(row(v, R.id.stores_list, 1), R.id.productprice1));
        View third = row(v, R.id.stores_list, 2);
        // The third store has no EMI or shipping data, shown as "N/A", and no cash on delivery,
        // shown as "Not Available".
        assertEquals("N/A", text(third, R.id.product_emi));
        assertEquals("N/A", text(third, R.id.product_shipping));
        assertEquals("Not Available", text(third, R.id.product_cod));
        assertEquals("Next day", text(third, R.id.product_delivery));

        // Out-of-stock stores get their own section; the seed data has exactly one.
        assertEquals(View.VISIBLE, v.findViewById(R.id.outofStock_layout).getVisibility());
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.out_of_stock_list)).getAdapter().getItemCount());

        RecyclerView similar = v.findViewById(R.id.similarproducts);
        assertTrue(similar.getAdapter().getItemCount() > 0);
        String similarName = text(row(v, R.id.similarproducts, 0), R.id.product_name);
        // A similar product opens another detail page with that product's name and a non-empty
        // slug.
        row(v, R.id.similarproducts, 0).findViewById(R.id.full_item).performClick();
        Intent next = nextStarted(page);
        assertEquals(ShowProductDetailPage.class.getName(), next.getComponent().getClassName());
        assertEquals(similarName, next.getStringExtra("product_name"));
        assertTrue(next.getStringExtra("product_slug").length() > 0);

        // Viewing while signed in puts product 101 at the front of the user's recents on the
        // server.
        JSONArray recents = ApiServer.state().getJSONArray("users").getJSONObject(0).getJSONArray("recents");
        assertEquals("101", recents.getString(0));
    }

    @Test
    public void overviewServerDownShowsRetry() {
        ApiServer.stop();
        Intent intent = new Intent(context(), ShowProductDetailPage.class);
        // Only the slug is passed, and the server is already down at launch, so the first load
        // fails and shows the retry panel.
        intent.putExtra("product_slug", SLUG);
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        View noInternet = page.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        assertTrue(waitUntilShown(page.findViewById(R.id.productDetailsLayout)));
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void goToStoreOpensTheStoreRedirectInACustomTab() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        // The store id is appended per tap: the buy button uses store 1, stores row 1 uses store 2
        // and the out-of-stock row uses store 4. A guest is sent as "guest_user".
        String redirect = Urls.storeRedirectUrl + "?product_id=101&store_id=";
        page.findViewById(R.id.buyNow_button).performClick();
        Intent tab = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(redirect + "1&email=guest_user&device=Android", tab.getDataString());
        View v = tab(page, ProductDetailFragment.class).getView();
        row(v, R.id.stores_list, 1).findViewById(R.id.goToStore).performClick();
        assertEquals(redirect + "2&email=guest_user&device=Android", nextStarted(page).getDataString());
        row(v, R.id.out_of_stock_list, 0).findViewById(R.id.goToStore).performClick();
        assertEquals(redirect + "4&email=guest_user&device=Android", nextStarted(page).getDataString());
    }

    private String browse(Intent intent) {
        // Launches the in-app browser and returns the URL its WebView was last asked to load.
        OpenCrushpricebrowser browser = launch(OpenCrushpricebrowser.class, intent);
        return shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private Intent browserIntent(String type, String... extras) {
        Intent intent = new Intent(context(), OpenCrushpricebrowser.class).putExtra("type", type);
        // Extras are read as key-value pairs; a trailing key without a value is dropped, so ("a",
        // "1", "b") puts only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void withoutChromeTheInAppBrowserLoadsEachType() {
        signIn();
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        // With activity checks on, Robolectric throws for an intent that no activity resolves, so
        // the browser-package intent fails and the page falls back to its in-app browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.buyNow_button).performClick();
        Intent product = nextStarted(page);
        assertEquals(OpenCrushpricebrowser.class.getName(), product.getComponent().getClassName());
        // Uri.encode escapes the '@' of the user's email. Parameter order differs by type: the
        // deal link puts device before email.
        assertEquals(Urls.storeRedirectUrl + "?product_id=101&store_id=1&email=" + Uri.encode(USER) + "&device=Android", browse(product));
        assertEquals(Urls.homepageBannerRedirectUrl + "?slider_id=1&img_id=11&email=" + Uri.encode(USER) + "&device=Android",
                browse(browserIntent("banners", "slider_id", "1", "img_id", "11")));
        assertEquals(Urls.dealItemGoToStoreUrl + "?deal_id=501&device=Android&email=" + Uri.encode(USER),
                browse(browserIntent("DealItem", "deal_id", "501")));
        // Popular banner and coupon links go to tracking URLs without an email.
        assertEquals("http://api.dealtracker.example/json/deal_banners_track.php?deal_banner_id=61&device=Android",
                browse(browserIntent("popularBanner", "deal_id", "61")));
        assertEquals("http://api.dealtracker.example/json/coupon-track-url.php?cp_id=701&device=Android",
                browse(browserIntent("coupon", "cp_id", "701")));

        // a coupon page's mail link, which has no host, goes to a mail app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Checks are off again, so the mail intent can be started without anything resolving it.
        OpenCrushpricebrowser coupon = launch(OpenCrushpricebrowser.class, browserIntent("coupon", "cp_id", "701"));
        WebView web = coupon.findViewById(R.id.webview);
        // Returning true means the client handled the mailto link itself instead of loading it in
        // the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", nextStarted(coupon).getDataString());
    }

    private void touch(View view, int action, long down, long at) {
        // The event lands at the view's centre; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, at, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** True when Picasso holds the image of this URL (it is dropped from the cache then). */
    private boolean dropCached(String url) {
        // Picasso.with returns the shared instance, whose snapshot size is the number of cached
        // images. invalidate removes the URL, so a smaller size means it was cached, and it is
        // gone for the next check.
        Picasso picasso = Picasso.with(context());
        int before = picasso.getSnapshot().size;
        picasso.invalidate(url);
        return picasso.getSnapshot().size < before;
    }

    private Product_image_ViewPager viewer(Intent intent) {
        // A copy lets the same captured intent launch the viewer twice.
        return launch(Product_image_ViewPager.class, new Intent(intent));
    }

    private boolean showcaseShown(Product_image_ViewPager viewer) {
        // The hint is added as a MaterialShowcaseView child of the content root, so its presence
        // there means it is showing.
        ViewGroup content = viewer.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaterialShowcaseView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tapOnImagesOpensZoomableFullScreenViewer() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        View pager = tab(page, ProductDetailFragment.class).getView().findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart make a tap, which the pager turns into opening the viewer.
        touch(pager, MotionEvent.ACTION_DOWN, t, t);
        touch(pager, MotionEvent.ACTION_UP, t, t + 50);
        settle();
        Intent next = nextStarted(page);
        assertEquals(Product_image_ViewPager.class.getName(), next.getComponent().getClassName());
        // The large image URL is built from testApi, "large/", the slug and ".png".
        String large = Urls.testApi + "large/" + SLUG + ".png";
        assertTrue("the page's pager shows no large image", dropCached(large));

        Product_image_ViewPager viewer = viewer(next);
        assertTrue(showcaseShown(viewer));
        ViewPager images = viewer.findViewById(R.id.pager);
        assertEquals(3, images.getAdapter().getCount());
        final ImageView image = (ImageView) images.getChildAt(0).findViewById(R.id.image);
        assertTrue("no image loaded", waitUntil(() -> image.getDrawable() != null, 60));
        // The first check dropped this image from the cache, so finding it again proves the viewer
        // loaded it itself.
        assertTrue("the viewer shows no large image", dropCached(large));
        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart form a double tap, which zooms the image to 2.5 times.
        touch(image, MotionEvent.ACTION_DOWN, t, t);
        touch(image, MotionEvent.ACTION_UP, t, t + 50);
        touch(image, MotionEvent.ACTION_DOWN, t + 150, t + 150);
        touch(image, MotionEvent.ACTION_UP, t + 150, t + 200);
        assertEquals(2.5f, image.getScaleX(), 0.01f);

        // A second launch with the same intent must not show the hint again.
        assertFalse("the hint showed twice", showcaseShown(viewer(next)));
    }

    @Test
    public void descriptionRowOpensTheDescription() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        tab(page, ProductDetailFragment.class).getView().findViewById(R.id.description).performClick();
        // The description screen is launched from the intent the row tap started.
        Product_Description description = launch(Product_Description.class, nextStarted(page));
        assertEquals("The Nova X1 has a 5.8 in display, 3 GB of RAM and 32 GB of storage, with a 4000 mAh battery.",
                text(description.getWindow().getDecorView(), R.id.description));
    }

    /** Opens the page as a search suggestion (Search_Adapter) does: with the slug alone. */
    private View overviewBySlugOnly() {
        Intent intent = new Intent(context(), ShowProductDetailPage.class).putExtra("product_slug", SLUG);
        ShowProductDetailPage page = launch(ShowProductDetailPage.class, intent);
        assertTrue(waitUntilShown(page.findViewById(R.id.productDetailsLayout)));
        settle();
        return tab(page, ProductDetailFragment.class).getView();
    }

    private boolean toastSays(final String text) {
        return waitUntil(() -> text.equals(latestToast()), 60);
    }

    /**
     * Checks the wishlist's JSON text for "product_id":"101"; this works because org.json writes
     * no spaces and the ids are stored as strings.
     */
    private boolean inWishlist(String productId) throws Exception {
        return ApiServer.state().getJSONArray("users").getJSONObject(0).getJSONArray("wishlist").toString()
                .contains("\"product_id\":\"" + productId + "\"");
    }

    @Test
    public void heartAddsAndRemovesTheProductOfThePage() throws Exception {
        View heart = overviewBySlugOnly().findViewById(R.id.wishlist_icon);
        // A guest's tap opens the login screen instead of changing the wishlist.
        heart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        signIn();
        heart = overviewBySlugOnly().findViewById(R.id.wishlist_icon);
        heart.performClick();
        assertTrue(toastSays("Item Added to WishList"));
        assertTrue(inWishlist("101"));
        // The heart's tag tracks the state, switching between "Liked" and "Not Liked".
        assertEquals("Liked", heart.getTag());
        heart.performClick();
        assertTrue(toastSays("Item Removed from WishList"));
        assertFalse(inWishlist("101"));
        assertEquals("Not Liked", heart.getTag());
    }

    /** How many entries of a server list name this email. */
    private int kept(String list, String email) throws Exception {
        // getString throws if any entry lacks an email, so every entry in the list must have one.
        JSONArray all = ApiServer.state().getJSONArray(list);
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            n += all.getJSONObject(i).getString("email").equals(email) ? 1 : 0;
        }
        return n;
    }

    /** Presses OK on the latest popup empty (it must stay open), then with an email typed. */
    private void answerEmailPopup(String email) {
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ok_button).performClick();
        // An OK press with nothing typed must leave the popup open.
        assertTrue("an empty email closed the popup", popup.isShowing());
        ((TextView) popup.findViewById(R.id.userInputDialog)).setText(email);
        popup.findViewById(R.id.ok_button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void priceAlertIsSetThenRemovedAfterConfirmation() throws Exception {
        // A guest gets the email popup, and the alert is kept under the typed address.
        overviewBySlugOnly().findViewById(R.id.fab).performClick();
        answerEmailPopup("guest@example.com");
        assertTrue(toastSays("Your Alert Has Been Sent,You Will Get Notified From BranoVik"));
        assertEquals(1, kept("price_alerts", "guest@example.com"));

        signIn();
        View fab = overviewBySlugOnly().findViewById(R.id.fab);
        // When signed in, the test answers no popup; the alert is kept under the user's email.
        fab.performClick();
        assertTrue(waitUntil(() -> kept("price_alerts", USER) == 1, 60));
        settle();
        // A second tap on a set alert opens the confirm dialog; deleting removes the alert on the
        // server.
        fab.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.delete_button).performClick();
        assertTrue(toastSays("Your Alert Has Been Removed"));
        assertEquals(0, kept("price_alerts", USER));
        assertFalse(confirm.isShowing());
    }

    @Test
    public void notifyMeOnAnOutOfStockStore() throws Exception {
        // The guest's request is kept under the typed email.
        row(overviewBySlugOnly(), R.id.out_of_stock_list, 0).findViewById(R.id.notify_me).performClick();
        answerEmailPopup("guest@example.com");
        assertTrue(toastSays("You Will Get Notified Once The Product InStock"));
        assertEquals(1, kept("notify_requests", "guest@example.com"));

        signIn();
        row(overviewBySlugOnly(), R.id.out_of_stock_list, 0).findViewById(R.id.notify_me).performClick();
        assertTrue(waitUntil(() -> kept("notify_requests", USER) == 1, 60));
        // Index 1 is the signed-in request, because the guest's request came first.
        JSONObject request = ApiServer.state().getJSONArray("notify_requests").getJSONObject(1);
        assertEquals("4", request.getString("store_id"));
        assertEquals("101", request.getString("product_id"));
    }

    /** The rows of a feature group on the specification tab, as "key=value" for the shown ones. */
    private String group(View specs, String name) {
        // Each group is scrolled into view and settled, so its holder exists before it is read.
        RecyclerView groups = specs.findViewById(R.id.specifications_recyclerview);
        for (int i = 0; i < groups.getAdapter().getItemCount(); i++) {
            groups.scrollToPosition(i);
            settle();
            View g = groups.findViewHolderForAdapterPosition(i).itemView;
            if (text(g, R.id.featureName).equals(name)) {
                RecyclerView rows = g.findViewById(R.id.specifications_child_recyclerview);
                StringBuilder out = new StringBuilder();
                // Only laid-out child rows are seen, and rows that are hidden or have zero height
                // are skipped.
                for (int j = 0; j < rows.getChildCount(); j++) {
                    View r = rows.getChildAt(j);
                    if (r.getVisibility() == View.VISIBLE && r.getHeight() > 0) {
                        out.append(text(r, R.id.featurekeyValue1)).append('=').append(text(r, R.id.featurekeyValue2)).append(';');
                    }
                }
                return out.toString();
            }
        }
        // null means no group has that name.
        return null;
    }

    @Test
    public void specificationTabShowsFeatureGroups() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        // The full-specifications link switches the detail pager to page 1.
        tab(page, ProductDetailFragment.class).getView().findViewById(R.id.fullspecifications).performClick();
        settle();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.detailpager)).getCurrentItem());
        View specs = tab(page, ProductSpecificationsFragmnet.class).getView();
        // Product 101 has five feature groups.
        assertEquals(5, ((RecyclerView) specs.findViewById(R.id.specifications_recyclerview)).getAdapter().getItemCount());
        assertEquals("Screen Size=5.8 in;Resolution=1080 x 2340;", group(specs, "Display"));
        assertEquals("RAM=3 GB;Storage=32 GB;", group(specs, "Memory"));
        assertEquals(View.GONE, specs.findViewById(R.id.no_specifications).getVisibility());

        // Product 148 has no specifications, so the empty message shows and the list is hidden.
        page = open("148", "Sonic Over-Ear Wireless Headphones 300", "sonic-over-ear-wireless-headphones-300");
        specs = tab(page, ProductSpecificationsFragmnet.class).getView();
        assertEquals(View.VISIBLE, specs.findViewById(R.id.no_specifications).getVisibility());
        assertEquals(View.GONE, specs.findViewById(R.id.specifications_recyclerview).getVisibility());
    }

    private View reviewsTab(ShowProductDetailPage page) {
        tab(page, ProductDetailFragment.class).getView().findViewById(R.id.reviews_viewall).performClick();
        settle();
        final View v = tab(page, ProductReviewsFragment.class).getView();
        // Waits until either the empty message shows or the list has an adapter; the result is
        // ignored because callers assert on the view afterwards.
        waitUntil(() -> v.findViewById(R.id.no_reviews).getVisibility() == View.VISIBLE
                || ((RecyclerView) v.findViewById(R.id.productreviews_list)).getAdapter() != null, 60);
        settle();
        return v;
    }

    @Test
    public void reviewsTabListsReviewsAndOpensWriting() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        View v = reviewsTab(page);
        // The header shows product 101's score, and its two reviews are listed.
        assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.rtbHighScore)).getRating(), 0.01f);
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.productreviews_list)).getAdapter().getItemCount());
        View first = row(v, R.id.productreviews_list, 0);
        assertEquals("Test User", text(first, R.id.user_name));
        assertEquals("Good value", text(first, R.id.comment_title));
        assertEquals(View.GONE, v.findViewById(R.id.no_reviews).getVisibility());
        v.findViewById(R.id.write_review).performClick();
        // A guest's write tap opens the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

        signIn();
        // Product 103 has no reviews; signed in, the write tap opens WriteReviewActivity with the
        // product's slug.
        page = open("103", "Orbit X1 (Silver, 128 GB)", "orbit-x1-silver-128-gb");
        v = reviewsTab(page);
        assertEquals(View.VISIBLE, v.findViewById(R.id.no_reviews).getVisibility());
        v.findViewById(R.id.write_review).performClick();
        Intent write = nextStarted(page);
        assertEquals(WriteReviewActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("orbit-x1-silver-128-gb", write.getStringExtra("slug"));
    }

    private List<String> toasts() {
        List<String> out = new ArrayList<>();
        // Reads the text view inside each shown toast's custom layout, in the order the toasts
        // were shown.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.add(((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString());
        }
        return out;
    }

    @Test
    public void writtenReviewIsCheckedStoredAndListed() throws Exception {
        signIn();
        String slug = "orbit-x1-silver-128-gb";
        ShowProductDetailPage page = open("103", "Orbit X1 (Silver, 128 GB)", slug);
        reviewsTab(page).findViewById(R.id.write_review).performClick();
        WriteReviewActivity write = launch(WriteReviewActivity.class, nextStarted(page));
        write.findViewById(R.id.submit).performClick();
        // An empty submit raises three toasts, in the order title, review, rating.
        assertEquals(Arrays.asList("Title feild is Required", "Write Review feild is Required", "Rating feild is Required"), toasts());

        ((RatingBar) write.findViewById(R.id.ratingbar)).setRating(4f);
        // Setting the rating alone sends it to the server at once.
        assertTrue(toastSays("Thank You for Rating This Product"));
        assertEquals("4.0", ApiServer.state().getJSONArray("ratings").getJSONObject(0).getString("rating"));
        ((TextView) write.findViewById(R.id.review_title)).setText("Solid phone");
        ((TextView) write.findViewById(R.id.review_comment)).setText("Does all I need.");
        write.findViewById(R.id.submit).performClick();
        // A good submit thanks the user and finishes the screen.
        assertTrue(waitUntil(() -> toasts().contains("Thank You for Submitting your review, it will updated soon."), 60));
        assertTrue(write.isFinishing());
        settle();
        // One rating on the server shows the submit did not store it a second time.
        assertEquals("the rating was kept", 1, ApiServer.state().getJSONArray("ratings").length());

        // Reopening the page shows the new review first, with its title, text and rating.
        View v = reviewsTab(open("103", "Orbit X1 (Silver, 128 GB)", slug));
        View review = row(v, R.id.productreviews_list, 0);
        assertEquals("Solid phone", text(review, R.id.comment_title));
        assertEquals("Does all I need.", text(review, R.id.comments));
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.user_rating)).getRating(), 0.01f);
    }

    @Test
    public void shareSendsNameAndUrl() {
        ShowProductDetailPage page = open("101", "Nova X1 (Midnight Blue, 32 GB)", SLUG);
        // The share item opens a chooser whose SEND intent carries the name followed straight by
        // the product URL, with no separator.
        shadowOf(page).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Nova X1 (Midnight Blue, 32 GB)https://www.shopkart.example/p/nova-x1-midnight-blue-32-gb",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tileWithEmptySlugOpensProductsNotFound() {
        // The search "Kite X0" returns one product whose slug is empty.
        Intent search = new Intent(context(), SearchEnteredProducts.class).putExtra("keyword", "Kite X0");
        SearchEnteredProducts results = launch(SearchEnteredProducts.class, search);
        final RecyclerView list = results.findViewById(R.id.searchproducts_recyclerview);
        assertTrue(waitUntil(() -> list.getChildCount() == 1, 60));
        list.getChildAt(0).findViewById(R.id.productdetails).performClick();
        // Tapping that result opens Products_Not_Found, which is checked by its title.
        Products_Not_Found notFound = launch(Products_Not_Found.class, nextStarted(results));
        assertEquals("Product Not Found", notFound.getTitle().toString());
    }
}
