/*
 * Keeps one shared MoPub interstitial for the app. loadMoPubInterstitial builds the ad once from
 * NSDKApplication.interstitialId, attaches a listener and starts the load. That listener keeps a
 * loaded flag in step and forwards each of its five events to an optional InterstitialCallback.
 * After a failure or a dismissal, the listener waits 2 s on a background thread and reloads on the
 * UI thread, so the manager keeps itself stocked once the first load has been called.
 * showInterstitialAd shows the MoPub ad when it is both flagged and ready, and otherwise falls
 * back to a ready house interstitial. The methods work on sInstance's fields, so getInstance must
 * run before any of them.
 */
package com.nordedex.mopub;

import android.app.Activity;

import com.mopub.houseads.NzMoPubHouseAdsManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.utils.NSDKUtils;

/**
 * Mnager of managing MoPub Interstitial
 *
 */

public class MoPubInterstitialManager {

    /**
     * Created by getInstance on first use; the methods below read and write its fields rather than
     * those of this.
     */
    private static MoPubInterstitialManager sInstance;

    /**
     * Built on the first load and reused by later loads until onDestroy sets it to null. The ad
     * unit id is passed only at construction, so a new NSDKApplication.interstitialId takes effect
     * only after onDestroy.
     */
    private MoPubInterstitial mInterstitial;
    /**
     * Activity from the latest load; the retry threads post to it and pass it back into the next
     * load.
     */
    private Activity mInterstitialActivity;

    /**
     * True only from onInterstitialLoaded until the next load start, failure or dismissal;
     * isInterstitialAvailable and showInterstitialAd read it.
     */
    private boolean isMoPubInterstitialLoaded = false;

    private int unique_request_count_interstitial = 1;

    /**
     * Optional receiver of ad events. The listener reads it when each event arrives, so a callback
     * set after loading still gets later events.
     */
    InterstitialCallback interstitialCallback;

    public static MoPubInterstitialManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoPubInterstitialManager();
        }
        return sInstance;
    }

    public void setInterstitialCallback(InterstitialCallback interstitialCallback) {
        this.interstitialCallback = interstitialCallback;
    }

    /**
     * Resets the priority field to -1, records the activity and clears the loaded flag. It then
     * creates the interstitial if needed, replaces its listener and calls load. Because the
     * listener is replaced on every call, only the newest one receives events.
     */
    public void loadMoPubInterstitial(Activity mActivity) {

        NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial = -1;
        sInstance.mInterstitialActivity = mActivity;

        sInstance.isMoPubInterstitialLoaded = false;

        String adUnitId = NSDKApplication.interstitialId;

        NSDKUtils.log("e", "Loading MoPubInterstitial... adUnitId :" + adUnitId);

        if (sInstance.mInterstitial == null) {
            sInstance.mInterstitial = new MoPubInterstitial(mActivity, adUnitId);
        }

        sInstance.mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded(final MoPubInterstitial moPubInterstitial) {
                NSDKUtils.log("e", "**************** Interstitial loaded *******************");
                // Set before the callback runs, so a callback that calls showInterstitialAd sees
                // the ad as loaded.
                sInstance.isMoPubInterstitialLoaded = true;

                if (interstitialCallback != null) {
                    interstitialCallback.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialFailed(final MoPubInterstitial moPubInterstitial, final MoPubErrorCode moPubErrorCode) {

                NSDKUtils.log("e", "**************** Interstitial failed to load: " + (moPubErrorCode != null ? moPubErrorCode.toString() : ""));
                sInstance.isMoPubInterstitialLoaded = false;

                // Retries after 2 s. The sleep runs on a background thread so the UI thread is not
                // blocked, and the reload is posted back through the stored activity. Each failure
                // adds 1 to request_cycle_count_interstitial, so three failures in a row add 3.
                // Retries continue for as long as loads keep failing, until the activity is
                // destroyed.
                Thread background = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2 * 1000);
                            sInstance.mInterstitialActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (sInstance.mInterstitialActivity.isDestroyed()) {
                                        return;
                                    }
                                    NSDKMoPub.MoPubMediation.request_cycle_count_interstitial++;
                                    NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
                                    sInstance.loadMoPubInterstitial(sInstance.mInterstitialActivity);
                                }
                            });
                        } catch (Exception e) {
                            // An interrupted sleep lands here, and then no reload is posted, so
                            // the retry chain stops.
                            e.getLocalizedMessage();
                        }
                    }
                });
                background.start();

                // The callback fires at once, about 2 s before the retry's reload.
                if (interstitialCallback != null) {
                    interstitialCallback.onAdFailToLoaded();
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                NSDKUtils.log("e", "**************** Interstitial shown.");
                if (interstitialCallback != null) {
                    interstitialCallback.onAdShown();
                }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                NSDKUtils.log("e", "**************** Interstitial clicked.");
                if (interstitialCallback != null) {
                    interstitialCallback.onAdClicked();
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                NSDKUtils.log("e", "**************** Interstitial dismissed.");
                sInstance.isMoPubInterstitialLoaded = false;

                // Uses the same 2 s delayed reload as after a failure, but sets
                // request_cycle_count_interstitial back to 1 instead of raising it. For example,
                // two failures take the count from 1 to 3, and a dismissal restores 1.
                Thread background = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(2 * 1000);
                            sInstance.mInterstitialActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (sInstance.mInterstitialActivity.isDestroyed()) {
                                        return;
                                    }
                                    NSDKMoPub.MoPubMediation.request_cycle_count_interstitial = 1;
                                    NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
                                    sInstance.loadMoPubInterstitial(sInstance.mInterstitialActivity);
                                }
                            });
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                });
                background.start();
                if (interstitialCallback != null) {
                    interstitialCallback.onAdDismissed();
                }
            }
        });

        sInstance.mInterstitial.load();
    }

    /**
     * Reflects only the loaded flag, not isReady, so it can be true while showInterstitialAd falls
     * back to the house ad.
     */
    public boolean isInterstitialAvailable() {
        return sInstance.isMoPubInterstitialLoaded;
    }
    /**
     * Flagged and ready shows the MoPub ad. Flagged but not ready, or not flagged or not built,
     * shows the house interstitial if one is ready; otherwise nothing is shown. The string passed
     * to showInterstitial names which of the two fallback cases applied.
     */
    public void showInterstitialAd() {
        if(sInstance.mInterstitial != null && sInstance.isMoPubInterstitialLoaded) {
            if(mInterstitial.isReady()){
                sInstance.mInterstitial.show();
            }else{
                if(NzMoPubHouseAdsManager.getInstance().isInterstitialReady()){
                    NSDKUtils.log("e","showHouseAds 1111");
                    NzMoPubHouseAdsManager.getInstance().showInterstitial("mInterstitial not ready");
                }
            }
        } else {
            NSDKUtils.log("e","showInterstitialAd() :: sInstance.mInterstitial is null or isMoPubInterstitialLoaded ::"+sInstance.isMoPubInterstitialLoaded);
            if(NzMoPubHouseAdsManager.getInstance().isInterstitialReady()){
                NSDKUtils.log("e","showHouseAds 2222");
                NzMoPubHouseAdsManager.getInstance().showInterstitial("mInterstitial not loaded");
            }

        }
    }

    /**
     * Releases the interstitial if one was created, so the next load creates a new one; otherwise
     * it only logs.
     */
    public void onDestroy() {
        if (sInstance != null && sInstance.mInterstitial != null) {
            sInstance.mInterstitial.destroy();
            sInstance.mInterstitial = null;
        } else {
            NSDKUtils.log("e", "onDestroy() :: sInstance.mInterstitial is null");
        }
    }

}
