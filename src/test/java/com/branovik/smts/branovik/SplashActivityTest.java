/*
 * Checks where SplashActivity routes: welcome on first launch, login or home on later launches
 * depending on whether a user is signed in, and a closable dialog when there is no network. routed
 * launches the splash and polls for the screen it starts.
 */
package com.branovik.smts.branovik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.branovik.smts.branovik.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    /**
     * Polls nextStarted 50 times with 100 ms sleeps, about five seconds in all, in case routing
     * happens after a delay.
     */
    private Intent routed() throws InterruptedException {
        SplashActivity splash = launch(SplashActivity.class, null);
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = nextStarted(splash);
        }
        assertNotNull("the splash routed nowhere", next);
        return next;
    }

    @Test
    public void firstLaunchShowsWelcome() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), routed().getComponent().getClassName());
    }

    @Test
    public void laterLaunchAsGuestOpensLogin() throws Exception {
        // Clearing the first-launch flag skips the welcome route.
        new PrefManager(context()).setFirstTimeLaunch(false);
        Intent next = routed();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent carries this marker extra under the key shown.
        assertEquals("login", next.getStringExtra("stolActivity"));
    }

    @Test
    public void laterLaunchSignedInOpensHome() throws Exception {
        new PrefManager(context()).setFirstTimeLaunch(false);
        signIn();
        Intent next = routed();
        assertEquals(HomeActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("sTOhActivity"));
    }

    @Test
    public void offlineShowsDialogWhoseCloseFinishes() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closebutton).performClick();
        assertTrue(splash.isFinishing());
        // Closing the dialog finishes the splash without routing anywhere.
        assertNull(nextStarted(splash));
    }
}
