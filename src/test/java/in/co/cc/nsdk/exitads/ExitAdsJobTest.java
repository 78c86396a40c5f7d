/*
 * Runs the exit ad from a config set before the app starts. AdLoader is primed with a template ad
 * for one unit; the SDK loads it at initializeNSDK, shows it in a dialog and reacts to clicks on
 * it. Each test resets AdLoader and writes the exit_ads config first, because the activity's start
 * reads that config. The main looper is drained after each step so posted loads and UI work finish
 * before the checks.
 */
package in.co.cc.nsdk.exitads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.google.android.gms.ads.AdLoader;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExitAdsJobTest {
    /**
     * The ad unit serves both as the template ad's key and as the config key, so the SDK requests
     * exactly the ad that was primed.
     */
    private static final String UNIT = "/exit/unit";

    private Activity activity;

    @Before
    public void setUp() {
        AdLoader.reset();
        Map<String, String> texts = new HashMap<>();
        texts.put("Caption", "com.example.gameone");
        texts.put("clicklink", "https://example.com/gameone");
        // The template id "1001" matches key2 in the config, and Caption holds the package that
        // the store link opens.
        AdLoader.setTemplateAssets(UNIT, "1001", texts, "MainImage");
        // delay_time 5 is the wait that the failed-load test advances the clock by before the
        // retry succeeds.
        NAZARASDK.AppConfig.updateParams("{\"exit_ads\":[{\"enable\":true,\"key\":\"" + UNIT + "\",\"key2\":\"1001\","
                + "\"cache_onfail\":true,\"delay_time\":5,\"retry\":1,"
                + "\"packages\":\"com.example.gameone;com.example.gametwo\"}]}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitAdLoadsShowsAndClickOpensStoreThenReloads() {
        NAZARASDK.initializeNSDK(activity);
        idle();
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());
        // The semicolon-separated packages string reaches the request as a list:
        // "com.example.gameone;com.example.gametwo" becomes [com.example.gameone,
        // com.example.gametwo].
        assertTrue(AdLoader.EVENTS.contains(
                "request " + UNIT + " {app_android_package=[com.example.gameone, com.example.gametwo]}"));

        NAZARASDK.ExitAds.showExitAd();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AdLoader.EVENTS.contains("impression " + UNIT));
        // A click on the main image must open the store page for Caption's package and dismiss the
        // dialog.
        dialog.findViewById(id("mainImage")).performClick();
        idle();

        assertEquals("market://details?id=com.example.gameone",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        // The dismissal loads the next ad.
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());
    }

    @Test
    public void closeButtonClosesWithoutOpeningStore() {
        NAZARASDK.initializeNSDK(activity);
        idle();
        NAZARASDK.ExitAds.showExitAd();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id("button_close")).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The close button must not start any activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoadIsRetriedAfterTheDelay() {
        // NO_FILL makes the first load fail; after the error is cleared, advancing the clock 5
        // seconds lets the retry succeed.
        AdLoader.setLoadError(UNIT, AdLoader.ERROR_CODE_NO_FILL);
        NAZARASDK.initializeNSDK(activity);
        idle();
        assertFalse(NAZARASDK.ExitAds.isExitAdReady());

        AdLoader.setLoadError(UNIT, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(NAZARASDK.ExitAds.isExitAdReady());
    }

    /**
     * Looks up a view id by its resource name in the app's package.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
