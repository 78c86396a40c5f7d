/*
 * Runs InMobiInterstitialCustomEvent through AdRun: two shows, the first with a click that leaves
 * the app, a reload without placementid that fails and a retry that loads, and the consent object
 * handed to InMobiSdk. The funnel events are checked at the end. tearDown clears the served extras
 * and the InMobiInterstitial.StandIn flags.
 */
package com.mopub.mobileads.inmobi;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.AdRun;
import com.mopub.mobileads.AdUnitSettings;
import com.nordedex.mopub.NSDKMoPub.MoPubMediation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InMobiInterstitialCustomEventTest {

    @After
    public void tearDown() {
        AdUnitSettings.clear();
        InMobiInterstitial.StandIn.reset();
    }

    @Test
    public void interstitialPlaysTwiceWithConsentAndSurvivesAMissingPlacement() throws Exception {
        FlurryAgent.events.clear();
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, InMobiInterstitialCustomEvent.class,
                "accountid", "acc-1", "placementid", "1471550843414");
        AdRun run = AdRun.start("rewarded-video-ad-unit");
        assertEquals("loaded vLoaded", run.take());
        // MoPub does not know yet whether GDPR applies, so no consent is given.
        assertEquals("{\"gdpr_consent_available\":false,\"gdpr\":\"0\"}", InMobiSdk.getConsent().toString());

        InMobiInterstitial.StandIn.click = true;
        // click with leaveApp makes the first show log both clicked and game_exit to the funnel.
        InMobiInterstitial.StandIn.leaveApp = true;
        MoPubMediation.showMoPubInterstitial();
        run.idle();
        assertEquals("shown clicked dismissed", run.take());

        AdRun.serve(AdRun.INTERSTITIAL_UNIT, InMobiInterstitialCustomEvent.class, "accountid", "acc-1");
        // 2500 ms passes the 2 s interstitial reload delay; without placementid the load fails,
        // logging "fail to initialize" and "fail to load".
        run.reload(2500);
        assertEquals("failed", run.take());
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, InMobiInterstitialCustomEvent.class,
                "accountid", "acc-1", "placementid", "1471550843414");
        run.reload(2500);
        assertEquals("loaded", run.take());

        // Clears click and leaveApp so the second show gives only shown and dismissed.
        InMobiInterstitial.StandIn.reset();
        MoPubMediation.showMoPubInterstitial();
        run.idle();
        assertEquals("shown dismissed", run.take());
        run.reload(2500);
        assertEquals("loaded", run.take());

        // "fill" comes with every successful load, three in all, while "initialize" appears only
        // for the first load; lists are compared sorted.
        AdRun.assertFunnel("inmobi", "interstitial", "initialize", "requested", "fill", "loaded",
                "show_interstitial", "started", "clicked", "game_exit", "closed",
                "fail to initialize", "requested", "fail to load", "requested", "fill", "loaded",
                "show_interstitial", "started", "closed", "requested", "fill", "loaded");
    }
}
