// Stand-in for the Zapr SDK's ZaprInterstitialAd: loads for its ad unit id and plays the ad through
// the listener on the main looper;
// not the real SDK. Settings that only the real SDK acts on are accepted and ignored.
package com.zalteza.zapr.bannersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalteza.zaprSdkBase.Zapr;

public class ZaprInterstitialAd {

    /** Error code the stand-in answers for a request without an ad unit id. */
    private static final int ERROR_INVALID_AD_UNIT = 1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String adUnitId;
    private ZaprInterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ZaprInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTestModeEnabled(boolean enabled) {
    }

    public void setLocationDetectionEnabled(boolean enabled) {
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdServerUrl(String url) {
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public void setUseInAppBrowser(boolean enabled) {
    }

    public void loadInterstitialAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    loaded = false;
                    listener.onFailedToLoadInterstitialAd(ERROR_INVALID_AD_UNIT, "Ad unit id missing");
                    return;
                }
                loaded = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public void showInterstitialAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final boolean click = Zapr.StandIn.click;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onInterstitialAdShown();
                if (click) {
                    listener.onInterstitialAdClicked();
                }
                listener.onInterstitialAdClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
