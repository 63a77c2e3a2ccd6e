/*
 * Covers the Wallet screen's three tabs against the API stub: confirmed and pending credit lists
 * for the signed-in user, empty views for an account with no credits, and the missing-cashback
 * form. The form's validation, date picker and submission are checked through both the UI and the
 * requests the server records. tapTab switches pages through the TabLayout's child views, and
 * awaitMissingCashbackRequest polls the server state because submission completes asynchronously.
 * One test recreates the activity mid-request, and one runs with the server stopped, then restarts
 * it and retries.
 */
package com.branovik.smts.branovik;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Fragments.ConfirmedPointsTab;
import com.branovik.smts.branovik.Fragments.MissingCashbackTab;
import com.branovik.smts.branovik.Fragments.PendingPointsTab;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tab positions used here: 0 is confirmed points, 1 pending points, 2 missing cashback.
 */
public class WalletJobsTest extends AppTestBase {

    /** Taps the tab at the given position. */
    private void tapTab(AppCompatActivity activity, int position) {
        // The TabLayout's first child is its strip of tab views; clicking one selects that tab,
        // and settle lets the page switch finish.
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        settle();
    }

    @Test
    public void walletListsConfirmedAndPendingCredits() {
        signIn();
        final Wallet wallet = launch(Wallet.class, null);
        // Waits until the title gains its points suffix; the result is not checked, so a timeout
        // shows up as a mismatch in the exact title check below.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wallet.getTitle().toString().startsWith("Wallet: ");
            }
        }, 30);
        // The title shows the rupee sign followed by the user's confirmed points.
        assertEquals("Wallet: \u20B9400", wallet.getTitle().toString());

        List<String> confirmed = texts(rows(page(wallet, ConfirmedPointsTab.class), R.id.confirmedCredits));
        assertTrue(confirmed.toString(), confirmed.contains("Nova X1 (Midnight Blue, 32 GB)"));
        assertTrue(confirmed.contains("Cashback : Rs. 250"));
        assertTrue(confirmed.contains("Bonus Cashback"));
        assertTrue(confirmed.contains("CONFIRMED"));
        assertTrue(confirmed.contains("CANCELLED"));
        // The pending item is absent from the confirmed tab.
        assertFalse(confirmed.contains("Lumio 32 in HD Ready Smart TV"));

        // The pending tab reuses the confirmedCredits list id, so rows is called with the same id
        // on a different page.
        tapTab(wallet, 1);
        View pendingPage = page(wallet, PendingPointsTab.class);
        List<String> pending = texts(rows(pendingPage, R.id.confirmedCredits));
        assertTrue(pending.toString(), pending.contains("Lumio 32 in HD Ready Smart TV"));
        assertTrue(pending.contains("PENDING"));
        assertFalse(pending.contains("CONFIRMED"));
        assertEquals(View.GONE, pendingPage.findViewById(R.id.confirmedPonits_noData).getVisibility());
    }

    @Test
    public void walletWithoutCreditsShowsNoData() {
        // An account with no credits.
        CP_s_preferences.setString(context(), "email", "jane@example.com");
        Wallet wallet = launch(Wallet.class, null);
        // Both tabs' pages use the same no-data view id, looked up on each page separately.
        assertTrue(waitUntilShown(page(wallet, ConfirmedPointsTab.class).findViewById(R.id.confirmedPonits_noData)));
        assertTrue(waitUntilShown(page(wallet, PendingPointsTab.class).findViewById(R.id.confirmedPonits_noData)));
        assertEquals(View.GONE, page(wallet, ConfirmedPointsTab.class).findViewById(R.id.confirmedCredits).getVisibility());
    }

    @Test
    public void missingCashbackChecksFieldsThenSendsTheRequest() throws Exception {
        signIn();
        Wallet wallet = launch(Wallet.class, null);
        tapTab(wallet, 2);
        View page = page(wallet, MissingCashbackTab.class);
        assertNotNull(page);
        EditText title = (EditText) page.findViewById(R.id.missingcb_title);
        EditText store = (EditText) page.findViewById(R.id.missingcb_store);
        EditText desc = (EditText) page.findViewById(R.id.missingcb_desp);
        EditText date = (EditText) page.findViewById(R.id.missingcb_date);
        View submit = page.findViewById(R.id.submitmissing_cb);

        // One field at a time, in form order.
        submit.performClick();
        // Each empty submit flags only the first empty field, so the fields are filled one by one
        // to reach the next error.
        assertEquals("Required Field", ((TextInputLayout) page.findViewById(R.id.missingcb_title_input)).getError());
        title.setText("Phone order");
        submit.performClick();
        assertEquals("Required Field", ((TextInputLayout) page.findViewById(R.id.missingcb_store_input)).getError());
        store.setText("ShopKart");
        submit.performClick();
        // Description and date carry their errors on the EditText itself, not on a
        // TextInputLayout.
        assertEquals("Required Field", desc.getError());
        // The date is not flagged yet because validation stopped at the description.
        assertNull(date.getError());
        desc.setText("No cashback after a week");
        submit.performClick();
        assertEquals("Required Field", date.getError());

        // The date comes from the picker dialog.
        date.performClick();
        // settle lets the picker fragment be added before it is looked up by its tag.
        settle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) wallet.getSupportFragmentManager()
                .findFragmentByTag("Material Calendar Example");
        assertNotNull("no date picker", picker);
        // The picker's month is zero-based: index 4 is written as 05 in the field, ahead of the
        // day and then the year.
        picker.onDayOfMonthSelected(2024, 4, 7);
        // The done button commits the selection to the date field.
        picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        settle();
        assertEquals("05-07-2024", date.getText().toString());

        submit.performClick();
        // Waits for the server to record the request, then settle lets the success handling run
        // before the dialog and the cleared fields are checked.
        awaitMissingCashbackRequest();
        settle();
        // The first recorded request holds every field typed, plus the signed-in email.
        JSONObject request = ApiServer.state().getJSONArray("missing_cashback").getJSONObject(0);
        assertEquals(USER, request.getString("email"));
        assertEquals("Phone order", request.getString("title"));
        assertEquals("ShopKart", request.getString("store"));
        assertEquals("No cashback after a week", request.getString("description"));
        assertEquals("05-07-2024", request.getString("date"));

        // The success dialog is an AlertDialog whose message sits in the platform message view;
        // all four fields are emptied after success.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertTrue(confirm.isShowing());
        assertEquals("You Will Get Email Confirmation Of Missing CB With in 48 Hours",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", title.getText().toString());
        assertEquals("", store.getText().toString());
        assertEquals("", desc.getText().toString());
        assertEquals("", date.getText().toString());
    }

    /** Waits until the server has recorded a missing-cashback request. */
    private void awaitMissingCashbackRequest() {
        // Polls up to 50 times for a non-empty missing_cashback array in the server state.
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApiServer.state().optJSONArray("missing_cashback").length() > 0;
            }
        }, 50));
    }

    @Test
    public void missingCashbackAnswerAfterTheScreenWasRecreated() {
        signIn();
        // Built through a controller rather than launch so the activity can be recreated while the
        // request runs.
        ActivityController<Wallet> controller = Robolectric.buildActivity(Wallet.class,
                new Intent(context(), Wallet.class)).setup().visible();
        settle();
        tapTab(controller.get(), 2);
        View form = page(controller.get(), MissingCashbackTab.class);
        ((EditText) form.findViewById(R.id.missingcb_title)).setText("Phone order");
        ((EditText) form.findViewById(R.id.missingcb_store)).setText("ShopKart");
        ((EditText) form.findViewById(R.id.missingcb_desp)).setText("No cashback");
        ((EditText) form.findViewById(R.id.missingcb_date)).setText("05-07-2024");
        form.findViewById(R.id.submitmissing_cb).performClick();

        // As on a rotation while the request runs: its answers reach the left fragment.
        controller.recreate();
        // The request sent before recreate must still reach the server, and the new instance must
        // still have a missing-cashback page once the answer arrives.
        awaitMissingCashbackRequest();
        settle();
        assertNotNull(page(controller.get(), MissingCashbackTab.class));
    }

    @Test
    public void walletOfflineShowsRetryAndTheMissingCashbackToast() {
        signIn();
        // With the server stopped the confirmed tab shows its offline view, and the title has no
        // points suffix.
        ApiServer.stop();
        Wallet wallet = launch(Wallet.class, null);
        View page = page(wallet, ConfirmedPointsTab.class);
        final View noInternet = page.findViewById(R.id.no_internet);
        assertTrue(waitUntilShown(noInternet));
        assertEquals("Wallet", wallet.getTitle().toString());

        tapTab(wallet, 2);
        View form = page(wallet, MissingCashbackTab.class);
        ((EditText) form.findViewById(R.id.missingcb_title)).setText("Phone order");
        ((EditText) form.findViewById(R.id.missingcb_store)).setText("ShopKart");
        ((EditText) form.findViewById(R.id.missingcb_desp)).setText("No cashback");
        ((EditText) form.findViewById(R.id.missingcb_date)).setText("05-07-2024");
        form.findViewById(R.id.submitmissing_cb).performClick();
        assertTrue(waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failed submit shows this toast.
                return "Something went Wrong".equals(latestToast());
            }
        }, 50));
        // The form keeps its text after a failure, unlike after a success.
        assertEquals("Phone order", ((EditText) form.findViewById(R.id.missingcb_title)).getText().toString());

        // After the restart, retry reloads the confirmed list and hides the offline view.
        ApiServer.ensureRunning();
        noInternet.findViewById(R.id.retry).performClick();
        assertTrue(texts(rows(page, R.id.confirmedCredits)).contains("CONFIRMED"));
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
