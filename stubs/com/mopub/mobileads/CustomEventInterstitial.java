/*
 * Stand-in for the MoPub SDK's CustomEventInterstitial: the base of the interstitial adapters
 * that MoPubInterstitial creates by class name and drives; not the real SDK.
 */
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

    boolean automaticImpressionAndClickTracking = true;

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialImpression();

        void onLeaveApplication();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras,
                                             Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    protected void setAutomaticImpressionAndClickTracking(boolean enable) {
        automaticImpressionAndClickTracking = enable;
    }
}
