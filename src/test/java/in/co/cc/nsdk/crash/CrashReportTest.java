/*
 * Checks crash reporting from a started app. Crashlytics starts only when the SDK's flag allows
 * it, and an uncaught exception is reported to Crashlytics and leads to SendLogActivity, whose
 * dialog sends the logs as a Flurry event. Both the enable flag and the default uncaught handler
 * are static, so each is put back in a finally block.
 */
package in.co.cc.nsdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.crashlytics.android.Crashlytics;
import com.dradero.chhotabheem.TLPNordedexActivity;
import com.flurry.android.FlurryAgent;

import in.co.cc.nsdk.ExceptionHandler;
import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.SendLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashlyticsStartsOnlyWhenEnabled() {
        TLPNordedexActivity activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        // reset clears whatever the app's own start did, so isStarted reflects only the calls
        // below.
        Crashlytics.reset();
        try {
            NAZARASDK.Crashlytics.enable(false);
            NAZARASDK.Crashlytics.initCrashlytics(activity);
            assertFalse(Crashlytics.isStarted());
        } finally {
            // The flag is static; restoring it in finally keeps a failed assertion from leaving
            // Crashlytics off for other tests.
            NAZARASDK.Crashlytics.enable(true);
        }
        NAZARASDK.Crashlytics.initCrashlytics(activity);
        assertTrue(Crashlytics.isStarted());
    }

    @Test
    public void uncaughtExceptionOpensTheReportScreen() {
        TLPNordedexActivity activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Crashlytics.reset();
        try {
            // initializeNSDK installs an ExceptionHandler as the JVM default, and the previous
            // handler is put back at once so a real failure later in the run is not routed to it.
            NAZARASDK.initializeNSDK(activity);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // what the handler does before it ends the process
        ExceptionHandler.prepareLogs(new IllegalStateException("boom"));
        assertEquals("boom", Crashlytics.exceptions.get(0).getMessage());

        // prepareLogs starts an activity; resolving that intent through the package manager
        // confirms it targets SendLogActivity.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        ResolveInfo target = activity.getPackageManager().resolveActivity(started, 0);
        assertEquals(SendLogActivity.class.getName(), target.activityInfo.name);

        FlurryAgent.events.clear();
        // The report screen is built from the very intent prepareLogs started, so it reads what
        // prepareLogs put into that intent.
        ActivityController<SendLogActivity> report = Robolectric.buildActivity(SendLogActivity.class, started).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper runs the work the click posts before finishing is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(report.get().isFinishing());
        FlurryAgent.Event last = FlurryAgent.events.get(FlurryAgent.events.size() - 1);
        assertEquals("crash_report", last.name);
        assertEquals("Report", last.params.get("Action"));
        assertTrue(last.params.get("logs").contains("boom"));
        // Destroying the activity must also dismiss its dialog.
        report.destroy();
        assertFalse(dialog.isShowing());
    }
}
