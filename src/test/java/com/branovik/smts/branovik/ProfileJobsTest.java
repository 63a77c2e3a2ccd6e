/*
 * Robolectric tests drive the profile area against a stub API server. Each test signs in, or logs
 * out to act as a guest, launches an activity, clicks views and then checks the screen, the toast,
 * the started intent and the server's recorded state. Activities opened by a click are not run by
 * the click itself: the test reads the intent with nextStarted and launches it explicitly. Shared
 * helpers switch to the profile tab, wait for a fresh toast, and read the stub's state JSON to
 * count requests or find the seeded user.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: profile tab, edit profile, change password, push settings, rate us. */
public class ProfileJobsTest extends AppTestBase {

    /**
     * Both rate-us entries must open exactly this address, because assertStorePage compares the
     * intent's data string with it character for character.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.branovik.smts.branovik";

    /** HomeActivity2 with the Profile tab selected; returns the fragment's view once it has settled. */
    private View profileTab(HomeActivity2 home) {
        home.findViewById(R.id.tab_profile_new).performClick();
        // settle() runs before the lookup so the container is read only after the click's work has
        // been processed.
        settle();
        View tab = home.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        assertNotNull(tab);
        return tab;
    }

    private String text(View root, int id) {
        // A plain TextView cast also covers EditText form fields, because EditText extends
        // TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Clicks the view and waits for the toast that follows (earlier toasts are forgotten first). */
    private String toastAfterClick(View view) {
        // Clearing first means a toast left over from an earlier step cannot satisfy the wait
        // below.
        ShadowToast.reset();
        view.performClick();
        // The result of waitUntil is ignored here; if no toast appears, null is returned and the
        // caller's equality assertion fails instead.
        waitUntil(() -> latestToast() != null, 60);
        return latestToast();
    }

    /** The requests the server got whose method and target contain the text. */
    private int requests(String text) throws Exception {
        JSONArray all = ApiServer.state().getJSONArray("requests");
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            // This is a substring match on the whole recorded line, and each line counts at most
            // once. For example, the lines "POST /json/change-password.php" and "GET
            // /x?password=a" give 1 for "password=".
            count += all.getString(i).contains(text) ? 1 : 0;
        }
        return count;
    }

