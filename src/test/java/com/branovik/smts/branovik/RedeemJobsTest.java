/*
 * Drives the gift-redemption screens under Robolectric against the ApiServer stub. The tabbed
 * RedeemNow_Activity lists gifts, history and help, and tapping a gift's redeem button starts
 * AddDeliveryAddress for goods or EnterNumberActivity for cash. Those screens post the order, then
 * hand off to a summary screen or a popup that returns home. Each test launches one screen with
 * the intent the previous screen produced and checks both the UI and the server's JSON state, read
 * through redemptions. Offline cases stop the server and restart it before retrying.
 */
package com.branovik.smts.branovik;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.GiftsHistoryTab;
import com.branovik.smts.branovik.Fragments.HowitworksTab;
import com.branovik.smts.branovik.Fragments.SelectGiftTab;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends AppTestBase, so launch, page, rows, texts, settle, the wait helpers, signIn and USER
 * used below come from there.
 */
public class RedeemJobsTest extends AppTestBase {

    /**
     * Account that the tests below treat as having no points, no saved address and no redemptions;
     * it becomes current by writing the email preference instead of signing in.
     */
    private static final String JANE = "jane@example.com";

    /** Taps the redeem button of the gift with this title; returns the screen it started, or null. */
    private Intent redeem(RedeemNow_Activity activity, String title) {
        // Walks the Select Gift rows and clicks the first whose redeem_product text equals the
        // title exactly; the result is whatever nextStarted reports after the click, so a refused
        // gift such as the watch below yields null rather than an intent.
        for (View row : rows(page(activity, SelectGiftTab.class), R.id.selectgift_recyclerview)) {
            if (((TextView) row.findViewById(R.id.redeem_product)).getText().toString().equals(title)) {
                row.findViewById(R.id.redeem).performClick();
                return nextStarted(activity);
            }
        }
        // A title missing from the list fails the test here instead of returning null, keeping "no
        // such gift" apart from "gift refused".
        throw new AssertionError("no gift " + title);
    }

    /**
     * Opens a fresh RedeemNow_Activity on each call, so the returned intent can be passed straight
     * to launch for the next screen.
     */
    private Intent redeemFromTab(String title) {
        return redeem(launch(RedeemNow_Activity.class, null), title);
    }

