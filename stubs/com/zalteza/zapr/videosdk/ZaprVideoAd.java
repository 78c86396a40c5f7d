// Stand-in for the Zapr SDK's ZaprVideoAd: loads for its ad unit id and plays the video through the
// listener on the main looper;
// not the real SDK. Settings that only the real SDK acts on are accepted and ignored.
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

    private String adUnitId;
    private ZaprVideoAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ZaprVideoAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setTestModeEnabled(boolean enabled) {
    }

    public void setLocationDetectionEnabled(boolean enabled) {
    }

    public void setZaprVideoAdEventListener(ZaprVideoAdEventListener listener) {
        this.listener = listener;
    }

    public void setAdServerUrl(String url) {
    }

    public void enableVideoAdCloseButton(boolean enabled) {
    }

    public void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public void setUseInAppBrowser(boolean enabled) {
    }

    /**
     * No ad is requested: any non-empty ad unit id gets onResponseReceived then onAdReady on a
     * later main-looper turn, where the real SDK fetches from its ad server and can find no ad.
     */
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

    /**
     * Playback is simulated in one posted task, and no video is shown.
     */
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
