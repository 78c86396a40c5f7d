/*
 * Runs the AppNext interstitial and rewarded custom events end to end through AdRun: two full show
 * cycles, a reload round where the served extras lack placement ids, a retry that loads again, and
 * the funnel events logged to FlurryAgent. serve() sets the extras returned for both units, and
 * the Appnext.StandIn flags choose whether an ad is clicked or skipped. Served extras and those
 * flags are static, so tearDown clears them after each test.
 */
package com.mopub.appnext;

import static org.junit.Assert.assertEquals;

import com.appnext.base.Appnext;
import com.flurry.android.FlurryAgent;
import com.mopub.AdRun;
import com.mopub.mobileads.AdUnitSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppNextCustomEventsTest {

    @After
    public void tearDown() {
        AdUnitSettings.clear();
        Appnext.StandIn.reset();
    }

    private static void serve() {
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, AppNextInterstitialCustomEvent.class,
                "interstitialPlacementId", "pl-int", "interstitial_length", "managed",
                "interstitial_ori_mode", "automatic", "back_key_enable", "true");
        // This unit id must match the one given to AdRun.start so the rewarded manager's requests
        // get these extras.
        AdRun.serve("appnext-rv", AppNextRewardedVideoCustomEvent.class,
                "videoPlacementId", "pl-rv", "video_mode", "multi", "video_length", "15");
    }

    @Test
    public void interstitialAndRewardedPlayTwiceAndSurviveMissingPlacements() throws Exception {
        FlurryAgent.events.clear();
        serve();
        AdRun run = AdRun.start("appnext-rv");
        assertEquals("loaded vLoaded", run.take());

        Appnext.StandIn.click = true;
        // showBoth shows the interstitial first, so its calls come before the video's; with click
        // set both report a click.
        assertEquals("shown clicked dismissed vStarted vClicked vCompleted vClosed", run.showBoth());

        // The ad server drops the placement ids: both reloads fail, the retries load again.
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, AppNextInterstitialCustomEvent.class, "interstitial_length", "managed");
        AdRun.serve("appnext-rv", AppNextRewardedVideoCustomEvent.class, "video_mode", "multi");
        // 3500 ms covers both reload delays, 2 s for the interstitial and 3 s for the video, so
        // both reloads run in one idle.
        run.reload(3500);
        assertEquals("failed vFailed", run.take());
        // Restoring the full extras before the next wait lets the retries scheduled after the
        // failures load.
        serve();
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());

        Appnext.StandIn.click = false;
        // With skip and no click, the video gets no vCompleted and neither ad reports a click.
        Appnext.StandIn.skip = true;
        assertEquals("shown dismissed vStarted vClosed", run.showBoth());
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());

        // Only counts matter since assertFunnel sorts both lists; the interstitial logs
        // "initialize" once, the video once with each of its four loads, and "gratify" appears
        // only for the first, fully played video.
        AdRun.assertFunnel("appnext", "interstitial", "initialize", "requested", "loaded",
                "show_interstitial", "started", "clicked", "closed",
                "fail to initialize", "requested", "fail to load", "requested", "loaded",
                "show_interstitial", "started", "closed", "requested", "loaded");
        AdRun.assertFunnel("appnext", "video", "initialize", "requested", "loaded",
                "show_video", "started", "clicked", "gratify", "closed",
                "initialize", "fail to initialize", "requested", "fail to load",
                "initialize", "requested", "loaded",
                "show_video", "started", "closed", "initialize", "requested", "loaded");
    }
}
