/*
 * Stand-in for the MoPub SDK's MoPubRewardedVideos: the app's entry to rewarded videos; it hands
 * on to the stand-in's MoPubRewardedVideoManager, which does the work; not the real SDK.
 */
package com.mopub.mobileads;

public class MoPubRewardedVideos {

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.setVideoListener(listener);
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.loadVideo(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.showVideo(adUnitId);
    }
}
