package com.nordedex.mopub.mediation;

/**
 * The game's rewarded-video event sink, handed to NSDKMoPub.MoPubMediation.init.
 * onVideoCompleted means the reward is earned.
 */
public interface VideoCallback {
    void onVideoLoaded();

    void onVideoFailToLoad();

    void onVideoStarted();

    void onVideoPlaybackError();

    void onVideoClicked();

    void onVideoClosed();

    void onVideoCompleted();
}