    private JSONObject serverUser() throws Exception {
        JSONArray users = ApiServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            // The email must equal USER exactly, and the first such entry is returned.
            if (users.getJSONObject(i).getString("email").equals(USER)) {
                return users.getJSONObject(i);
            }
        }
        throw new AssertionError("no seeded user");
    }

    private void assertStarts(Class<?> type, Intent intent) {
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private void assertStorePage(Intent intent) {
        assertNotNull("nothing was started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getDataString());
    }

    @Test
    public void profileTabSignedInAndGuest() {
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        View tab = profileTab(home);
        waitUntilShown(tab.findViewById(R.id.userLayout));
        assertEquals("Test User", text(tab, R.id.user_name));
        assertEquals(USER, text(tab, R.id.email));
        // Balances are expected as the rupee sign, one space and the amount.
        assertEquals("\u20B9 400", text(tab, R.id.confirmed_points_txt));
        assertEquals("\u20B9 180", text(tab, R.id.pending_points_txt));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.changePassword).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.guestLayout).getVisibility());

        CP_s_preferences.doLogout(context());
        // A new HomeActivity2 is launched after logout so the profile tab is built from the guest
        // state.
        HomeActivity2 guestHome = launch(HomeActivity2.class, null);
        View guest = profileTab(guestHome);
        assertEquals("Welcome Guest!", text(guest, R.id.user_name));
        assertEquals("Login/SignUp", text(guest, R.id.email));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.guestLayout).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.userLayout).getVisibility());
        guest.findViewById(R.id.loginLayout).performClick();
        assertStarts(LoginActivity.class, nextStarted(guestHome));
    }

    @Test
    public void editProfileSavesAndShowsValues() throws Exception {
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        profileTab(home).findViewById(R.id.profilesettings).performClick();
        Intent next = nextStarted(home);
        assertStarts(Profile_Settings.class, next);

        Profile_Settings settings = launch(Profile_Settings.class, next);
        View form = settings.getWindow().getDecorView();
        // Four fields are joined with "|" so a single assertion reports every mismatch at once.
        assertEquals("Test User|" + USER + "|Sharma|Pune", text(form, R.id.first_name) + "|" + text(form, R.id.email)
                + "|" + text(form, R.id.last_name) + "|" + text(form, R.id.city));

        type(settings, R.id.first_name, "Tessa");
        type(settings, R.id.city, "Mumbai");
        type(settings, R.id.zipcode, "400001");
        // The toast text is compared exactly, including its spelling.
        assertEquals("Profile Updated Successfull", toastAfterClick(settings.findViewById(R.id.update_profile)));
        assertEquals("Mumbai", text(form, R.id.city));
        JSONObject saved = serverUser();
        // The phone was never typed, so its presence shows that untouched fields survive the
        // update.
        assertEquals("Tessa|Mumbai|400001|9876543210", saved.getString("username") + "|" + saved.getString("city")
                + "|" + saved.getString("zipcode") + "|" + saved.getString("phone"));

        // Launching with no intent shows that the saved values are read back rather than carried
        // over from the previous screen.
        View again = launch(Profile_Settings.class, null).getWindow().getDecorView();
        assertEquals("Tessa|400001", text(again, R.id.first_name) + "|" + text(again, R.id.zipcode));
    }

    private ChangePassword changePasswordScreen() {
        // Every call signs in again, so each test that uses this starts from a signed-in state.
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        View tab = profileTab(home);
        waitUntilShown(tab.findViewById(R.id.userLayout));
        tab.findViewById(R.id.changePassword).performClick();
        Intent next = nextStarted(home);
        assertStarts(ChangePassword.class, next);
        return launch(ChangePassword.class, next);
    }

    /** Fills the three fields and returns the button. */
    private View changeTo(ChangePassword screen, String old, String fresh, String confirm) {
        type(screen, R.id.oldPassword, old);
        type(screen, R.id.newPassword, fresh);
        type(screen, R.id.conformPassword, confirm);
        return screen.findViewById(R.id.changePasswordbtn);
    }

    @Test
    public void changePasswordThenSignInWithIt() throws Exception {
        ChangePassword screen = changePasswordScreen();
        // Hashed trimmed, as sign-up and sign-in do, so the spaces do not lock the user out.
        assertEquals("Password Updated Successfull", toastAfterClick(changeTo(screen, PASSWORD, " fresh42 ", " fresh42 ")));
        // The hashes go in the body, as sign-in sends its password, not in the URL.
        assertEquals(1, requests("POST /json/change-password.php"));
        assertEquals(0, requests("password="));

        // Logging out first lets LoginActivity start as a guest. The old password must then be
        // refused and the trimmed new one accepted.
        CP_s_preferences.doLogout(context());
        assertFalse(signsIn(PASSWORD));
        assertTrue(signsIn("fresh42"));
    }

    /** Signs in as the seeded user on a LoginActivity opened from the profile; true when accepted. */
    private boolean signsIn(final String password) {
        final LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_email, USER);
        type(login, R.id.login_password, password);
        ShadowToast.reset();
        login.findViewById(R.id.signin_button).performClick();
        // The wait stops on either outcome: acceptance finishes the activity, while refusal shows
        // a toast.
        waitUntil(() -> login.isFinishing() || latestToast() != null, 60);
        // Acceptance needs both a finishing activity and the stored email equal to USER.
        return login.isFinishing() && USER.equals(CP_s_preferences.getString(context(), "email"));
    }

    @Test
    public void changePasswordChecks() throws Exception {
        ChangePassword screen = changePasswordScreen();
        // One click with an empty old password, a 3-character new one and an 11-character
        // confirmation triggers all three field errors together, and no toast is expected.
        changeTo(screen, "", "abc", "abcdefghijk").performClick();
        assertEquals("Required Field", ((TextInputLayout) screen.findViewById(R.id.oldPassword_input)).getError());
        assertEquals("between 4 and 10 alphanumeric characters",
                ((TextInputLayout) screen.findViewById(R.id.newPassword_input)).getError());
        assertEquals("between 4 and 10 alphanumeric characters",
                ((TextInputLayout) screen.findViewById(R.id.conformPassword_input)).getError());
        assertNull(latestToast());

        changeTo(screen, PASSWORD, "fresh42", "fresh43").performClick();
        // The toast is read at once without waiting, so the mismatch message must appear during
        // the click itself.
        assertEquals("Password Not Matching", latestToast());

        // The hash is captured here so the test can show that a wrong old password leaves it
        // unchanged on the server.
        String hash = serverUser().getString("password");
        assertEquals("Wrong Old Password Entered", toastAfterClick(changeTo(screen, "wrong1", "fresh42", "fresh42")));
        assertEquals(hash, serverUser().getString("password"));
    }

    @Test
    public void pushSwitchShowsAndChangesServerState() throws Exception {
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        // The menu item is clicked through the shadow, without opening any menu UI.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent next = nextStarted(home);
        assertStarts(PushNotificationSettings.class, next);

        PushNotificationSettings settings = launch(PushNotificationSettings.class, next);
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.switchButton);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(push.isChecked());
        // The server stores push_status as the string "0", and here waitUntil's boolean result is
        // asserted.
        assertTrue(waitUntil(() -> serverUser().getString("push_status").equals("0"), 60));

        // Reopening with the same intent shows the switch follows the server's state instead of
        // the earlier screen.
        PushNotificationSettings reopened = launch(PushNotificationSettings.class, next);
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.switchButton)).isChecked());

        // A token the server was never told of: the change is refused once and the switch goes back.
        context().getSharedPreferences("fcm_token", Context.MODE_PRIVATE).edit().putString("token", "device-new").commit();
        SwitchCompat fresh = (SwitchCompat) launch(PushNotificationSettings.class, next).findViewById(R.id.switchButton);
        assertTrue(fresh.isChecked());
        int sent = requests("change-push-notif-status");
        fresh.performClick();
        // The wait succeeds once the switch flips back to checked. settle() followed by a second
        // check shows it stays there, and the count rising by exactly one shows the change was
        // sent once.
        assertTrue(waitUntil(fresh::isChecked, 60));
        settle();
        assertTrue(fresh.isChecked());
        assertEquals(sent + 1, requests("change-push-notif-status"));
    }

    @Test
    public void rateUsFromMenuAndProfile() {
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        // The signed-in and guest paths are both covered; the menu and the profile tab must each
        // start the same view intent.
        shadowOf(home).clickMenuItem(R.id.action_rateUs);
        assertStorePage(nextStarted(home));
        View tab = profileTab(home);
        waitUntilShown(tab.findViewById(R.id.userLayout));
        tab.findViewById(R.id.rateUs).performClick();
        assertStorePage(nextStarted(home));

        CP_s_preferences.doLogout(context());
        HomeActivity2 guestHome = launch(HomeActivity2.class, null);
        shadowOf(guestHome).clickMenuItem(R.id.action_rateUs);
        assertStorePage(nextStarted(guestHome));
        // The guest layout has its own rate-us view, which is separate from the signed-in one.
        profileTab(guestHome).findViewById(R.id.rateUs_guest).performClick();
        assertStorePage(nextStarted(guestHome));
    }
}
