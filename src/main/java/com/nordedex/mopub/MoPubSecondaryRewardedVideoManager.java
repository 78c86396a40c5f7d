/*
 * Loads and shows a second rewarded-video ad unit, read from
 * NSDKApplication.rewardedSecondaryVideoId, alongside the primary one. It implements the listener
 * but never registers itself. Instead, loadMoPubSecondaryRV installs the primary manager as the
 * listener, and that manager calls these methods for each event whose ad unit is not its own. The
 * event methods keep a loaded flag, forward to an optional VideoCallback and, after a load
 * failure, playback error or close, reload the secondary unit 3 s later on the UI thread. Unlike
 * the primary manager, it changes no NSDKMoPub.MoPubMediation fields.
 */
package com.nordedex.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.nordedex.mopub.mediation.VideoCallback;
import com.nordedex.mopub.utils.NSDKUtils;

import java.util.Set;

/**
 * Mnager for MoPub Rewarded Video
 */
public class MoPubSecondaryRewardedVideoManager implements MoPubRewardedVideoListener {

    /**
     * The single shared instance. The primary manager, MoPub's one rewarded-video listener, hands
     * it the callbacks of the secondary ad unit.
     */
    private static MoPubSecondaryRewardedVideoManager sInstance;

    /**
     * Activity from the latest load; the delayed reloads post to it and reuse it.
     */
    private Activity mSecondaryRVideoActivity;

    /**
     * True from a forwarded load success until the next load, failure, playback error, close or
     * completion.
     */
    private boolean isMoPubSecondaryRVLoaded = false;

    /**
     * Id of the latest secondary load, used only by showSecondaryRVAd. Events are not checked
     * against it here, because the primary manager forwards anything that is not the primary id.
     */
    private String strAdUnitId;

    VideoCallback videoCallback;

    public static MoPubSecondaryRewardedVideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoPubSecondaryRewardedVideoManager();
        }
        return sInstance;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Records the activity, clears the loaded flag, stores the id and requests the load. Unlike
     * loadMoPubRV, it sets no priority or request cycle fields.
     */
    public void loadMoPubSecondaryRV(Activity mActivity) {

        sInstance.mSecondaryRVideoActivity = mActivity;

        sInstance.isMoPubSecondaryRVLoaded = false;

        String adUnitId = NSDKApplication.rewardedSecondaryVideoId;

        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Loading MoPubRewardVideo... adUnitId :" + adUnitId);

        strAdUnitId = adUnitId;
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: loading video - " + adUnitId);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        // MoPubRewardedVideos keeps one listener: the primary manager, which hands this ad unit's
        // callbacks on to this class.
        MoPubRewardedVideos.setRewardedVideoListener(MoPubRewardedVideoManager.getInstance());
    }

    /**
     * Reached through the primary manager for any non-primary id, so adUnitId is not compared with
     * strAdUnitId.
     */
    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video loaded ^^^^^^^^^^^^^^^^^^");
        sInstance.isMoPubSecondaryRVLoaded = true;
        if (videoCallback != null) {
            videoCallback.onVideoLoaded();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video fail to load: adUnitId = [" + adUnitId + "], errorCode = [" + errorCode + "]");

        sInstance.isMoPubSecondaryRVLoaded = false;

        // Reloads the secondary unit after 3 s with no counters changed, and repeats after each
        // further failure. An interrupted sleep stops the chain.
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {

                    // Thread will sleep for 3 seconds
                    Thread.sleep(3 * 1000);
                    sInstance.mSecondaryRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            sInstance.loadMoPubSecondaryRV(sInstance.mSecondaryRVideoActivity);
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        background.start();

        // The callback runs right away, before the delayed reload.
        if (videoCallback != null) {
            videoCallback.onVideoFailToLoad();
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video started : adUnitId = [" + adUnitId + "]");
        if (videoCallback != null) videoCallback.onVideoStarted();
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video playback error.");
        sInstance.isMoPubSecondaryRVLoaded = false;

        // Same 3 s reload as after a load failure.
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {

                    // Thread will sleep for 3 seconds
                    Thread.sleep(3 * 1000);
                    sInstance.mSecondaryRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            sInstance.loadMoPubSecondaryRV(sInstance.mSecondaryRVideoActivity);
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        background.start();
        if (videoCallback != null) {
            videoCallback.onVideoPlaybackError();
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video clicked.");
        if (videoCallback != null) {
            videoCallback.onVideoClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video closed : adUnitId = [" + adUnitId + "]");
        sInstance.isMoPubSecondaryRVLoaded = false;


        // Closing also reloads after 3 s, so a new secondary ad is requested after each viewing.
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    // Thread will sleep for 3 seconds
                    Thread.sleep(3 * 1000);
                    sInstance.mSecondaryRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            sInstance.loadMoPubSecondaryRV(sInstance.mSecondaryRVideoActivity);
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        background.start();
        if (videoCallback != null) videoCallback.onVideoClosed();
    }

    /**
     * Reached only when the reported set lacks the primary id. It clears the flag without
     * reloading; the close event does that.
     */
    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                         @NonNull MoPubReward reward) {
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ MoPubSecondaryRewardedVideoManager :: Rewarded video completed : adUnitIds = [" + adUnitIds + "], reward = [" + reward + "]");
        sInstance.isMoPubSecondaryRVLoaded = false;

        if (videoCallback != null) videoCallback.onVideoCompleted();
    }


    /**
     * Reports the flag only.
     */
    public boolean isSecondaryVideoAvailable() {
        return sInstance.isMoPubSecondaryRVLoaded;
    }

    /**
     * Shows strAdUnitId without checking isMoPubSecondaryRVLoaded; before the first load the id is
     * null.
     */
    public void showSecondaryRVAd() {
        NSDKUtils.log("e", "MoPubSecondaryRewardedVideoManager :: showing video - " + strAdUnitId);
        MoPubRewardedVideos.showRewardedVideo(strAdUnitId);
    }

    /**
     * These lifecycle forwarders pass the activity to the matching MoPub call, just as the primary
     * manager's do.
     */
    public void onPause(Activity mActivity) {
        MoPub.onPause(mActivity);
    }

    public void onResume(Activity mActivity) {
        MoPub.onResume(mActivity);
    }

    public void onStop(Activity mActivity) {
        MoPub.onStop(mActivity);
    }

    public void onBackPressed(Activity mActivity) {
        MoPub.onBackPressed(mActivity);
    }

    public void onDestroy(Activity mActivity) {
        MoPub.onDestroy(mActivity);
    }

    public void onStart(Activity mActivity) {
        MoPub.onStart(mActivity);
    }

    public void onRestart(Activity mActivity) {
        MoPub.onRestart(mActivity);
    }


}
