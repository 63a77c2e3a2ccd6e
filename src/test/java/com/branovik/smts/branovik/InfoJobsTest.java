/*
 * Tests the contact form, the about and terms pages, the notification receiver and the
 * connectivity listener. Form tests type into the four fields with fill, press submit, and then
 * check both the screen (field text, TextInputLayout errors, dialog or toast) and what the stub
 * server kept in contact_messages. The page helper reads back what a screen handed to its WebView,
 * so text checks run on the HTML rather than on a render. The last two tests send broadcasts
 * through the application context and read the results from Robolectric shadows.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Utils.ConnectivityReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoJobsTest extends AppTestBase {

    /**
     * Sets all four fields on every call, so text left from an earlier call is overwritten, and an
     * empty string clears a field.
     */
    private void fill(Activity screen, String name, String email, String phone, String description) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.mobileNumber)).setText(phone);
        ((EditText) screen.findViewById(R.id.description)).setText(description);
    }

    private String field(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the layout's error text; null means no error is shown.
     */
    private CharSequence error(Activity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getError();
    }

    /** The page as the WebView reads it: data given to loadData is read as a URL, which a '#' ends. */
    private String page(Activity screen) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webview));
        // A screen that used loadData keeps its HTML there, while one that used
        // loadDataWithBaseURL keeps it in the other slot, whole. For example "<p>a#b</p>" given to
        // loadData comes back as "<p>a".
        if (web.getLastLoadData() != null) {
            return web.getLastLoadData().data.split("#")[0];
        }
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void contactUsKeepsMessageClearsFormAndThanks() throws Exception {
        // A null intent starts the form without extras.
        ContactUs screen = launch(ContactUs.class, null);
        fill(screen, "Asha", "asha@example.com", "9876543210", "Where is my cashback?");
        screen.findViewById(R.id.submit).performClick();
        // The name field is cleared only after a successful send, so waiting on it waits for the
        // server's reply.
        assertTrue(waitUntil(() -> field(screen, R.id.name).isEmpty(), 60));

        JSONArray kept = ApiServer.state().getJSONArray("contact_messages");
        // The last entry is read, so any messages already in the seed data don't matter.
        JSONObject message = kept.getJSONObject(kept.length() - 1);
        assertEquals("Asha", message.getString("name"));
        assertEquals("asha@example.com", message.getString("email"));
        assertEquals("9876543210", message.getString("phone"));
        assertEquals("Where is my cashback?", message.getString("description"));
        // The joined text is empty only if all three fields are empty.
        assertEquals("", field(screen, R.id.email) + field(screen, R.id.mobileNumber) + field(screen, R.id.description));
        Dialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thanks For Reaching Us We Will Contact You Soon",
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void contactUsMarksFirstEmptyFieldAndPrefillsSignedInEmail() throws Exception {
        signIn();
        ContactUs screen = launch(ContactUs.class, null);
        // When signed in, the email field comes prefilled with the user's address.
        assertEquals(USER, field(screen, R.id.email));
        int before = ApiServer.state().getJSONArray("contact_messages").length();

        fill(screen, "", "", "", "");
        screen.findViewById(R.id.submit).performClick();
        // Only the first empty field is marked: with all four empty, the name gets the error and
        // the email stays clear.
        assertEquals("Required Field", error(screen, R.id.signup_name_input));
        assertNull(error(screen, R.id.email_input));

        fill(screen, "Asha", "", "", "");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Required Field", error(screen, R.id.email_input));
        assertNull(error(screen, R.id.mobileNumber_input));

        fill(screen, "Asha", USER, "", "");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Required Field", error(screen, R.id.mobileNumber_input));

        // A five-digit number passes, so the description is the next field to be marked.
        fill(screen, "Asha", USER, "98765", "");
        screen.findViewById(R.id.submit).performClick();
        // The description has its error on the EditText itself, not on a TextInputLayout.
        assertEquals("Required Field", ((EditText) screen.findViewById(R.id.description)).getError());
        settle();
        // After settling, the count is unchanged: none of the invalid submits sent a message.
        assertEquals(before, ApiServer.state().getJSONArray("contact_messages").length());
    }

    @Test
    public void contactUsServerDownKeepsFormAndSaysSomethingWentWrong() {
        ContactUs screen = launch(ContactUs.class, null);
        // Stopped after the launch, so the form opened normally and only the submit fails.
        ApiServer.stop();
        fill(screen, "Asha", "asha@example.com", "98765", "Hello");
        screen.findViewById(R.id.submit).performClick();
        assertTrue(waitUntil(() -> "Something went Wrong".equals(latestToast()), 60));
        // On failure the typed text stays in the form.
        assertEquals("Asha", field(screen, R.id.name));
        assertEquals("Hello", field(screen, R.id.description));
    }

    @Test
    public void aboutUsAndTermsShowTheirTexts() throws Exception {
        String about = page(launch(AboutUs.class, null));
        // The about page must contain both string resources.
        assertTrue(about.contains(context().getString(R.string.aboutUs1)));
        assertTrue(about.contains(context().getString(R.string.aboutUs12)));
        String terms = page(launch(TermsConditions.class, null));
        // Reflection finds every R.string field named "terms...". Each text, wrapped as ">text</",
        // must occur exactly once; with limit -1, split keeps trailing empties, so one occurrence
        // gives two pieces, and pieces minus one counts occurrences. Pattern.quote makes regex
        // characters in the text literal.
        for (java.lang.reflect.Field id : R.string.class.getFields()) {
            if (id.getName().startsWith("terms")) {
                String paragraph = ">" + context().getString(id.getInt(null)) + "</";
                assertEquals(id.getName(), 1, terms.split(java.util.regex.Pattern.quote(paragraph), -1).length - 1);
            }
        }
    }

    @Test
    public void receiverPostsNotificationThatOpensSplash() throws Exception {
        // An explicit intent delivers the broadcast straight to Receiver.
        context().sendBroadcast(new Intent(context(), Receiver.class));
        settle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the receiver to post under id 123.
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("Branovik", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi CheckOut Some Awesome Products and Features",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.small_notification, notification.getSmallIcon().getResId());

        // Sending the content intent starts the activity it wraps; nothing else starts one, so the
        // application's next started activity is that one.
        notification.contentIntent.send();
        Intent opened = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void connectivityChangeTellsTheListener() {
        // Records each callback in order of arrival.
        final List<Boolean> told = new ArrayList<>();
        ((BranoVik) context()).setConnectivityListener(new ConnectivityReceiver.ConnectivityReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                told.add(isConnected);
            }
        });
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first broadcast must report false; the connected Wi-Fi info
        // set next makes the second report true.
        shadowOf(cm).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // The list's toString gives "[false, true]" only for exactly those two calls, in that
        // order.
        assertEquals("[false, true]", told.toString());
    }
}
