/*
 * Robolectric tests start SplashActivity and check which screen it starts next for a fresh
 * install, a logged-in student and a student whose school is blocked, and that a logged-in launch
 * logs no line containing a given string. started drains the application's queue of started
 * activities until it meets the wanted class, and launch repeats that inside settleUntil.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pridevio.Scholars.MobileLogin.HelloActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTestBase;

/** The launch (issue 4): SplashActivity against the stub server picks the first screen. */
public class LaunchTest extends AppTestBase {
    /** The next screen of the class that the app has started (others started before it are passed over), or null. */
    static Intent started(Class<?> screen) {
        // Each call takes intents off the shared queue, so an intent skipped here is gone for
        // later calls; intents without a component are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    Intent launch(Class<?> expected) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = {null};
        // The one-element array lets the lambda keep the intent it finds; if the wait runs out,
        // null is returned and the test's assertNotNull fails.
        settleUntil(() -> (next[0] = started(expected)) != null);
        return next[0];
    }

    @Test
    public void newInstallLandsOnHello() {
        assertNotNull(launch(HelloActivity.class));
    }

    @Test
    public void loggedInStudentOfActiveSchoolLandsOnGrid() throws Exception {
        logIn("1001");
        assertNotNull(launch(GridActivity.class));
    }

    @Test
    public void blockedSchoolShowsCallAdministrator() throws Exception {
        logIn("4001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(settleUntil(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Call School Administrator", ((TextView) dialog.findViewById(R.id.ocp_tv2)).getText().toString());
        // For a blocked school the grid is never started, and the dialog's button finishes the
        // splash screen.
        assertNull(started(GridActivity.class));
        dialog.findViewById(R.id.ocp_button).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInLaunchLogsNoPassword() throws Exception {
        logIn("1001");
        assertNotNull(launch(GridActivity.class));
        assertTrue(settleUntil(() -> !ShadowLog.getLogsForTag("DataDb").isEmpty()));
        // Every log line is scanned, not only the DataDb tag the wait needed, for the string that
        // must not appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.tag, String.valueOf(item.msg).contains("2012-04-15"));
    }
}
