/*
 * Stand-in for the MoPub SDK's MoPubRewardedVideoManager; not the real SDK (and not the app's
 * com.nordedex.mopub.MoPubRewardedVideoManager). It keeps one state per ad unit and the app's one
 * MoPubRewardedVideoListener.
 * - load: a missing or unknown unit (see AdUnitSettings) fails; a plain unit loads; a unit served
 *   by a custom event gets that class created by name, which is started with
 *   checkAndInitializeSdk and loadWithSdkInitialized on the activity MoPub knows
 *   (MoPub.initializeSdk or the lifecycle calls); its lifecycle listener then gets MoPub.onPause
 *   etc. A unit that is already loaded answers loaded again. As in MoPub, a custom event that
 *   answers neither loaded nor failed within the adapter timeout (30 s) fails with
 *   NETWORK_TIMEOUT, and its later answers reach nobody.
 * - show: a plain unit answers started, completed with its reward, closed; a custom event is
 *   shown with show() (showVideo); a unit with nothing loaded answers a playback error.
 * - The custom event reports through the static onRewardedVideo* calls, keyed by its class and
 *   ad network id; those reach the ad units that the same class loaded under that id (for a
 *   completion with a null id: the unit being shown). Calls under an id that no load used reach
 *   nobody.
 * Plain answers arrive on the main thread; a custom event's are relayed as they come.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MoPubRewardedVideoManager {

    private static final class Unit {
        CustomEventRewardedAd customEvent;
        String adNetworkId;
        boolean loaded;
        /** The custom event reported its load as loaded (a failed load removes the unit). */
        boolean answered;
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Unit> units = new LinkedHashMap<>();
    private static MoPubRewardedVideoListener videoListener;
    private static String showingAdUnitId;

    static void setVideoListener(MoPubRewardedVideoListener listener) {
        videoListener = listener;
    }

    static void loadVideo(final String adUnitId) {
        AdUnitSettings.Setting setting = AdUnitSettings.get(adUnitId);
        if (setting == null) {
            final MoPubErrorCode code = adUnitId == null || adUnitId.isEmpty()
                    ? MoPubErrorCode.INTERNAL_ERROR : MoPubErrorCode.NO_FILL;
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) videoListener.onRewardedVideoLoadFailure(adUnitId, code);
                }
            });
            return;
        }
        Unit unit = units.get(adUnitId);
        if (unit != null && (unit.customEvent == null ? unit.loaded : unit.customEvent.isReady())) {
            postLoaded(adUnitId);
            return;
        }
        invalidate(unit);
        unit = new Unit();
        units.put(adUnitId, unit);
        if (setting.customEventClassName == null) {
            unit.loaded = true;
            postLoaded(adUnitId);
            return;
        }
        CustomEventRewardedAd event = AdUnitSettings.create(setting, CustomEventRewardedAd.class);
        Activity activity = MoPub.getActivity();
        if (event == null || activity == null) {
            units.remove(adUnitId);
            final MoPubErrorCode code = event == null
                    ? MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR : MoPubErrorCode.INTERNAL_ERROR;
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) videoListener.onRewardedVideoLoadFailure(adUnitId, code);
                }
            });
            return;
        }
        unit.customEvent = event;
        final Unit started = unit;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (units.get(adUnitId) == started && !started.answered) {
                    invalidate(units.remove(adUnitId));
                    if (videoListener != null) {
                        videoListener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_TIMEOUT);
                    }
                }
            }
        }, MoPubInterstitial.ADAPTER_TIMEOUT_MS);
        Map<String, Object> localExtras = new HashMap<>();
        Map<String, String> serverExtras = new HashMap<>(setting.serverExtras);
        try {
            if (!event.checkAndInitializeSdk(activity, localExtras, serverExtras)) {
                // Not started yet: the load still goes ahead, as the event asks for it.
            }
            unit.adNetworkId = event.getAdNetworkId();
            MoPub.addLifecycleListener(event.getLifecycleListener());
            event.loadWithSdkInitialized(activity, localExtras, serverExtras);
            unit.adNetworkId = event.getAdNetworkId();
        } catch (Exception e) {
            onRewardedVideoLoadFailure(event.getClass(), unit.adNetworkId, MoPubErrorCode.INTERNAL_ERROR);
        }
    }

    static boolean hasVideo(String adUnitId) {
        Unit unit = units.get(adUnitId);
        return unit != null && (unit.customEvent == null ? unit.loaded : unit.customEvent.isReady());
    }

    static void showVideo(final String adUnitId) {
        final Unit unit = units.get(adUnitId);
        if (!hasVideo(adUnitId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoListener != null) {
                        videoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    }
                }
            });
            return;
        }
        showingAdUnitId = adUnitId;
        if (unit.customEvent != null) {
            unit.customEvent.show();
            return;
        }
        unit.loaded = false;
        final MoPubReward reward = plainReward(AdUnitSettings.get(adUnitId));
        post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) videoListener.onRewardedVideoStarted(adUnitId);
                if (videoListener != null) {
                    videoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), reward);
                }
                if (showingAdUnitId != null && showingAdUnitId.equals(adUnitId)) showingAdUnitId = null;
                if (videoListener != null) videoListener.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static MoPubReward plainReward(AdUnitSettings.Setting setting) {
        String label = "";
        int amount = 0;
        if (setting != null) {
            if (setting.serverExtras.get("reward_label") != null) {
                label = setting.serverExtras.get("reward_label");
            }
            try {
                amount = Integer.parseInt(setting.serverExtras.get("reward_amount"));
            } catch (Exception ignored) {
            }
        }
        return MoPubReward.success(label, amount);
    }

    private static void invalidate(Unit unit) {
        if (unit != null && unit.customEvent != null) {
            MoPub.removeLifecycleListener(unit.customEvent.getLifecycleListener());
            unit.customEvent.onInvalidate();
        }
    }

    private static void postLoaded(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) videoListener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    private static void post(Runnable r) {
        handler.post(r);
    }

    /** The ad units that a custom event of this class loaded under this ad network id. */
    private static List<String> unitsFor(Class<?> customEventClass, String adNetworkId) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, Unit> e : units.entrySet()) {
            Unit unit = e.getValue();
            if (unit.customEvent != null && unit.customEvent.getClass() == customEventClass
                    && adNetworkId != null && adNetworkId.equals(unit.adNetworkId)) {
                found.add(e.getKey());
            }
        }
        return found;
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoLoadSuccess(Class<T> customEventClass, String adNetworkId) {
        for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
            units.get(adUnitId).loaded = true;
            units.get(adUnitId).answered = true;
            if (videoListener != null) videoListener.onRewardedVideoLoadSuccess(adUnitId);
        }
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoLoadFailure(final Class<T> customEventClass, final String adNetworkId, final MoPubErrorCode errorCode) {
        // Posted, as MoPub does: a failure reported while the load is still running (before its
        // ad network id is known) then still reaches its ad unit.
        post(new Runnable() {
            @Override
            public void run() {
                for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
                    invalidate(units.remove(adUnitId));
                    if (videoListener != null) videoListener.onRewardedVideoLoadFailure(adUnitId, errorCode);
                }
            }
        });
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoStarted(Class<T> customEventClass, String adNetworkId) {
        for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
            if (videoListener != null) videoListener.onRewardedVideoStarted(adUnitId);
        }
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoPlaybackError(Class<T> customEventClass, String adNetworkId, MoPubErrorCode errorCode) {
        for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
            units.get(adUnitId).loaded = false;
            if (adUnitId.equals(showingAdUnitId)) showingAdUnitId = null;
            if (videoListener != null) videoListener.onRewardedVideoPlaybackError(adUnitId, errorCode);
        }
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoClicked(Class<T> customEventClass, String adNetworkId) {
        for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
            if (videoListener != null) videoListener.onRewardedVideoClicked(adUnitId);
        }
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoClosed(Class<T> customEventClass, String adNetworkId) {
        for (String adUnitId : unitsFor(customEventClass, adNetworkId)) {
            units.get(adUnitId).loaded = false;
            if (adUnitId.equals(showingAdUnitId)) showingAdUnitId = null;
            if (videoListener != null) videoListener.onRewardedVideoClosed(adUnitId);
        }
    }

    public static <T extends CustomEventRewardedAd> void onRewardedVideoCompleted(Class<T> customEventClass, String adNetworkId, MoPubReward reward) {
        Set<String> completed = new LinkedHashSet<>();
        if (adNetworkId == null) {
            Unit showing = showingAdUnitId == null ? null : units.get(showingAdUnitId);
            if (showing != null && showing.customEvent != null && showing.customEvent.getClass() == customEventClass) {
                completed.add(showingAdUnitId);
            }
        } else {
            completed.addAll(unitsFor(customEventClass, adNetworkId));
        }
        if (!completed.isEmpty() && videoListener != null) {
            videoListener.onRewardedVideoCompleted(completed, reward);
        }
    }
}
