/*
 * Loads and shows the primary rewarded video and acts as the single rewarded-video listener
 * registered with MoPubRewardedVideos. Each event is checked against strAdUnitId, the id of the
 * last primary load. Events for any other ad unit are passed unchanged to
 * MoPubSecondaryRewardedVideoManager; the rest update the loaded flag and go to the optional
 * VideoCallback. After a load failure, a playback error or a close, it waits 3 s on a background
 * thread and reloads on the UI thread, adjusting the request cycle count in
 * NSDKMoPub.MoPubMediation. The lifecycle methods pass the activity straight on to MoPub.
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
 *
 */

public class MoPubRewardedVideoManager implements MoPubRewardedVideoListener {
    /**
     * Created on first getInstance; the event methods update its fields through sInstance.
     */
    private static MoPubRewardedVideoManager sInstance;

    /**
     * Activity from the latest load; each delayed reload posts to it and passes it back into
     * loadMoPubRV.
     */
    private Activity mRVideoActivity;
    /**
     * True from a load success for the primary id until the next load, failure, playback error,
     * close or completion.
     */
    private boolean isMoPubRVLoaded = false;

    private int unique_request_count_video = 1;

    /**
     * Routing key for isOtherUnit, set by each loadMoPubRV. It is null until the first load, so
     * before then every non-null ad unit id counts as another unit and goes to the secondary
     * manager.
     */
    private String strAdUnitId;

    VideoCallback videoCallback;

    public static MoPubRewardedVideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoPubRewardedVideoManager();
        }
        return sInstance;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Loads NSDKApplication.rewardedVideoId and registers this object as the listener.
     * MoPubRewardedVideos keeps one listener, so both managers register this one, and it hands
     * the callbacks for any other ad unit to MoPubSecondaryRewardedVideoManager.
     */
    public void loadMoPubRV(Activity mActivity) {
        // Reset to -1 at the start of every primary load, including the automatic retries.
        NSDKMoPub.MoPubMediation.moPub_calling_priority_video = -1;
        sInstance.mRVideoActivity = mActivity;

        sInstance.isMoPubRVLoaded = false;

        String adUnitId = NSDKApplication.rewardedVideoId;

        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Loading MoPubRewardVideo... adUnitId :" + adUnitId);

        // Stored before the load is requested, so callbacks for this id are routed here rather
        // than to the secondary manager.
        strAdUnitId = adUnitId;
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ loading video - " + adUnitId);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoLoadSuccess(adUnitId);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video loaded ^^^^^^^^^^^^^^^^^^");
        sInstance.isMoPubRVLoaded = true;
        if (videoCallback != null) {
            videoCallback.onVideoLoaded();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoLoadFailure(adUnitId, errorCode);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video fail to load: adUnitId = [" + adUnitId + "], errorCode = [" + errorCode + "]");

        sInstance.isMoPubRVLoaded = false;

        // Retries after 3 s, raising request_cycle_count_video by one and clearing
        // loaded_network_video before reloading, so three failures in a row raise the count by 3.
        // An interrupted sleep skips the reload and ends the chain.
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3 * 1000);
                    sInstance.mRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            NSDKMoPub.MoPubMediation.request_cycle_count_video++;
                            NSDKMoPub.MoPubMediation.loaded_network_video = null;
                            sInstance.loadMoPubRV(sInstance.mRVideoActivity);
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        background.start();
        // The callback fires at once; the reload follows about 3 s later.
        if (videoCallback != null) {
            videoCallback.onVideoFailToLoad();
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoStarted(adUnitId);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video started : adUnitId = [" + adUnitId + "]");
        if (videoCallback != null) videoCallback.onVideoStarted();
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoPlaybackError(adUnitId, errorCode);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video playback error.");

        sInstance.isMoPubRVLoaded = false;

        // Reloads after 3 s like a load failure, but leaves request_cycle_count_video unchanged.
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    // Thread will sleep for 3 seconds
                    Thread.sleep(3 * 1000);
                    sInstance.mRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            NSDKMoPub.MoPubMediation.loaded_network_video = null;
                            sInstance.loadMoPubRV(sInstance.mRVideoActivity);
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
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoClicked(adUnitId);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video clicked.");
        if (videoCallback != null) {
            videoCallback.onVideoClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        if (isOtherUnit(adUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoClosed(adUnitId);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video closed : adUnitId = [" + adUnitId + "]");

        sInstance.isMoPubRVLoaded = false;

        // Reloads after 3 s and sets request_cycle_count_video back to 1, so a close restarts the
        // count that failures raise; for example, 4 after three failures becomes 1.
        Thread background = new Thread(new Runnable() {
            public void run() {

                try {
                    // Thread will sleep for 3 seconds
                    Thread.sleep(3 * 1000);
                    sInstance.mRVideoActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            NSDKMoPub.MoPubMediation.request_cycle_count_video = 1;
                            NSDKMoPub.MoPubMediation.loaded_network_video = null;
                            sInstance.loadMoPubRV(sInstance.mRVideoActivity);
                        }
                    });
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
            }
        });
        background.start();

        if (videoCallback != null) {
            videoCallback.onVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                         @NonNull MoPubReward reward) {
        // Completion reports a set of ids, so routing uses membership instead of isOtherUnit. The
        // event stays here whenever the set holds the primary id, even if it also holds other ids,
        // and is forwarded whole only when it does not.
        if (!adUnitIds.contains(strAdUnitId)) {
            MoPubSecondaryRewardedVideoManager.getInstance().onRewardedVideoCompleted(adUnitIds, reward);
            return;
        }
        NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video completed : adUnitIds = [" + adUnitIds + "], reward = [" + reward + "]");

        // No reload is scheduled here; onRewardedVideoClosed schedules one.
        sInstance.isMoPubRVLoaded = false;
        if (videoCallback != null) {
            videoCallback.onVideoCompleted();
        }
    }

    /**
     * Null-safe inequality with strAdUnitId. Null against null gives false, null against a stored
     * id gives true, and a non-null id is another unit unless it equals the stored one.
     */
    private boolean isOtherUnit(String adUnitId) {
        return adUnitId == null ? strAdUnitId != null : !adUnitId.equals(strAdUnitId);
    }

    /**
     * Returns the flag only; MoPubRewardedVideos is not asked.
     */
    public boolean isVideoAvailable() {
        return sInstance.isMoPubRVLoaded;
    }

    /**
     * Asks MoPub to show strAdUnitId without consulting isMoPubRVLoaded.
     */
    public void showRVAd() {
        NSDKUtils.log("e", "showing video - " + strAdUnitId);
        MoPubRewardedVideos.showRewardedVideo(strAdUnitId);
    }


    /**
     * This and the lifecycle methods below forward the activity to the matching MoPub call and
     * keep no state of their own.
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
