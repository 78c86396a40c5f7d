// Stand-in for the InMobi SDK's InMobiInterstitial: loads for a placement once the SDK has an account
// id, and plays the ad through the listener on the main looper; not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** How the stand-in plays a shown ad: tests may set these. */
    public static class StandIn {
        public static boolean click = false;
        public static boolean leaveApp = false;

        public static void reset() {
            click = false;
            leaveApp = false;
        }
    }

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);
    }

    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private Map<String, String> extras = new HashMap<>();
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Unlike the real SDK, nothing is fetched here: once InMobiSdk is initialised, any positive
     * placement id loads, and no network, no-fill or timeout failure is reported.
     */
    public void load() {
        final InMobiInterstitial ad = this;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!InMobiSdk.isInitialized()) {
                    ready = false;
                    listener.onAdLoadFailed(ad, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR, "SDK not initialised with an account id"));
                    return;
                }
                if (placementId <= 0) {
                    ready = false;
                    listener.onAdLoadFailed(ad, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "Invalid placement id " + placementId));
                    return;
                }
                listener.onAdReceived(ad);
                ready = true;
                listener.onAdLoadSucceeded(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No ad screen opens here, unlike the real SDK: show only posts the display callbacks, using
     * the StandIn flags as they are when show is called, then dismisses at once.
     */
    public void show() {
        final InMobiInterstitial ad = this;
        final boolean wasReady = ready;
        final boolean click = StandIn.click;
        final boolean leaveApp = StandIn.leaveApp;
        ready = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!wasReady) {
                    listener.onAdDisplayFailed(ad);
                    return;
                }
                listener.onAdWillDisplay(ad);
                listener.onAdDisplayed(ad);
                if (click) {
                    listener.onAdInteraction(ad, new HashMap<Object, Object>());
                    if (leaveApp) {
                        listener.onUserLeftApplication(ad);
                    }
                }
                listener.onAdDismissed(ad);
            }
        });
    }
}
