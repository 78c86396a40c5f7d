package com.nordedex.mopub.mediation;

/**
 * The game's interstitial event sink, handed to NSDKMoPub.MoPubMediation.init. It hears about
 * MoPub interstitials and house ads alike.
 */
public interface InterstitialCallback {
    void onAdLoaded();

    void onAdFailToLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdDismissed();
}
