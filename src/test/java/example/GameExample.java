/*
 * Runs the whole app as a game would, in a single JUnit test: it points the SDK's API and
 * analytics uploads at local route URLs, starts the launcher and MoPub activities, then calls
 * params, config, API init, MoPub mediation and TreasureData analytics in that order. Each step
 * prints what it observes with a "[game]" prefix. Asynchronous results arrive only while settle()
 * drains the main looper, so every asynchronous call is followed by a settle.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.mediation.VideoCallback;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;

import localserver.ApiRoutes;
import localserver.TreasureDataRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The start: Robolectric creates the manifest's Application, then the launcher activity and the
 * MoPub activity start; this plays the Unity game's part through the public API and prints what
 * comes back. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Prefixes every line with "[game]" so these lines can be told apart from the SDK's own log
     * output.
     */
    private static void say(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Runs the main looper twenty times with a 50 ms sleep between runs, about one second of wall
     * time, so that work finishing on other threads can post its results back and have them
     * delivered.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test public void play() throws Exception {
        // A device has an Android id; the SDK's API server and the TreasureData collector are the
        // local stand-ins.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Both URLs are replaced before any activity starts, so that network calls made during
        // startup already reach the local routes.
        NAZARASDK.URL.changeBaseURL(ApiRoutes.install());
        TreasureDataAnalyticsManager.setUploadUrl(TreasureDataRoutes.install());
        Activity launcher = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        say("launcher started: " + launcher.getLocalClassName());
        Activity game = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup().get();
        say("MoPub activity started: " + game.getLocalClassName());

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        // The key "DEVIE_ID" is used exactly as spelled; its value comes from the ANDROID_ID set
        // just above.
        params.put("DEVIE_ID", NAZARASDK.Util.getUserId());
        NAZARASDK.addParams(params);
        say("params: level=" + NAZARASDK.getAllParams().get("level"));
        say("game config: " + NAZARASDK.AppConfig.getGameConfig());
        say("user id: " + NAZARASDK.Util.getUserId() + ", lifetime session " + NAZARASDK.Util.getLifeTimeSessionNumber());

        // The observer fires only after the looper runs, which is why settle() comes before
        // isApiInited is read.
        NAZARASDK.Api.apiInit((status, message) -> say("apiInit -> " + status + " " + message));
        settle();
        say("api inited: " + NAZARASDK.Util.isApiInited());

        NSDKMoPub.MoPubMediation.init(game, new VideoCallback() {
            public void onVideoLoaded() { say("video loaded"); }
            public void onVideoFailToLoad() { say("video failed to load"); }
            public void onVideoStarted() { say("video started"); }
            public void onVideoPlaybackError() { say("video playback error"); }
            public void onVideoClicked() { say("video clicked"); }
            public void onVideoClosed() { say("video closed"); }
            public void onVideoCompleted() { say("video completed: reward granted"); }
        }, new InterstitialCallback() {
            public void onAdLoaded() { say("interstitial loaded"); }
            public void onAdFailToLoaded() { say("interstitial failed to load"); }
            public void onAdShown() { say("interstitial shown"); }
            public void onAdClicked() { say("interstitial clicked"); }
            public void onAdDismissed() { say("interstitial dismissed"); }
        });
        settle();
        say("MoPub initialized: " + NSDKMoPub.MoPubMediation.isMoPubInitialized());
        // The spot is logged before the availability check, and show is called only when an ad has
        // loaded, so a failed load prints nothing further for that ad.
        NSDKMoPub.MoPubMediation.logSpotIndex("level_end", NSDKMoPub.MoPubMediation.INTERSTITIAL);
        if (NSDKMoPub.MoPubMediation.isInterstitialAdAvailable()) NSDKMoPub.MoPubMediation.showMoPubInterstitial();
        settle();
        if (NSDKMoPub.MoPubMediation.isVideoAdAvailable()) NSDKMoPub.MoPubMediation.showMoPubRewardedVideo();
        settle();

        HashMap<String, String> event = new HashMap<>();
        event.put("level", "3");
        NAZARASDK.Analytics.TDLogEvent("level_complete", event);
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        // Polls for up to twenty settle rounds, about twenty seconds, and stops as soon as the
        // collector holds any row.
        for (int i = 0; i < 20 && TreasureDataRoutes.received.isEmpty(); i++) {
            settle();
        }
        say("events uploaded: " + TreasureDataRoutes.received.size());
    }
}
