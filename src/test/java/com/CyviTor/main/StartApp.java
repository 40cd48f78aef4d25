/*
 * Walks the app from its launcher intent through each activity it starts, and prints the texts of
 * the screen where it stops. Each activity is built and set up. The walk then checks every 50 ms,
 * for up to 3 seconds, for a newly started activity and follows it. When none appears, the last
 * screen is reported.
 */
package com.CyviTor.main;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The start command (see README): runs the app from its launcher intent and prints where it lands. */
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, next).setup().get();
            // If no activity starts within 3000 ms, next stays null and the outer loop ends,
            // leaving screen as the final activity.
            long end = System.currentTimeMillis() + 3000;
            next = null;
            while (next == null && System.currentTimeMillis() < end) {
                waitFor("idle", () -> true);
                Thread.sleep(50);
                // Robolectric removes each intent it hands back here, so every start is followed
                // exactly once.
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
    }
}
