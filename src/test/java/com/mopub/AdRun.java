package com.mopub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.AdUnitSettings;
import com.nordedex.mopub.MoPubInterstitialManager;
import com.nordedex.mopub.NSDKApplication;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.mediation.VideoCallback;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the game's part for the custom-event tests: starts the MoPub activity, hands
 * MoPubMediation the game's two callbacks and records what they are told, in order.
 */
public class AdRun implements InterstitialCallback, VideoCallback {

    public static final String INTERSTITIAL_UNIT = "interstitial-ad-unit";

    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public Activity activity;

    /** Names the custom event (and its extras) that the ad server gives for the ad unit. */
    public static void serve(String adUnitId, Class<?> customEvent, String... extras) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < extras.length; i += 2) {
            map.put(extras[i], extras[i + 1]);
        }
        AdUnitSettings.put(adUnitId, customEvent.getName(), map);
    }

    /**
     * Starts the game with its own rewarded unit. The interstitial manager is a process-wide
     * singleton that keeps the first activity it saw, so each run starts from a fresh one.
     */
    public static AdRun start(String rewardedUnit) throws Exception {
        Field f = MoPubInterstitialManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        NSDKApplication.rewardedVideoId = rewardedUnit;
        AdRun run = new AdRun();
        run.activity = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup().get();
        NSDKMoPub.MoPubMediation.init(run.activity, run, run);
        run.idle();
        return run;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits out the app's own delayed reload (2 s interstitial, 3 s video) and lets it run. */
    public void reload(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    /** Shows the interstitial and the rewarded video as the game does, and takes the calls. */
    public String showBoth() {
        NSDKMoPub.MoPubMediation.showMoPubInterstitial();
        NSDKMoPub.MoPubMediation.showMoPubRewardedVideo();
        idle();
        return take();
    }

    /** Takes the calls seen so far, as "a b c". */
    public String take() {
        synchronized (calls) {
            String s = String.join(" ", calls);
            calls.clear();
            return s;
        }
    }

    /**
     * Checks the funnel actions logged for one ad network and ad type against the expected ones.
     * Each event is sent from its own thread, so their order is not kept: both are compared sorted.
     */
    public static void assertFunnel(String network, String adType, String... expected) throws InterruptedException {
        // The funnel events are logged from threads of their own: wait for them, ten seconds at most.
        long end = System.currentTimeMillis() + 10000;
        while (funnelActions(network, adType).size() < expected.length && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        List<String> actions = funnelActions(network, adType);
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(want);
        Collections.sort(actions);
        assertEquals(network + " " + adType + " funnel", want, actions);
    }

    private static List<String> funnelActions(String network, String adType) {
        List<String> actions = new ArrayList<>();
        synchronized (FlurryAgent.events) {
            for (FlurryAgent.Event e : FlurryAgent.events) {
                if ("mopub_ads_funnel".equals(e.name) && network.equals(e.params.get("ad_network"))
                        && adType.equals(e.params.get("ad_type"))) {
                    actions.add(e.params.get("action"));
                }
            }
        }
        return actions;
    }

    @Override public void onAdLoaded() { calls.add("loaded"); }
    @Override public void onAdFailToLoaded() { calls.add("failed"); }
    @Override public void onAdShown() { calls.add("shown"); }
    @Override public void onAdClicked() { calls.add("clicked"); }
    @Override public void onAdDismissed() { calls.add("dismissed"); }

    @Override public void onVideoLoaded() { calls.add("vLoaded"); }
    @Override public void onVideoFailToLoad() { calls.add("vFailed"); }
    @Override public void onVideoStarted() { calls.add("vStarted"); }
    @Override public void onVideoPlaybackError() { calls.add("vError"); }
    @Override public void onVideoClicked() { calls.add("vClicked"); }
    @Override public void onVideoClosed() { calls.add("vClosed"); }
    @Override public void onVideoCompleted() { calls.add("vCompleted"); }
}
