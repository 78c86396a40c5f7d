/*
 * Exercises NSDKMoPub's game-facing API on TlpNordedexMopubActivity: interstitial and
 * primary/secondary rewarded video loading, showing and reloading, lifecycle forwarding and the
 * session-end funnel event, the permission dialog flow, and the destroy service. Game turns every
 * callback into an "i:", "v:" or "permission:" string in seen, and taken() drains it so each
 * assertion sees only what came since the last. startFresh clears the singletons' sInstance fields
 * and reinitialises NSDKMoPub before each test. funnel() finds the last FlurryAgent funnel event
 * with a given action.
 */
package com.nordedex.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.mobileads.AdUnitSettings;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.mediation.VideoCallback;
import com.nordedex.mopub.observers.AskPermissionObserver;
import com.nordedex.mopub.observers.DestroyEventService;
import com.nordedex.mopub.utils.GeneralUtil;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The game's use of NSDKMoPub, from the app's start: MoPub mediation with its interstitial and
 * rewarded videos, the lifecycle and session funnel, permissions, and the destroy event.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubMediationTest {

    /** What the game hears. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One Game serves as the video, interstitial and permission callback for every startGame call.
     */
    private final Game game = new Game();
    /**
     * Kept so tests can drive the activity's lifecycle and call onRequestPermissionsResult after
     * startGame.
     */
    private ActivityController<TlpNordedexMopubActivity> controller;

    /**
     * i: marks interstitial callbacks, v: video callbacks, and permission: carries the status the
     * game is told.
     */
    private class Game implements VideoCallback, InterstitialCallback, AskPermissionObserver {
        public void onVideoLoaded() { seen.add("v:loaded"); }
        public void onVideoFailToLoad() { seen.add("v:fail"); }
        public void onVideoStarted() { seen.add("v:started"); }
        public void onVideoPlaybackError() { seen.add("v:error"); }
        public void onVideoClicked() { seen.add("v:clicked"); }
        public void onVideoClosed() { seen.add("v:closed"); }
        public void onVideoCompleted() { seen.add("v:completed"); }
        public void onAdLoaded() { seen.add("i:loaded"); }
        public void onAdFailToLoaded() { seen.add("i:fail"); }
        public void onAdShown() { seen.add("i:shown"); }
        public void onAdClicked() { seen.add("i:clicked"); }
        public void onAdDismissed() { seen.add("i:dismissed"); }
        public void onAskPermission(boolean status) { seen.add("permission:" + status); }
    }

    @Before
    public void startFresh() throws Exception {
        // Statics outlive a test in Robolectric's class loader, not a process: start NSDKMoPub
        // afresh with this test's Application, as its onCreate does in a new process.
        for (Class<?> c : new Class<?>[] {NSDKMoPub.class, MoPubInterstitialManager.class,
                MoPubRewardedVideoManager.class, MoPubSecondaryRewardedVideoManager.class}) {
            // Each class must hold its singleton in a static field named sInstance; otherwise
            // getDeclaredField throws NoSuchFieldException and every test here fails.
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Run after the singletons are cleared, so it builds fresh instances around this test's
        // Application.
        NSDKMoPub.init(RuntimeEnvironment.getApplication());
        FlurryAgent.events.clear();
        // Static, so cleared before and after each test; only the secondary video test sets it.
        NSDKApplication.rewardedSecondaryVideoId = null;
    }

    @After
    public void tearDown() throws Exception {
        AdUnitSettings.clear();
        NSDKApplication.rewardedSecondaryVideoId = null;
    }

    /**
     * setup() runs create, start and resume before MoPubMediation.init, so init gets a resumed
     * activity; reassigning controller lets a test start a second game after a destroy.
     */
    private TlpNordedexMopubActivity startGame() {
        controller = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup();
        NSDKMoPub.MoPubMediation.init(controller.get(), game, game);
        return controller.get();
    }

    /**
     * Runs what is due on the main looper now; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a manager's delayed reload (2 s interstitial, 3 s video) come in. */
    private static void waitAndIdle(long ms) throws InterruptedException {
        // Sleeping out the delay first lets the idle that follows run the delayed reload.
        Thread.sleep(ms);
        idle();
    }

    private List<String> taken() {
        List<String> copy = new ArrayList<>(seen);
        seen.clear();
        return copy;
    }

    /**
     * Later matches overwrite found, so the latest event's params come back; null when none was
     * logged.
     */
    private static Map<String, String> funnel(String action) {
        Map<String, String> found = null;
        synchronized (FlurryAgent.events) {
            for (FlurryAgent.Event e : FlurryAgent.events) {
                if (e.name.equals("mopub_ads_funnel") && action.equals(e.params.get("action"))) {
                    found = e.params;
                }
            }
        }
        return found;
    }

    @Test
    public void interstitialsShowTwiceInARowAndShowBeforeLoadShowsNothing() throws Exception {
        startGame();
        // Before the main looper runs, MoPub is not initialized yet.
        assertFalse(NSDKMoPub.MoPubMediation.isMoPubInitialized());
        NSDKMoPub.MoPubMediation.showMoPubInterstitial();   // too early: the code checks and skips
        idle();
        assertTrue(NSDKMoPub.MoPubMediation.isMoPubInitialized());
        assertEquals("interstitial-ad-unit", NSDKMoPub.MoPubMediation.getMoPubInterstitialAdUnitId());
        assertEquals("rewarded-video-ad-unit", NSDKMoPub.MoPubMediation.getMoPubRewardedVideoAdUnitId());
        assertNotNull(funnel("mopub_init"));
        // The show asked for before MoPub had an ad showed nothing.
        assertEquals("[i:loaded, v:loaded]", taken().toString());

        // Read before logging so the expected spot_index is the value at that moment; available is
        // yes because an interstitial has loaded.
        int index = NSDKMoPub.MoPubMediation.spot_index_interstitial;
        NSDKMoPub.MoPubMediation.logSpotIndex("level_end", NSDKMoPub.MoPubMediation.INTERSTITIAL);
        Map<String, String> spot = funnel("opp_check");
        assertEquals("level_end/" + index + "/yes", spot.get("spot_name") + "/" + spot.get("spot_index") + "/" + spot.get("available"));

        // Two rounds show that the reload after a dismiss, 2 s later, makes the next show
        // possible; 2500 ms covers the delay.
        for (int i = 0; i < 2; i++) {
            assertTrue(NSDKMoPub.MoPubMediation.isInterstitialAdAvailable());
            NSDKMoPub.MoPubMediation.showMoPubInterstitial();
            idle();
            assertEquals("[i:shown, i:dismissed]", taken().toString());
            waitAndIdle(2500);
            assertEquals("[i:loaded]", taken().toString());
        }
    }

    @Test
    public void primaryThenSecondaryVideoEachGetTheirCallbacksAndAFailedLoadRetries() throws Exception {
        // Set before startGame so the game starts with a secondary unit id.
        NSDKApplication.rewardedSecondaryVideoId = "secondary-video-ad-unit";
        startGame();
        idle();
        // Only the primary video loads at start; the secondary loads when asked.
        assertEquals("[i:loaded, v:loaded]", taken().toString());

        // The ad server does not know the secondary unit yet: the load fails and is retried.
        NSDKMoPub.MoPubMediation.loadMoPubSecondaryRewardedVideo();
        idle();
        assertEquals("[v:fail]", taken().toString());
        // Put before the 3 s retry fires, so the retry finds the unit served, with a null custom
        // event name.
        AdUnitSettings.put("secondary-video-ad-unit", null, Collections.singletonMap("reward_amount", "5"));
        waitAndIdle(3500);
        assertEquals("[v:loaded]", taken().toString());
        assertTrue(NSDKMoPub.MoPubMediation.isVideoSecondaryAdAvailable());

        // Showing the primary uses it up but leaves the secondary available.
        NSDKMoPub.MoPubMediation.showMoPubRewardedVideo();
        idle();
        assertEquals("[v:started, v:completed, v:closed]", taken().toString());
        assertFalse(NSDKMoPub.MoPubMediation.isVideoAdAvailable());
        assertTrue(NSDKMoPub.MoPubMediation.isVideoSecondaryAdAvailable());

        NSDKMoPub.MoPubMediation.showMoPubSecondaryRewardedVideo();
        idle();
        assertEquals("[v:started, v:completed, v:closed]", taken().toString());
        assertFalse(NSDKMoPub.MoPubMediation.isVideoSecondaryAdAvailable());

        // Each video unit reloads once after its show; 3500 ms covers the 3 s delay.
        waitAndIdle(3500);
        assertEquals("[v:loaded, v:loaded]", taken().toString());
        assertTrue(NSDKMoPub.MoPubMediation.isVideoAdAvailable());
        assertTrue(NSDKMoPub.MoPubMediation.isVideoSecondaryAdAvailable());
    }

    @Test
    public void lifecycleReachesMoPubAndDestroySendsTheSessionAndANewStartLoadsAgain() throws Exception {
        final List<String> lifecycle = new ArrayList<>();
        // Records only pause, resume, stop and destroy as MoPub forwards them.
        MoPub.addLifecycleListener(new LifecycleListener() {
            public void onCreate(Activity a) { }
            public void onStart(Activity a) { }
            public void onPause(Activity a) { lifecycle.add("pause"); }
            public void onResume(Activity a) { lifecycle.add("resume"); }
            public void onRestart(Activity a) { }
            public void onStop(Activity a) { lifecycle.add("stop"); }
            public void onDestroy(Activity a) { lifecycle.add("destroy"); }
            public void onBackPressed(Activity a) { }
        });
        startGame();
        idle();
        // Drops events from startGame's own create, start and resume so only those driven below
        // count.
        lifecycle.clear();
        NSDKMoPub.MoPubMediation.showMoPubInterstitial();
        idle();
        // Five transitions, each arriving twice, ten entries.
        controller.pause().resume().pause().stop().destroy();
        // Each event once from each rewarded manager.
        assertEquals("[pause, pause, resume, resume, pause, pause, stop, stop, destroy, destroy]", lifecycle.toString());
        Map<String, String> end = funnel("game_session_end");
        assertNotNull(end);
        assertNotNull(end.get("session_time"));
        // spot_count_video reports the rewarded spot index at session end.
        assertEquals("" + NSDKMoPub.MoPubMediation.spot_index_video, end.get("spot_count_video"));
        // The reload that the dismiss scheduled finds the activity destroyed and loads nothing.
        waitAndIdle(2500);
        // i:loaded and v:loaded from the start were never taken in this test, so they come out
        // with the show callbacks; no reload follows the dismiss.
        assertEquals("[i:loaded, v:loaded, i:shown, i:dismissed]", taken().toString());
        // A new activity after destroy loads both ads again.
        startGame();
        idle();
        assertEquals("[i:loaded, v:loaded]", taken().toString());
    }

    @Test
    public void permissionsAskWithTheDialogAndRememberNeverAsk() {
        Activity activity = startGame();
        idle();
        // Turns on the explanation dialog so askPermission shows it before the system request.
        NSDKMoPub.Util.setPermissionDialog(true);
        assertFalse(NSDKMoPub.Util.hasAllPermissionGranted());

        NSDKMoPub.Util.askPermission(activity, game);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button leads to a system request for every entry in
        // GeneralUtil.permissions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(GeneralUtil.permissions.length, asked.length);

        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With request code 125 and every permission denied, RECORD_AUDIO is stored as true in the
        // NEVER_ASK_PERMISSION preferences.
        controller.get().onRequestPermissionsResult(125, asked, denied);
        assertTrue(activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.RECORD_AUDIO, false));
        // After both denied results the game has been told false and never true.
        controller.get().onRequestPermissionsResult(7, asked, denied);
        assertTrue(!seen.contains("permission:true") && seen.contains("permission:false"));

        // Asked again after "never ask": the dialog offers the settings page.
        NSDKMoPub.Util.askPermission(activity, game);
        idle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Once a permission is stored as never-ask, the negative button reads SETTINGS.
        assertEquals("SETTINGS", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GeneralUtil.permissions);
        assertTrue(NSDKMoPub.Util.hasAllPermissionGranted());
        // A new int array is all zeros, which is PERMISSION_GRANTED, so this result reports every
        // permission granted and the game hears permission:true.
        controller.get().onRequestPermissionsResult(125, asked, new int[asked.length]);
        assertTrue(seen.contains("permission:true"));
    }

    @Test
    public void taskRemovalSendsTheDestroyEventThatEndsTheSession() {
        startGame();
        idle();
        // startGame starts DestroyEventService, so its intent is the next service the application
        // recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DestroyEventService.class.getName(), started.getComponent().getClassName());

        // onTaskRemoved is called directly on a service built from that intent, as the system
        // calls it when the task is removed.
        Robolectric.buildService(DestroyEventService.class, started).create().get().onTaskRemoved(new Intent());
        idle();
        // No activity is destroyed here, so the session-end event comes from the task removal.
        assertNotNull(funnel("game_session_end"));
    }
}
