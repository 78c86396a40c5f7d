/*
 * Stand-in for the MoPub SDK's CustomEventRewardedVideo: a rewarded ad that is a video; not the
 * real SDK.
 */
package com.mopub.mobileads;

public abstract class CustomEventRewardedVideo extends CustomEventRewardedAd {

    @Deprecated
    protected interface CustomEventRewardedVideoListener {
    }

    @Deprecated
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    protected abstract boolean hasVideoAvailable();

    protected abstract void showVideo();

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void show() {
        showVideo();
    }
}
