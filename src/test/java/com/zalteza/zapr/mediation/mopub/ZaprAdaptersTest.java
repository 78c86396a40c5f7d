/*
 * Checks the interstitial and rewarded-video adapters together through AdRun across four reloads:
 * two successful click-through shows, a failure when no ad unit id is served, recovery after that
 * failure, and a skipped show. Each show or load returns one space-separated string of the events
 * from both units, in the order the assertions expect.
 */
package com.zalteza.zapr.mediation.mopub;

import static org.junit.Assert.assertEquals;

import com.mopub.AdRun;
import com.mopub.mobileads.AdUnitSettings;
import com.zalteza.zaprSdkBase.Zapr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaprAdaptersTest {

    @After
    public void tearDown() {
        // AdUnitSettings and the Zapr.StandIn flags are static, so they must be reset here;
        // otherwise a click or skip flag set by one test would change the event strings in the
        // next.
        AdUnitSettings.clear();
        Zapr.StandIn.reset();
    }

    /**
     * Registers the given interstitial adapter under AdRun.INTERSTITIAL_UNIT and VideoAdAdapter
     * under "zapr-rv", each with its own key-value settings; withUnits false serves both without
     * an ad unit id, which the test expects to end in "failed vFailed".
     */
    private static void serve(Class<?> interstitial, boolean withUnits) {
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, interstitial, "adUnitId", withUnits ? "zapr-int" : "",
                "zapr_sdk", "true", "testAds", "true", "logLevel", "debug");
        AdRun.serve("zapr-rv", VideoAdAdapter.class, "adUnitId", withUnits ? "zapr-rv" : "",
                "zapr_sdk", "true", "showCloseButton", "true");
    }

    @Test
    public void interstitialVideoAndRewardedAdaptersPlayTwiceAndFailWithoutAdUnit() throws Exception {
        serve(InterstitialAdAdapter.class, true);
        AdRun run = AdRun.start("zapr-rv");
        assertEquals("loaded vLoaded", run.take());
        assertEquals(true, Zapr.isStarted());

        // With click set, each show reports "clicked" and "vClicked" between start and close, as
        // the next assertion spells out.
        Zapr.StandIn.click = true;
        assertEquals("shown clicked dismissed vStarted vClicked vCompleted vClosed", run.showBoth());
        // Swapping in the video interstitial adapter only takes effect at the next reload, which
        // rebuilds both units from the settings just served.
        serve(InterstitialVideoAdapter.class, true);
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());

        assertEquals("shown clicked dismissed vStarted vClicked vCompleted vClosed", run.showBoth());
        serve(InterstitialVideoAdapter.class, false);
        run.reload(3500);
        assertEquals("failed vFailed", run.take());

        // Serving the units again after the failed load shows that both adapters load normally
        // after a failure.
        serve(InterstitialAdAdapter.class, true);
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());
        Zapr.StandIn.click = false;
        // A skip drops "clicked", "vClicked" and "vCompleted", so the rewarded side closes without
        // ever reporting completion.
        Zapr.StandIn.skip = true;
        assertEquals("shown dismissed vStarted vClosed", run.showBoth());
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());
    }
}
