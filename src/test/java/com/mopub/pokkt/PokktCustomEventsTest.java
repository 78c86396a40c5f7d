/*
 * Runs the Pokkt interstitial and rewarded custom events through AdRun: a clicked show cycle, then
 * a cycle where the served extras lack securityKey and both shows fail. Pokkt is set up on the
 * first load, so later loads still succeed without the key. The funnel lists for both ad types are
 * checked at the end.
 */
package com.mopub.pokkt;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;
import com.mopub.AdRun;
import com.mopub.mobileads.AdUnitSettings;
import com.pokkt.PokktAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokktCustomEventsTest {

    @After
    public void tearDown() {
        AdUnitSettings.clear();
        PokktAds.StandIn.reset();
    }

    @Test
    public void interstitialAndRewardedPlayTwiceAndReportAFailedShowAsPlaybackError() throws Exception {
        FlurryAgent.events.clear();
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, PokktInterstitialCustomEvent.class,
                "applicationID", "pokkt-app", "securityKey", "pokkt-key");
        AdRun.serve("pokkt-rv", PokktRewardedVideoCustomEvent.class,
                "applicationID", "pokkt-app", "securityKey", "pokkt-key");
        AdRun run = AdRun.start("pokkt-rv");
        assertEquals("loaded vLoaded", run.take());

        PokktAds.StandIn.click = true;
        // The click reaches the funnel but not the game: neither callback list contains a click.
        assertEquals("shown dismissed vStarted vCompleted vClosed", run.showBoth());
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());

        // The next extras lack the security key: Pokkt, set up once, keeps serving.
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, PokktInterstitialCustomEvent.class, "applicationID", "pokkt-app");
        AdRun.serve("pokkt-rv", PokktRewardedVideoCustomEvent.class, "applicationID", "pokkt-app");
        PokktAds.StandIn.click = false;
        PokktAds.StandIn.failShow = true;
        // failShow turns the interstitial show into failed and the video show into vError.
        assertEquals("failed vError", run.showBoth());
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());

        // render_fail marks each failed show; the interstitial logs "initialize" once, while the
        // video logs none and instead a "fail to initialize" from the load without securityKey,
        // which still loads.
        AdRun.assertFunnel("pokkt", "interstitial", "initialize", "requested", "loaded",
                "show_interstitial", "started", "clicked", "completed", "closed", "requested", "loaded",
                "show_interstitial", "render_fail", "requested", "loaded");
        AdRun.assertFunnel("pokkt", "video", "requested", "loaded",
                "show_video", "started", "clicked", "completed", "gratify", "closed", "requested", "loaded",
                "show_video", "render_fail", "fail to initialize", "requested", "loaded");
    }
}
