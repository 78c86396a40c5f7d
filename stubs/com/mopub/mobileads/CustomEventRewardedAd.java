/*
 * Stand-in for the MoPub SDK's CustomEventRewardedAd: the base of the rewarded adapters that
 * MoPubRewardedVideos creates by class name; they report back through the static
 * MoPubRewardedVideoManager.onRewardedVideo* calls, keyed by their class and ad network id;
 * not the real SDK.
 */
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedAd {

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity,
                                                     Map<String, Object> localExtras,
                                                     Map<String, String> serverExtras) throws Exception;

    protected abstract void loadWithSdkInitialized(Activity activity,
                                                   Map<String, Object> localExtras,
                                                   Map<String, String> serverExtras) throws Exception;

    protected abstract String getAdNetworkId();

    protected abstract void onInvalidate();

    protected abstract boolean isReady();

    protected abstract void show();
}