    /**
     * Scans the users in the server state for an exact email match and returns that user's
     * redemptions array; an unknown email fails the test.
     */
    private static JSONArray redemptions(String email) throws Exception {
        JSONArray users = ApiServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i).getJSONArray("redemptions");
            }
        }
        throw new AssertionError(email);
    }

    /**
     * Returns the TextInputLayout's error as a String, or null when none is shown, so optional
     * fields can be checked with assertNull.
     */
    private String error(AppCompatActivity activity, int inputId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(inputId)).getError();
        return error == null ? null : error.toString();
    }

    private void type(AppCompatActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A hand-off home must target HomeActivity2 with FLAG_ACTIVITY_CLEAR_TOP set; the mask check
     * ignores any other flags.
     */
    private void assertGoesHome(Intent next) {
        assertEquals(HomeActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void selectGiftListsGiftsRedeemableWithTheUsersPoints() {
        signIn();
        RedeemNow_Activity redeemNow = launch(RedeemNow_Activity.class, null);
        List<String> gifts = texts(rows(page(redeemNow, SelectGiftTab.class), R.id.selectgift_recyclerview));
        // The list is the failure message, so a mismatch prints every text found in the gift rows.
        assertTrue(gifts.toString(), gifts.contains("Smart Watch") && gifts.contains("1200"));

        // 400 confirmed points: not enough for the watch.
        assertNull(redeem(redeemNow, "Smart Watch"));
        // A goods gift opens AddDeliveryAddress carrying its title, credit cost and product id as
        // string extras.
        Intent gift = redeem(redeemNow, "Bluetooth Speaker");
        assertEquals(AddDeliveryAddress.class.getName(), gift.getComponent().getClassName());
        assertEquals("Bluetooth Speaker", gift.getStringExtra("product_title"));
        assertEquals("350", gift.getStringExtra("crush_credit"));
        assertEquals("803", gift.getStringExtra("p_id"));
        // A cash gift goes to EnterNumberActivity instead; only its product id is checked here.
        Intent cash = redeem(redeemNow, "Mobile Recharge Rs. 50");
        assertEquals(EnterNumberActivity.class.getName(), cash.getComponent().getClassName());
        assertEquals("801", cash.getStringExtra("p_id"));

        // The TabLayout's first child is the strip holding one view per tab; position 2 is the How
        // it works tab.
        TabLayout tabs = (TabLayout) redeemNow.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        settle();
        WebView how = (WebView) page(redeemNow, HowitworksTab.class).findViewById(R.id.webview);
        // getLastLoadData gives the HTML last passed to loadData; the check only needs two of the
        // screen's string resources to appear in it.
        String html = shadowOf(how).getLastLoadData().data;
        assertTrue(html.contains(redeemNow.getString(R.string.how_it_works_heading1)));
        assertTrue(html.contains(redeemNow.getString(R.string.howitworks6)));
    }

    @Test
    public void giftToTheSavedAddressIsRecordedAndTheSummaryGoesHome() throws Exception {
        signIn();
        // The intent from the Select Gift tap is the launch intent, as on a real tap.
        AddDeliveryAddress address = launch(AddDeliveryAddress.class, redeemFromTab("Bluetooth Speaker"));
        // The signed-in user has a saved address, so the saved-address layout shows and the
        // empty-address view stays gone.
        assertTrue(waitUntilShown(address.findViewById(R.id.addresslayout)));
        assertEquals(View.GONE, address.findViewById(R.id.noAddress).getVisibility());

        // Empty saved-address form: every required field is flagged, nothing is sent.
        address.findViewById(R.id.saveAddress).performClick();
        assertEquals("Required field", error(address, R.id.name_input));
        assertEquals("Required field", error(address, R.id.zipcode_input));
        // The second address line is optional and gets no error.
        assertNull(error(address, R.id.address2_name_input));
        // Settling first gives any screen the click could start time to appear before asserting
        // none did.
        settle();
        assertNull(nextStarted(address));

        // The check box fills the form from the profile.
        address.findViewById(R.id.checkBox).performClick();
        final EditText zipcode = (EditText) address.findViewById(R.id.zipcode);
        // Polls up to 50 times because the profile fill arrives asynchronously; name and address
        // are checked once the zipcode has arrived.
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return zipcode.getText().toString().equals("411001");
            }
        }, 50));
        assertEquals("Test User", ((EditText) address.findViewById(R.id.name)).getText().toString());
        assertEquals("12 Park Street", ((EditText) address.findViewById(R.id.address1)).getText().toString());

        address.findViewById(R.id.saveAddress).performClick();
        // Polls settle and nextStarted up to 50 times until the order round-trip starts the
        // summary screen.
        Intent summary = null;
        for (int i = 0; i < 50 && summary == null; i++) {
            settle();
            summary = nextStarted(address);
        }
        assertNotNull(summary);
        assertEquals(RedeemOrderSummary.class.getName(), summary.getComponent().getClassName());
        // The order just placed is the last entry in the user's redemptions, holding the gift id
        // and address fields the form sent.
        JSONArray redemptions = redemptions(USER);
        JSONObject placed = redemptions.getJSONObject(redemptions.length() - 1);
        assertEquals("803", placed.getString("gift_id"));
        assertEquals("Test User", placed.getString("firstname"));
        assertEquals("Pune", placed.getString("city"));

        // Continue on the summary returns home and finishes the summary.
        RedeemOrderSummary done = launch(RedeemOrderSummary.class, summary);
        done.findViewById(R.id.continueShop).performClick();
        assertGoesHome(nextStarted(done));
        assertTrue(done.isFinishing());
    }

    @Test
    public void newAddressFormFlagsEveryEmptyFieldAndShowsARefusal() throws Exception {
        // Writing the email preference directly makes JANE the current account without the sign-in
        // flow.
        CP_s_preferences.setString(context(), "email", JANE);
        // Built by hand with the same three extras the speaker's redeem tap produces.
        Intent intent = new Intent().putExtra("product_title", "Bluetooth Speaker")
                .putExtra("crush_credit", "350").putExtra("p_id", "803");
        AddDeliveryAddress address = launch(AddDeliveryAddress.class, intent);
        // With no saved address the new-address form is shown instead of the saved layout.
        assertTrue(waitUntilShown(address.findViewById(R.id.noAddress)));
        assertEquals(View.GONE, address.findViewById(R.id.addresslayout).getVisibility());

        address.findViewById(R.id.saveAddress).performClick();
        // Each of the six required fields of the new-address form is flagged after an empty
        // submit.
        for (int id : new int[]{R.id.name_input2, R.id.mobile_number_input2, R.id.address1_name_input2,
                R.id.city_name_input2, R.id.state_input2, R.id.zipcode_input2}) {
            assertEquals("Required field", error(address, id));
        }
        assertNull(error(address, R.id.address2_name_input2));

        type(address, R.id.name2, "Jane Doe");
        type(address, R.id.mobileNumber2, "9000000001");
        type(address, R.id.address12, "4 Lake Road");
        type(address, R.id.city2, "Pune");
        type(address, R.id.state2, "Maharashtra");
        type(address, R.id.zipcode2, "411002");
        address.findViewById(R.id.checkBox2).performClick();
        address.findViewById(R.id.saveAddress).performClick();
        // With every field filled the name error is cleared, so the form passes validation and the
        // request goes out.
        assertNull(error(address, R.id.name_input2));
        // Jane has no points: the server refuses and nothing is recorded.
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please Try Again".equals(latestToast());
            }
        }, 50));
        // The refusal leaves the screen in place and adds nothing to JANE's redemptions.
        assertNull(nextStarted(address));
        assertEquals(0, redemptions(JANE).length());
    }

    @Test
    public void cashRewardGoesToTheMobileNumber() throws Exception {
        signIn();
        EnterNumberActivity number = launch(EnterNumberActivity.class, redeemFromTab("Mobile Recharge Rs. 50"));
        // The label uses this exact spacing, which differs from the gift's title text.
        assertEquals("Rs .50", ((TextView) number.findViewById(R.id.redeemAmount)).getText().toString());
        View submit = number.findViewById(R.id.submit);

        submit.performClick();
        // An empty number gives this error, spelled as the screen shows it.
        assertEquals("Required Feild", error(number, R.id.mobileNumber_input));
        // A nine-digit number fails the mobile-number check.
        type(number, R.id.mobileNumber, "987654321");
        submit.performClick();
        assertEquals("Please Enter Valid Mobile Number", error(number, R.id.mobileNumber_input));
        // After settling the count is still 1: the user's one existing redemption, with nothing
        // added by the refused number.
        settle();
        assertEquals(1, redemptions(USER).length());

        type(number, R.id.mobileNumber, "9123456780");
        submit.performClick();
        // The success popup is a plain Dialog; waiting for its continueShop button tells it apart
        // from any other dialog.
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.continueShop) != null;
            }
        }, 50));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Rs. 50 will be transferred to your PAYTM wallet with in 24 hours.Happy Shopping!",
                ((TextView) popup.findViewById(R.id.text)).getText().toString());
        // Index 1 is the order just placed, after the one existing entry.
        JSONObject placed = redemptions(USER).getJSONObject(1);
        assertEquals("801", placed.getString("gift_id"));
        assertEquals("9123456780", placed.getString("mobile"));

        // The popup's continue button sends the user home and finishes EnterNumberActivity.
        popup.findViewById(R.id.continueShop).performClick();
        assertGoesHome(nextStarted(number));
        assertTrue(number.isFinishing());
    }

    @Test
    public void giftsHistoryShowsProcessingAndDelivered() throws Exception {
        signIn();
        // A new redemption placed straight with the server: the history shows it first.
        InputStream in = new URL(Urls.reedemGiftAddressUrl + "?action=unchecked&email=" + USER
                + "&p_id=803&firstname=Test+User&mobile=9876543210&address1=12+Park+Street&address2="
                + "&city=Pune&state=Maharashtra&zipcode=411001").openStream();
        // openStream sends the GET that places the order; the body is not needed, so the stream is
        // closed unread.
        in.close();
        RedeemNow_Activity redeemNow = launch(RedeemNow_Activity.class, null);
        List<View> rows = rows(page(redeemNow, GiftsHistoryTab.class), R.id.gifts_history_recyclerview);
        // Two rows: the one existing redemption and the order just placed, with the new one first.
        assertEquals(2, rows.size());
        List<String> newest = new ArrayList<>();
        // This texts overload appends one row's texts to the given list.
        texts(rows.get(0), newest);
        assertTrue(newest.toString(), newest.contains("Processing...") && newest.contains("Rs. 350"));
        // address2 was sent empty, so the joined address keeps an empty slot between two
        // separators.
        assertTrue(newest.contains("12 Park Street, , Pune, Maharashtra, 411001"));
        List<String> older = new ArrayList<>();
        texts(rows.get(1), older);
        assertTrue(older.toString(), older.contains("Wallet Cash Rs. 100") && older.contains("Delivered"));
    }

    @Test
    public void emptyRewardsShowNotFound() throws Exception {
        CP_s_preferences.setString(context(), "email", JANE);
        JSONObject state = ApiServer.state();
        // Clearing gifts below only reaches the app if state() hands back the same live object
        // each time.
        assertSame("the server state must be the live one", state, ApiServer.state());
        // An empty gift list drives the Select Gift tab to its not-found view.
        state.put("gifts", new JSONArray());
        RedeemNow_Activity redeemNow = launch(RedeemNow_Activity.class, null);
        View gifts = page(redeemNow, SelectGiftTab.class);
        assertTrue(waitUntilShown(gifts.findViewById(R.id.gifts_Notfound)));
        assertEquals(View.GONE, gifts.findViewById(R.id.selectgift_recyclerview).getVisibility());
        // JANE has no redemptions, so the history tab shows its not-found view too.
        View history = page(redeemNow, GiftsHistoryTab.class);
        assertTrue(waitUntilShown(history.findViewById(R.id.gifts_history_Notfound)));
        assertEquals(View.GONE, history.findViewById(R.id.gifts_history_recyclerview).getVisibility());
    }

    @Test
    public void redeemOfflineShowsRetryAndTheNumberScreenAsksToTryAgain() {
        signIn();
        // With the server down the gift list cannot load, and the tab shows its offline view with
        // a retry button.
        ApiServer.stop();
        RedeemNow_Activity redeemNow = launch(RedeemNow_Activity.class, null);
        View gifts = page(redeemNow, SelectGiftTab.class);
        View noInternet = gifts.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));

        // Built by hand because no gift row can be tapped while offline.
        Intent intent = new Intent().putExtra("product_title", "Mobile Recharge Rs. 50")
                .putExtra("crush_credit", "50").putExtra("p_id", "801");
        EnterNumberActivity number = launch(EnterNumberActivity.class, intent);
        type(number, R.id.mobileNumber, "9123456780");
        number.findViewById(R.id.submit).performClick();
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please Try Again".equals(latestToast());
            }
        }, 50));

        // The server is restarted before retry; the retry reloads the list and hides the offline
        // view.
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        assertFalse(rows(gifts, R.id.selectgift_recyclerview).isEmpty());
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
