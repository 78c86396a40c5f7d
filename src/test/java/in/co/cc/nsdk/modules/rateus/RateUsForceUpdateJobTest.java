/*
 * Runs the app at a chosen versionName with a given remote config through NSDK start-up, then
 * checks the force-update and rate-us dialogs. start writes the version into Robolectric's package
 * info before the activity is built, applies the config, calls initializeNSDK and idles the main
 * looper so any dialog is shown before the test looks. forceUpdate builds a config with store
 * version 1.10, a skip list of 1.9 and a caller-given list of excluded versions. The rate-us test
 * steps through sessions with setLifeTimeSessionNumber and checks isEnable after each answer.
 */
package in.co.cc.nsdk.modules.rateus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateUsForceUpdateJobTest {

    /** Runs the app at the given version with the config, as far as NSDK's module start. */
    private Activity start(String version, String config) {
        Context context = RuntimeEnvironment.getApplication();
        // Changes versionName in place, before initializeNSDK, so the version checks see the
        // version the test chose.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
        NAZARASDK.AppConfig.updateParams(config);
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        Activity activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        NAZARASDK.initializeNSDK(activity);
        // Runs the main-thread work queued during start-up, so any dialog already exists when
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String forceUpdate(String excluded) {
        // The excluded list is separated by semicolons, as "1.8;1.9" shows; both tests run at 1.9,
        // which is below play_store_version 1.10.
        return "{\"force_update\":{\"enable\":true,\"play_store_version\":\"1.10\",\"excluded_versions\":\"" + excluded
                + "\",\"skip_excluded_versions\":\"1.9\",\"title\":\"New version\",\"message\":\"Please update\"}}";
    }

    @Test
    public void olderVersionIsAskedToUpdateAndUpdateOpensStore() {
        // 1.9 is below 1.10 and is not the excluded 1.0, so the update dialog appears.
        Activity activity = start("1.9", forceUpdate("1.0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // 1.9 may skip the update, so the dialog goes.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void excludedVersionIsNotAsked() {
        start("1.9", forceUpdate("1.8;1.9"));
        // 1.9 is in the excluded list, so no alert dialog is ever created and the latest one is
        // null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateUsFollowsSessionRules() {
        // One session call before start leaves rate-us off; the test expects it to turn on with
        // the second call, given first_launch_session 2.
        NAZARASDK.Util.setLifeTimeSessionNumber();
        Activity activity = start("1.0", "{\"rate_us\":{\"enable\":true,\"excluded_versions\":\"0.9\","
                + "\"title\":\"Enjoying it?\",\"message\":\"Rate us\",\"first_launch_session\":2,"
                + "\"later_session\":2,\"no_thanks_session\":0}}");
        assertFalse(NAZARASDK.RateUs.isEnable());

        NAZARASDK.Util.setLifeTimeSessionNumber();
        assertTrue(NAZARASDK.RateUs.isEnable());
        NAZARASDK.RateUs.showRateUs();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button turns rate-us off; two more session calls, matching later_session 2,
        // turn it back on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NAZARASDK.RateUs.isEnable());

        NAZARASDK.Util.setLifeTimeSessionNumber();
        NAZARASDK.Util.setLifeTimeSessionNumber();
        assertTrue(NAZARASDK.RateUs.isEnable());
        NAZARASDK.RateUs.showRateUs();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        NAZARASDK.Util.setLifeTimeSessionNumber();
        // After the positive answer, another session does not turn rate-us back on.
        assertFalse(NAZARASDK.RateUs.isEnable());
    }
}
