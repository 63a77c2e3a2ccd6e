/*
 * Walks the app forward from its launch screen one started screen at a time, rendering each to a
 * PNG file, with go supplying the taps that the welcome and login screens wait for. Each hop
 * builds the next activity from the intent the previous one started, so the walk ends at a screen
 * that starts nothing or after six hops.
 */
package com.branovik.smts.branovik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs SplashActivity under Robolectric, follows where it routes (welcome, sign-in with
 * the seeded user, home) and saves target/screens/<screen>.png of each screen reached.
 * Run it with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = launch(SplashActivity.class, null);
        save(screen);
        for (int step = 0; step < 6 && screen != null; step++) {
            Intent next = null;
            // Each poll sleeps 100 ms and advances the main looper by 500 ms so delayed posts can
            // fire; a hop gives up after 40 polls.
            for (int i = 0; i < 40 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                next = nextStarted(screen);
            }
            if (next == null) {
                break;
            }
            // The next activity is built from the started intent's class name and given that
            // intent, then set up and made visible so it can be drawn.
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            // A condition that is never true makes waitUntil spend its whole wait, giving loads
            // time to finish before the capture; the result is ignored.
            waitUntil(() -> false, 80);
            save(screen);
            go(screen);
        }
    }

    /** Goes on from a screen that waits for the user: welcome goes on, sign-in uses the seeded user. */
    private void go(Activity screen) {
        // Only WelcomeActivity and LoginActivity get taps; any other screen is left to route by
        // itself.
        if (screen instanceof WelcomeActivity) {
            screen.findViewById(R.id.get_started).performClick();
        } else if (screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.login_email)).setText(USER);
            ((EditText) screen.findViewById(R.id.login_password)).setText(PASSWORD);
            screen.findViewById(R.id.signin_button).performClick();
        }
    }

    private void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so a view not yet laid out still gets a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by activity class, so a screen reached twice overwrites its first image.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
