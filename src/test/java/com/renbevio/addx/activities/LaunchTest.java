/*
 * Checks where SplashScreenActivity leads under Robolectric. A fresh install opens the tutorial as
 * a first showing, stores gestures as the mechanics and records 10500 as the last version. A
 * finished tutorial, or an upgrade from 10100, leads to the level chooser. Both tests wait through
 * splash(), which spends real time as well as looper time.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash runs the upgrades, reads the mechanics and opens the next screen. */
public class LaunchTest extends AppTestBase {

    /** Waits as the splash does, on the wall clock for the remote config, at most 8 s. */
    private Intent splash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Runs up to 80 passes, each giving 100 ms of looper time and 100 ms of real sleep, and
        // stops at the first started activity; next stays null if nothing starts within 8 s.
        for (int waited = 0; next == null && waited < 8000; waited += 100) {
            idle(100);
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstLaunchOpensTheTutorialAndALaterOneTheLevelChooser() throws Exception {
        Intent next = splash();
        assertEquals(GameActivityTutorial.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(GameActivityTutorial.IS_SHOWING_FOR_FIRST_TIME_KEY, false));
        assertEquals("gestures", prefs().getString(SplashScreenActivity.MECHANICS_METHOD_KEY, ""));
        assertEquals(10500, prefs().getInt(SplashScreenActivity.LAST_VERSION_KEY, 0));

        // Written with commit() before the second splash(), so that run finds the tutorial
        // completed.
        prefs().edit().putBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, true).commit();
        assertEquals(LevelChooserActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void upgradeFromAnOldVersionKeepsGesturesWithoutFetching() throws Exception {
        prefs().edit().putInt(SplashScreenActivity.LAST_VERSION_KEY, 10100)
                .putBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, true).commit();
        long started = System.currentTimeMillis();
        assertEquals(LevelChooserActivity.class.getName(), splash().getComponent().getClassName());
        // A bound of 4 s, half the wait cap, shows that the upgrade from 10100 settles the
        // mechanics without waiting for the remote config.
        assertTrue(System.currentTimeMillis() - started < 4000);
        assertEquals("gestures", prefs().getString(SplashScreenActivity.MECHANICS_METHOD_KEY, ""));
    }
}
