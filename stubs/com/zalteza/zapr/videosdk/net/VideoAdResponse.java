// Stand-in for the Zapr SDK's video ad response: the ad unit an answer was for; not the real SDK.
package com.zalteza.zapr.videosdk.net;

public class VideoAdResponse {

    private final String adUnitId;

    public VideoAdResponse(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
