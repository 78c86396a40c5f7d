// Stand-in for the Zapr SDK's interstitial listener; not the real SDK.
package com.zalteza.zapr.bannersdk;

public interface ZaprInterstitialAdEventListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdShown();

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();

    void onFailedToLoadInterstitialAd(int errorCode, String errorMessage);
}
