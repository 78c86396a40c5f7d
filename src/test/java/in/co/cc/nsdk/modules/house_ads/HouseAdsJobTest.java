/*
 * Checks the house-ads fallback behind the MoPub interstitial. start sets the remote house_ads
 * switch, points the interstitial at a unit with no fill, marks the given packages as installed,
 * and registers a callback that records shown, clicked and dismissed in calls. show triggers the
 * interstitial and returns the latest dialog, which must be showing. id resolves a view id by its
 * resource name. The tests check the store link opened on click, the close path, that an installed
 * game is not offered, and that turning the switch off makes the ad not ready.
 */
package in.co.cc.nsdk.modules.house_ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.mopub.houseads.NzMoPubHouseAdsManager;
import com.nordedex.mopub.NSDKApplication;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsJobTest {
    /**
     * Callback events in order; tests compare the whole list as a string, so order and count both
     * matter.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    /**
     * With no installed names, no package is added. Packages are added after the activity is set
     * up but before MoPubMediation.init runs.
     */
    private void start(boolean remoteEnable, String... installed) {
        NAZARASDK.AppConfig.updateParams("{\"house_ads\":{\"enable\":" + remoteEnable + "}}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        // MoPub has no fill for this unit, so the game's interstitial falls back to house ads.
        NSDKApplication.interstitialId = "no-fill-unit";
        activity = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup().get();
        for (String name : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Each package gets an ApplicationInfo with the same name, so Robolectric's package
            // manager reports it as installed.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        NSDKMoPub.MoPubMediation.init(activity, null, new InterstitialCallback() {
            // The load callbacks record nothing, so calls only ever holds shown, clicked and
            // dismissed.
            public void onAdLoaded() { }
            public void onAdFailToLoaded() { }
            public void onAdShown() { calls.add("shown"); }
            public void onAdClicked() { calls.add("clicked"); }
            public void onAdDismissed() { calls.add("dismissed"); }
        });
        // Runs the main-thread work queued by init, so readiness can be checked as soon as start
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog show() {
        NSDKMoPub.MoPubMediation.showMoPubInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private int id(String name) {
        // getIdentifier returns 0 when the name is not in the app's resources; findViewById would
        // then give null.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void houseAdShowsAndClickOpensStorePage() {
        start(true);
        assertTrue(NzMoPubHouseAdsManager.getInstance().isInterstitialReady());
        Dialog dialog = show();
        dialog.findViewById(id("mainImage")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // Either of two games may be offered; the referrer value is percent-encoded (%3D is "="),
        // so the utm_source pair is carried inside the referrer parameter.
        assertTrue(url, url.matches("market://details\\?id=com\\.example\\.house(one|two)"
                + "&referrer=utm_source%3Dhouse_ads_chhota_bheem_game"));
        assertFalse(dialog.isShowing());
        // A click records shown, clicked and dismissed in that order, and closes the dialog.
        assertEquals("[shown, clicked, dismissed]", calls.toString());
    }

    @Test
    public void closeDismissesAndInstalledGameIsNotOffered() {
        // houseone is installed, so housetwo is the only game the second show may offer.
        start(true, "com.example.houseone");
        show().findViewById(id("button_close")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing records only shown and dismissed, with no click.
        assertEquals("[shown, dismissed]", calls.toString());

        show().findViewById(id("mainImage")).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.example.housetwo&"));
    }

    @Test
    public void remoteSwitchOffMeansNotReady() {
        start(false);
        // With enable false in the config, the manager is not ready even though MoPub has no fill.
        assertFalse(NzMoPubHouseAdsManager.getInstance().isInterstitialReady());
    }
}
