// Stand-in for the Zapr SDK's video ad listener; not the real SDK.
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

public interface ZaprVideoAdEventListener {
    void onResponseReceived(VideoAdResponse response);

    void onAdReady(VideoAdResponse response, String adUnitId);

    void onVideoAdStarted();

    void onVideoAdClicked();

    void onVideoAdFinished();

    void onVideoPlayerClosed();

    void onVideoAdError(int errorCode, String errorMessage);
}
