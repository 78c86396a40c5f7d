// Stand-in for the Zapr SDK's ZaprInterstitialAd: loads for its ad unit id and plays the ad through
// the listener on the main looper; not the real SDK.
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

    private final Context context;
    private String adUnitId;
    private String adServerUrl;
    private boolean testMode;
    private boolean locationDetection;
    private boolean requestForPermissions;
    private boolean useInAppBrowser;
    private ZaprInterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ZaprInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTestModeEnabled(boolean enabled) {
        testMode = enabled;
    }

    public void setLocationDetectionEnabled(boolean enabled) {
        locationDetection = enabled;
    }

    public void setInterstitialAdEventListener(ZaprInterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdServerUrl(String url) {
        adServerUrl = url;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        requestForPermissions = enabled;
    }

    public void setUseInAppBrowser(boolean enabled) {
        useInAppBrowser = enabled;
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
