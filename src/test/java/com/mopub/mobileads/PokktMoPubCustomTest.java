/*
 * Drives the Pokkt custom interstitial, rewarded video and banner that plug into MoPub: two plays
 * of each full-screen ad, immediate failure when the security key is missing, a failed show
 * reported as failed and vError, and banners loaded directly through loadBanner. The same EXTRAS
 * feed all three. PokktAds.StandIn flags pick skip, show failure and reward credits, and tearDown
 * resets them together with the served extras.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mopub.AdRun;
import com.pokkt.PokktAds;
import com.pokkt.sdk.banners.PokktBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PokktMoPubCustomTest {

    /**
     * The app id is padded with spaces; the loads still succeed with it.
     */
    private static final String[] EXTRAS = {"POKKT_APP_ID", " app-1 ", "POKKT_SEC_KEY", "key-1",
            "POKKT_SCREEN_NAME", "level_end", "POKKT_REWARD_NAME", "gems", "POKKT_SKIP_TIME", "5"};

    @After
    public void tearDown() {
        AdUnitSettings.clear();
        PokktAds.StandIn.reset();
    }

    @Test
    public void interstitialRewardedAndBannerPlayTwiceFailWithoutKeysAndReportAFailedShow() throws Exception {
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, PokktMoPubCustomInterstitial.class, EXTRAS);
        AdRun.serve("pokkt-custom-rv", PokktMoPubCustomRewardedVideo.class, EXTRAS);
        // Set before start so the first rewarded load already sees it.
        PokktAds.StandIn.rewardCredits = 2.9;
        AdRun run = AdRun.start("pokkt-custom-rv");
        assertEquals("loaded vLoaded", run.take());

        // No click flag is set, so the interstitial gives only shown and dismissed.
        assertEquals("shown dismissed vStarted vCompleted vClosed", run.showBoth());

        // Without the key the requests fail at once, and the game's retry loads once the ad
        // server is right.
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, PokktMoPubCustomInterstitial.class, "POKKT_APP_ID", "app-1");
        AdRun.serve("pokkt-custom-rv", PokktMoPubCustomRewardedVideo.class, "POKKT_APP_ID", "app-1");
        run.reload(3500);
        // Both fail in the same reload round because neither set of extras has POKKT_SEC_KEY.
        assertEquals("failed vFailed", run.take());
        AdRun.serve(AdRun.INTERSTITIAL_UNIT, PokktMoPubCustomInterstitial.class, EXTRAS);
        AdRun.serve("pokkt-custom-rv", PokktMoPubCustomRewardedVideo.class, EXTRAS);
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());
        PokktAds.StandIn.skip = true;
        // A skipped video gets no vCompleted.
        assertEquals("shown dismissed vStarted vClosed", run.showBoth());
        run.reload(3500);
        assertEquals("loaded vLoaded", run.take());
        PokktAds.StandIn.failShow = true;
        // With failShow each show fails: the interstitial reports failed and the video vError
        // instead of vStarted.
        assertEquals("failed vError", run.showBoth());

        final StringBuilder banner = new StringBuilder();
        CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                banner.append("loaded:").append(bannerView instanceof PokktBannerView).append(' ');
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                banner.append("failed ");
            }
        };
        // The pairs are rebuilt into the server-extras map loadBanner takes; the local-extras map
        // passed beside it stays empty.
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < EXTRAS.length; i += 2) {
            extras.put(EXTRAS[i], EXTRAS[i + 1]);
        }
        // Two rounds, each with a new event, show a banner loads again after an earlier one was
        // invalidated; idle comes first so the load has finished before onInvalidate.
        for (int i = 0; i < 2; i++) {
            PokktMoPubCustomBanner event = new PokktMoPubCustomBanner();
            event.loadBanner(run.activity, listener, new HashMap<String, Object>(), extras);
            run.idle();
            event.onInvalidate();
        }
        // Without the key the third banner fails, giving the final "failed " entry.
        extras.remove("POKKT_SEC_KEY");
        new PokktMoPubCustomBanner().loadBanner(run.activity, listener, new HashMap<String, Object>(), extras);
        run.idle();
        // Each loaded entry also records that the view handed over is a PokktBannerView.
        assertEquals("loaded:true loaded:true failed ", banner.toString());
    }
}
