// Stand-in for the Zapr SDK's ZaprVideoAd: loads for its ad unit id and plays the video through the
// listener on the main looper; not the real SDK.
package com.zalteza.zapr.videosdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zaprSdkBase.Zapr;

public class ZaprVideoAd {

    /** Error code the stand-in answers for a request without an ad unit id. */
    private static final int ERROR_INVALID_AD_UNIT = 1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private String adUnitId;
    private String adServerUrl;
    private boolean testMode;
    private boolean locationDetection;
    private boolean closeButton;
    private boolean requestForPermissions;
    private boolean useInAppBrowser;
    private ZaprVideoAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ZaprVideoAd(Context context) {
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

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdServerUrl(String url) {
        adServerUrl = url;
    }

    public void enableVideoAdCloseButton(boolean enabled) {
        closeButton = enabled;
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
        requestForPermissions = enabled;
    }

    public void setUseInAppBrowser(boolean enabled) {
        useInAppBrowser = enabled;
    }

    public void loadAd() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    loaded = false;
                    listener.onVideoAdError(ERROR_INVALID_AD_UNIT, "Ad unit id missing");
                    return;
                }
                VideoAdResponse response = new VideoAdResponse(adUnitId);
                listener.onResponseReceived(response);
                loaded = true;
                listener.onAdReady(response, adUnitId);
            }
        });
    }

    public boolean isVideoAdLoaded() {
        return loaded && !destroyed;
    }

    public void showVideoAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final boolean click = Zapr.StandIn.click;
        final boolean skip = Zapr.StandIn.skip;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onVideoAdStarted();
                if (click) {
                    listener.onVideoAdClicked();
                }
                if (!skip) {
                    listener.onVideoAdFinished();
                }
                listener.onVideoPlayerClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
