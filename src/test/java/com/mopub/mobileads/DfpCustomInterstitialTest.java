/*
 * Runs DfpCustomInterstitial through AdRun with template assets registered on AdLoader: it shows
 * twice, closed once by tapping the main image and once by the close button, makes no request when
 * the ad unit is missing, and then checks impressions, the funnel and the reported show time. Taps
 * go to views of the latest dialog, looked up by resource name, so the interstitial is drawn in a
 * Dialog. tearDown resets the served extras and AdLoader's state.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdLoader;
import com.mopub.AdRun;
import com.nordedex.mopub.NSDKMoPub.MoPubMediation;
import com.nordedex.mopub.utils.GeneralUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DfpCustomInterstitialTest {

    /**
     * Key, value pairs read two at a time by AdRun.serve; gamePackages is a semicolon-separated
     * list.
     */
    private static final String[] EXTRAS = {"applicationID", "10063170", "adUnitID", "/6499/promo",
            "gamePackages", "com.example.promo;com.example.other"};

    @After
    public void tearDown() {
        AdUnitSettings.clear();
        AdLoader.reset();
    }

    private static void tap(AdRun run, String viewName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views are found by name through GeneralUtil.getResId, so a renamed id leaves
        // findViewById with null and the click throws.
        dialog.findViewById(GeneralUtil.getResId(run.activity, viewName, "id")).performClick();
        run.idle();
    }

    @Test
    public void templateShowsTwiceReportsEachEventOnceAndIgnoresMissingExtras() throws Exception {
        FlurryAgent.events.clear();
        Map<String, String> texts = new HashMap<>();
        texts.put("Caption", "com.example.promo");
        texts.put("clicklink", "https://example.com/promo");
        // Registered under the same ad unit and application id that EXTRAS serves, so the load
        // finds these assets.
        AdLoader.setTemplateAssets("/6499/promo", "10063170", texts, "MainImage");
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, DfpCustomInterstitial.class, EXTRAS);
        AdRun run = AdRun.start("rewarded-video-ad-unit");
        assertEquals("loaded vLoaded", run.take());

        MoPubMediation.showMoPubInterstitial();
        run.idle();
        // Tapping the main image counts as a click and also closes the ad, so the game hears
        // shown, clicked and dismissed.
        tap(run, "mainImage");
        assertEquals("shown clicked dismissed", run.take());

        // Without the ad unit the request is not made and nothing answers.
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, DfpCustomInterstitial.class, "applicationID", "10063170");
        // 2500 ms passes the 2 s interstitial reload delay; with no adUnitID the event neither
        // loads nor fails, so the game hears nothing.
        run.reload(2500);
        assertEquals("", run.take());

        AdRun.serve(AdRun.INTERSTITIAL_UNIT, DfpCustomInterstitial.class, EXTRAS);
        // The silent reload left no ad, so the load is asked for directly once full extras are
        // back.
        MoPubMediation.loadMoPubInterstitial();
        run.idle();
        assertEquals("loaded", run.take());
        MoPubMediation.showMoPubInterstitial();
        run.idle();
        // The close button dismisses without a click.
        tap(run, "button_close");
        assertEquals("shown dismissed", run.take());
        run.reload(2500);
        assertEquals("loaded", run.take());

        // One impression per show, two in all.
        assertEquals(2, AdLoader.EVENTS.stream().filter(e -> e.startsWith("impression")).count());
        // Three "requested" entries: the first load, the direct load and the final reload; the
        // silent reload logs nothing, and there is no "initialize" at all.
        AdRun.assertFunnel("dfp_cp", "interstitial", "requested", "loaded",
                "show_interstitial", "started", "clicked", "closed", "requested", "loaded",
                "show_interstitial", "started", "closed", "requested", "loaded");
        // ad_time is parsed as a long, so it must be a plain integer string.
        for (FlurryAgent.Event e : FlurryAgent.events) {
            if ("dfp_cp".equals(e.params.get("ad_network")) && "closed".equals(e.params.get("action"))) {
                // Seconds from show to close: the test closes at once (a slow machine may take a second or two).
                assertTrue(Long.parseLong(e.params.get("ad_time")) < 5);
            }
        }
    }
}
