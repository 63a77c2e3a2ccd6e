/*
 * Robolectric tests that click through the account screens and check their effects in the saved
 * preferences, in ApiServer.state() and in the activities that get started. Each step launches a
 * screen with AppTestBase.launch, types into its fields and clicks. Because the answers arrive
 * asynchronously, the helpers poll with waitUntil. The Facebook profile is supplied through a
 * system property, and both that property and the static Urls.cbPopUp flag are reset after every
 * test so nothing carries over to the next one.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.PrefManager;
import com.branovik.smts.branovik.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: welcome, sign in, forgot password, sign up, Facebook sign-in, log out. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Holds a pipe-separated profile in the order id|first name|last name|gender|image URL|email.
     * The extras that FBLogin receives in facebookSignInForNewAndKnownEmail show this order, and
     * an empty last field means the profile has no email.
     */
    private static final String FB_PROFILE = "facebook.standin.profile";

    /**
     * System properties and static fields outlive a single test in the same JVM, so both are
     * cleared here.
     */
    @After
    public void clearFacebookProfileAndPopup() {
        System.clearProperty(FB_PROFILE);
        Urls.cbPopUp = false;
    }

    /**
     * The "stolActivity" extra set to "login" marks a launch from the splash screen. With it, a
     * sign-in starts HomeActivity2. Without it, LoginActivity only finishes, as
     * signInFromSplashOpensHomeElseFinishes checks.
     */
    private LoginActivity loginFromSplash() {
        return launch(LoginActivity.class, new Intent().putExtra("stolActivity", "login"));
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private Intent startedAfter(final Activity a) {
        // A single-element array lets the lambda store the intent it found. nextStarted removes
        // the intent from the shadow's queue, so it must be kept here. After 60 empty rounds the
        // result is null.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(a)) != null, 60);
        return next[0];
    }

    /** Clicks the view and waits for the toast that follows (earlier toasts are forgotten first). */
    private String toastAfterClick(View view) {
        // Without the reset, an older toast would satisfy the wait at once and the wrong text
        // would be returned.
        ShadowToast.reset();
        view.performClick();
        waitUntil(() -> latestToast() != null, 60);
        return latestToast();
    }

    private String email() {
        return CP_s_preferences.getString(context(), "email");
    }

    private void assertStarts(Class<?> type, Intent intent) {
        assertNotNull("nothing was started", intent);
        // Activities are compared by class name through the intent's component, so extras and
        // flags play no part.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private JSONObject serverUser(String email) throws Exception {
        // Scans the server's user list in order and returns the first user whose email matches, or
        // null if there is none, in which case the caller's getString fails.
        JSONArray users = ApiServer.state().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Signs in on a fresh LoginActivity; true when the server took the password. */
    private boolean signsIn(String user, String password) {
        LoginActivity login = loginFromSplash();
        type(login, R.id.login_email, user);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.signin_button).performClick();
        // Both conditions are needed: something must have been started, and the saved email must
        // be this user's. A refused password starts nothing and leaves the email empty.
        return startedAfter(login) != null && user.equals(email());
    }

    @Test
    public void welcomeGoesOnToLoginOnceOnly() {
        // A launch with a null intent carries no extras, and AppTestBase.launch fills in the
        // class.
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        welcome.findViewById(R.id.get_started).performClick();
        Intent next = nextStarted(welcome);
        assertStarts(LoginActivity.class, next);
        assertEquals("login", next.getStringExtra("stolActivity"));
        // Clicking Get Started clears the first-launch flag. The splash launch below therefore
        // goes straight to LoginActivity instead of the welcome screen, which is what "once only"
        // means here.
        assertFalse(new PrefManager(context()).isFirstTimeLaunch());

        // The splash screen may start its next screen after a delay, so startedAfter polls for it.
        assertStarts(LoginActivity.class, startedAfter(launch(SplashActivity.class, null)));
    }

    @Test
    public void signInFromSplashOpensHomeElseFinishes() {
        // Spaces around the password are trimmed before hashing, as at sign-up.
        LoginActivity login = loginFromSplash();
        type(login, R.id.login_email, USER);
        // The password is padded to " secret1 ". Sign-in must still succeed, which shows the input
        // is trimmed before use.
        type(login, R.id.login_password, " " + PASSWORD + " ");
        login.findViewById(R.id.signin_button).performClick();
        assertStarts(HomeActivity2.class, startedAfter(login));
        assertEquals(USER, email());
        assertEquals("Test User", CP_s_preferences.getString(context(), "username"));
        // The login screen finishes after starting home, so it is no longer on the back stack.
        assertTrue(login.isFinishing());

        // Opened from elsewhere: it only closes, so the caller shows the signed-in state.
        CP_s_preferences.doLogout(context());
        // Opened without the splash extra.
        final LoginActivity other = launch(LoginActivity.class, null);
        type(other, R.id.login_email, USER);
        type(other, R.id.login_password, PASSWORD);
        other.findViewById(R.id.signin_button).performClick();
        waitUntil(() -> other.isFinishing(), 60);
        assertTrue(other.isFinishing());
        assertEquals(USER, email());
        // The only effect of this sign-in is the finish and the saved email. No activity is
        // queued.
        assertNull(nextStarted(other));

        // A guest goes on to the home screen.
        CP_s_preferences.doLogout(context());
        LoginActivity guest = loginFromSplash();
        // Skipping signs nobody in: the saved email stays the empty string, and home is still
        // started.
        guest.findViewById(R.id.skip_button).performClick();
        assertStarts(HomeActivity2.class, nextStarted(guest));
        assertEquals("", email());
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = loginFromSplash();
        // With both fields empty, each TextInputLayout shows "Required field". The absence of any
        // dialog shows that no progress dialog appeared, and so no request was sent.
        login.findViewById(R.id.signin_button).performClick();
        settle();
        assertEquals("Required field", ((TextInputLayout) login.findViewById(R.id.login_email_input)).getError());
        assertEquals("Required field", ((TextInputLayout) login.findViewById(R.id.login_password_input)).getError());
        assertNull("a request was sent", ShadowDialog.getLatestDialog());

        type(login, R.id.login_email, USER);
        type(login, R.id.login_password, "wrong1");
        // A wrong password gives this toast, saves nothing, starts nothing and keeps the screen
        // open.
        assertEquals("Invalid Email or Password", toastAfterClick(login.findViewById(R.id.signin_button)));
        assertEquals("", email());
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsServerAnswer() throws Exception {
        LoginActivity login = loginFromSplash();
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot-password dialog builds its input at runtime, so findEditText walks its decor
        // view to find it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(USER);
        assertEquals("Password reset link sent to your email", toastAfterClick(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        // The server records each request as a visit. The newest entry must be a password reset
        // for this email.
        JSONArray visits = ApiServer.state().getJSONArray("visits");
        JSONObject last = visits.getJSONObject(visits.length() - 1);
        assertEquals("password_reset", last.getString("kind"));
        assertEquals(USER, last.getString("email"));
    }

    private EditText findEditText(View view) {
        // A depth-first walk that returns the first EditText in child order, or null when the
        // subtree has none. A leaf is tested only after the loop, which does not run for views
        // that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    @Test
    public void signUpThenSignInWithTheNewPassword() throws Exception {
        LoginActivity login = loginFromSplash();
        login.findViewById(R.id.signup_button).performClick();
        Intent toSignUp = nextStarted(login);
        assertStarts(SignUpActivity.class, toSignUp);
        // Because this LoginActivity came from the splash screen, the sign-up intent carries
        // "data" set to "login".
        assertEquals("login", toSignUp.getStringExtra("data"));

        // The same intent is reused so that SignUpActivity sees the "data" extra.
        SignUpActivity signUp = launch(SignUpActivity.class, toSignUp);
        type(signUp, R.id.signup_name, "New Person");
        type(signUp, R.id.signup_email, "new.person@example.com");
        type(signUp, R.id.signup_password, "pass99");
        // Choosing the female option is what makes the server store gender "f", as checked below.
        signUp.findViewById(R.id.signup_female).performClick();
        signUp.findViewById(R.id.signup).performClick();
        assertStarts(HomeActivity2.class, startedAfter(signUp));
        // The toast text is compared exactly, character for character.
        assertEquals("Please Login with New Credintials", latestToast());
        assertEquals("new.person@example.com", email());
        // A new account raises the static cashback-popup flag. The @After method lowers it again.
        assertTrue(Urls.cbPopUp);
        assertEquals("f", serverUser("new.person@example.com").getString("gender"));

        CP_s_preferences.doLogout(context());
        // The new credentials must work on a fresh login screen after logging out.
        assertTrue(signsIn("new.person@example.com", "pass99"));

        // From any other caller the extra is still set, since SignUpActivity reads it.
        LoginActivity other = launch(LoginActivity.class, null);
        other.findViewById(R.id.signup_button).performClick();
        assertEquals("other", nextStarted(other).getStringExtra("data"));
    }

    @Test
    public void signUpChecksAndDuplicateEmail() throws Exception {
        // "other" is the value LoginActivity sends when it was not opened from the splash screen.
        Intent intent = new Intent().putExtra("data", "other");
        SignUpActivity signUp = launch(SignUpActivity.class, intent);
        signUp.findViewById(R.id.signup).performClick();
        assertEquals("Required field", ((TextInputLayout) signUp.findViewById(R.id.signup_name_input)).getError());
        assertEquals("Required field", ((TextInputLayout) signUp.findViewById(R.id.signup_email_input)).getError());
        assertEquals("Required field", ((TextInputLayout) signUp.findViewById(R.id.signup_password_input)).getError());
        // With nothing filled in, all three layouts show errors and the missing gender is reported
        // by a toast.
        assertEquals("Please Select Gender", latestToast());

        type(signUp, R.id.signup_name, "Someone");
        type(signUp, R.id.signup_email, "not-an-email");
        type(signUp, R.id.signup_password, "pass99");
        signUp.findViewById(R.id.signup_male).performClick();
        signUp.findViewById(R.id.signup).performClick();
        // A malformed address also shows "Required field" on the email. The name is now filled in,
        // so its error is cleared, and no dialog means no request was sent.
        assertEquals("Required field", ((TextInputLayout) signUp.findViewById(R.id.signup_email_input)).getError());
        assertNull(((TextInputLayout) signUp.findViewById(R.id.signup_name_input)).getError());
        assertNull("a request was sent", ShadowDialog.getLatestDialog());

        // The user count is read before the duplicate attempt. When registration fails it must be
        // the same, and no email is saved.
        int users = ApiServer.state().getJSONArray("users").length();
        type(signUp, R.id.signup_email, USER);
        assertEquals("Registration Failed!", toastAfterClick(signUp.findViewById(R.id.signup)));
        assertEquals("", email());
        assertEquals(users, ApiServer.state().getJSONArray("users").length());
    }

    private FBLogin facebookFromSplash(String profile) {
        // The property must be set before the click, because the Facebook sign-in reads the
        // profile when the button is pressed.
        System.setProperty(FB_PROFILE, profile);
        LoginActivity login = loginFromSplash();
        login.findViewById(R.id.facebook_button).performClick();
        Intent next = startedAfter(login);
        // A profile with no email opens FBLogin to ask for one, rather than going straight to
        // home.
        assertStarts(FBLogin.class, next);
        return launch(FBLogin.class, next);
    }

    @Test
    public void facebookSignInForNewAndKnownEmail() throws Exception {
        FBLogin fb = facebookFromSplash("fb-2001|Asha|Rao|f|http://img.example/asha.png|");
        StringBuilder sent = new StringBuilder();
        for (String key : new String[]{"socialId", "firstname", "lastname", "gender", "imageurl", "data"}) {
            sent.append(fb.getIntent().getStringExtra(key)).append('|');
        }
        // The extras copy the profile fields in order, and "data" is "login" because the splash
        // extra was present.
        assertEquals("fb-2001|Asha|Rao|f|http://img.example/asha.png|login|", sent.toString());

        type(fb, R.id.email, "asha@example.com");
        fb.findViewById(R.id.submit).performClick();
        assertStarts(HomeActivity2.class, startedAfter(fb));
        assertEquals("asha@example.com", email());
        assertEquals("Asha Rao", CP_s_preferences.getString(context(), "username"));
        // A new account raises the popup flag, and the server stores the Facebook id against the
        // typed email.
        assertTrue("a new account sets the cashback popup", Urls.cbPopUp);
        assertEquals("fb-2001", serverUser("asha@example.com").getString("social_id"));

        // "already Inserted": a known email signs in too, without the popup.
        CP_s_preferences.doLogout(context());
        FBLogin known = facebookFromSplash("fb-3003|Ravi|Kumar|m|http://img.example/ravi.png|");
        type(known, R.id.email, "ravi.fb@example.com");
        known.findViewById(R.id.submit).performClick();
        assertStarts(HomeActivity2.class, startedAfter(known));
        assertEquals("ravi.fb@example.com", email());
        assertEquals("Ravi Kumar", CP_s_preferences.getString(context(), "username"));
        assertFalse(Urls.cbPopUp);
    }

    @Test
    public void facebookProfileWithEmailSignsInAtOnceAndItsIdIsKnownAfterwards() throws Exception {
        // The profile carries an email, so no FBLogin step is needed and the button leads directly
        // to home.
        System.setProperty(FB_PROFILE, "fb-4004|Neha|Iyer|f|http://img.example/neha.png|neha@example.com");
        LoginActivity login = loginFromSplash();
        login.findViewById(R.id.facebook_button).performClick();
        Intent home = startedAfter(login);
        assertStarts(HomeActivity2.class, home);
        assertEquals("neha@example.com", email());
        assertEquals("Neha Iyer", CP_s_preferences.getString(context(), "username"));
        assertEquals("fb-4004", serverUser("neha@example.com").getString("social_id"));
        launch(HomeActivity2.class, home);
        // Home shows the cashback popup dialog, recognised by its close button. The message is
        // what the assertion prints when it fails.
        assertTrue("no cashback popup", ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.closebutton));

        CP_s_preferences.doLogout(context());
        // The same id without an email still signs in as the earlier address, because the server
        // now knows the id. No popup is raised because the account is not new.
        System.setProperty(FB_PROFILE, "fb-4004|Neha|Iyer|f|http://img.example/neha.png|");
        LoginActivity again = loginFromSplash();
        again.findViewById(R.id.facebook_button).performClick();
        assertStarts(HomeActivity2.class, startedAfter(again));
        assertEquals("neha@example.com", email());
        assertFalse(Urls.cbPopUp);
    }

    @Test
    public void facebookEmailChecks() {
        FBLogin fb = facebookFromSplash("fb-2002|Mina|Das|f|http://img.example/mina.png|");
        // The dialog shown before submitting is kept. If a request were sent, a newer dialog would
        // replace it as the latest one.
        android.app.Dialog signInDialog = ShadowDialog.getLatestDialog();
        fb.findViewById(R.id.submit).performClick();
        assertEquals("Please Enter EmailId", latestToast());
        assertEquals("a request was sent", signInDialog, ShadowDialog.getLatestDialog());

        type(fb, R.id.email, "mina");
        // A text with no address form is refused by a toast, and nothing is saved or started.
        assertEquals("Invalid Email", toastAfterClick(fb.findViewById(R.id.submit)));
        assertEquals("", email());
        assertNull(nextStarted(fb));
    }

    @Test
    public void logOutTurnsHomeToGuest() {
        // signIn writes the preferences directly, without contacting the server.
        signIn();
        HomeActivity2 home = launch(HomeActivity2.class, null);
        TextView header = (TextView) home.findViewById(R.id.header_guestname);
        assertEquals("Test User", header.getText().toString());
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_logout));

        // Logging out empties both preference values and turns the drawer header, the wallet label
        // and the toolbar menu to the guest state without relaunching the screen.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        settle();
        assertEquals("", email());
        assertEquals("", CP_s_preferences.getString(context(), "username"));
        assertEquals("Guest", header.getText().toString());
        assertEquals("Sign In", ((TextView) home.findViewById(R.id.wallet_amount)).getText().toString());
        assertNull(toolbar.getMenu().findItem(R.id.action_logout));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_login));

        // The list screens' user menu logs out too and turns to the guest menu.
        List<Class<? extends Activity>> types = Arrays.asList(ViewAllDeals.class, ViewAllSeasonalSale.class,
                ShowAllProductsByName.class, ShowProductDetailPage.class, DealsProductDetail.class,
                ViewAll_Pop_Products.class);
        // One intent carries the union of the extras the six screens read.
        Intent extras = new Intent().putExtra("subcatagoryname", "Mobiles").putExtra("subSlug", "mobiles")
                .putExtra("product_slug", "nova-x1-midnight-blue-32-gb").putExtra("deal_id", "501")
                .putExtra("product_url_id", "9001").putExtra("pop_catName", "Mobiles").putExtra("pop_productsArray", "[]");
        for (Class<? extends Activity> type : types) {
            // The previous iteration logged out, so each screen starts signed in again.
            signIn();
            // A copy is passed because launch calls setClass on its intent, which would change the
            // shared one.
            Activity screen = launch(type, new Intent(extras));
            // The Menu object taken before logging out is checked again afterwards, so each screen
            // must refill this same menu.
            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            assertNotNull(type.getSimpleName(), menu.findItem(R.id.action_logout));
            shadowOf(screen).clickMenuItem(R.id.action_logout);
            settle();
            assertEquals(type.getSimpleName(), "", email());
            assertNotNull(type.getSimpleName(), menu.findItem(R.id.action_login));
        }
    }
}
