/*
 * Stand-in for the MoPub SDK's MoPubInterstitial; not the real SDK. load() looks the ad unit up
 * in AdUnitSettings: a missing or unknown unit fails, a plain unit loads, and a unit served by a
 * custom event gets that class created by name and driven through its listener
 * (loadInterstitial, then showInterstitial on show(), onInvalidate on destroy), whose calls are
 * relayed to the app's InterstitialAdListener. A plain ad reports loaded, and on show shown then
 * dismissed; its answers arrive on the main thread. A destroyed interstitial loads no more.
 * As in MoPub, a custom event that answers neither loaded nor failed within the adapter timeout
 * (30 s) fails with NETWORK_TIMEOUT, and its later answers are ignored.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final String TAG = "MoPubInterstitial";
    static final long ADAPTER_TIMEOUT_MS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private CustomEventInterstitial customEvent;
    private boolean ready;
    private boolean destroyed;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void load() {
        if (destroyed) {
            Log.w(TAG, "load() on a destroyed interstitial is ignored");
            return;
        }
        invalidateCustomEvent();
        ready = false;
        AdUnitSettings.Setting setting = AdUnitSettings.get(adUnitId);
        if (setting == null) {
            post(adUnitId == null || adUnitId.isEmpty() ? MoPubErrorCode.INTERNAL_ERROR : MoPubErrorCode.NO_FILL);
            return;
        }
        if (setting.customEventClassName == null) {
            ready = true;
            post(null);
            return;
        }
        final CustomEventInterstitial event = AdUnitSettings.create(setting, CustomEventInterstitial.class);
        if (event == null) {
            post(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        customEvent = event;
        final Relay relay = new Relay(event);
        event.loadInterstitial(activity, relay, new HashMap<String, Object>(),
                new HashMap<>(setting.serverExtras));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!relay.answered) relay.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
            }
        }, ADAPTER_TIMEOUT_MS);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (destroyed || !ready) {
            return false;
        }
        ready = false;
        if (customEvent != null) {
            customEvent.showInterstitial();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onInterstitialShown(MoPubInterstitial.this);
                    if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            });
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        invalidateCustomEvent();
        listener = null;
    }

    private void invalidateCustomEvent() {
        if (customEvent != null) {
            customEvent.onInvalidate();
            customEvent = null;
        }
    }

    /** Reports a plain load: loaded when the code is null, else failed with it. */
    private void post(final MoPubErrorCode failure) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (failure == null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, failure);
                }
            }
        });
    }

    /** Relays one custom event's calls while it is the current one. */
    private class Relay implements CustomEventInterstitial.CustomEventInterstitialListener {
        private final CustomEventInterstitial event;
        /** Loaded or failed, as reported by the event or the timeout. */
        private boolean answered;

        Relay(CustomEventInterstitial event) {
            this.event = event;
        }

        private boolean current() {
            return !destroyed && customEvent == event && listener != null;
        }

        @Override
        public void onInterstitialLoaded() {
            answered = true;
            if (current()) {
                ready = true;
                listener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            answered = true;
            if (current()) {
                ready = false;
                invalidateCustomEvent();
                listener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
            }
        }

        @Override
        public void onInterstitialShown() {
            if (current()) listener.onInterstitialShown(MoPubInterstitial.this);
        }

        @Override
        public void onInterstitialClicked() {
            if (current()) listener.onInterstitialClicked(MoPubInterstitial.this);
        }

        @Override
        public void onInterstitialImpression() {
        }

        @Override
        public void onLeaveApplication() {
        }

        @Override
        public void onInterstitialDismissed() {
            if (current()) {
                ready = false;
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        }
    }
}
