// Stand-in for the AppNext SDK's full-screen ad base: loads for a placement id and plays the ad
// through the callbacks on the main looper; not the real SDK.
package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public abstract class Ad {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Context context;
    protected final String placementId;
    private boolean loaded;
    private OnAdLoaded onAdLoaded;
    private OnAdOpened onAdOpened;
    private OnAdClicked onAdClicked;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;

    protected Ad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClickedCallback(OnAdClicked callback) {
        onAdClicked = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    /**
     * Any non-empty placement id loads without fetching anything, unlike the AppNext SDK, which
     * downloads an ad.
     */
    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    loaded = false;
                    if (onAdError != null) {
                        onAdError.adError("No placement id");
                    }
                    return;
                }
                loaded = true;
                if (onAdLoaded != null) {
                    onAdLoaded.adLoaded(placementId);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The whole ad runs in one posted task with no screen, steered by Appnext.StandIn, unlike the
     * SDK, which shows its own screen and reports events as the user acts.
     */
    public void showAd() {
        final boolean wasLoaded = loaded;
        final boolean click = Appnext.StandIn.click;
        final boolean skip = Appnext.StandIn.skip;
        loaded = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!wasLoaded) {
                    if (onAdError != null) {
                        onAdError.adError("Ad not ready");
                    }
                    return;
                }
                if (onAdOpened != null) {
                    onAdOpened.adOpened();
                }
                if (click && onAdClicked != null) {
                    onAdClicked.adClicked();
                }
                if (!skip) {
                    played();
                }
                if (onAdClosed != null) {
                    onAdClosed.onAdClosed();
                }
            }
        });
    }

    /** Runs when the ad was watched to its end. */
    protected void played() {
    }
}
