/*
 * Adapts an AppNext rewarded video to MoPub's rewarded-video custom event and reports each state
 * change to MoPubRewardedVideoManager, keyed by this class and the placement id. MoPub calls
 * checkAndInitializeSdk first: it reads the placement, mode and length from the server extras and
 * initializes the AppNext SDK unless either AppNext adapter already has. loadWithSdkInitialized
 * then builds the RewardedVideo from those fields and starts the load. showVideo plays the video
 * only if hasVideoAvailable reports a loaded ad. Each step also goes through logEvent, which sends
 * timing data and mediation counters to the funnel logger on a new thread.
 */
package com.mopub.appnext;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.NSDKMoPub.MoPubMediation;
import com.nordedex.mopub.utils.NSDKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppNextRewardedVideoCustomEvent extends CustomEventRewardedVideo
        implements OnAdLoaded, OnAdOpened, OnAdClicked, OnAdClosed, OnAdError, OnVideoEnded
{
    private static final String TAG = AppNextRewardedVideoCustomEvent.class.getSimpleName();
    /**
     * Checked together with the interstitial adapter's flag in checkAndInitializeSdk, so
     * Appnext.init runs only once as long as it succeeds.
     */
    public static boolean mIsAppNextSDKInitialized = false;
    private RewardedVideo rewarded_ad;
    private String videoPlacementId = "";
    private String video_mode = "", video_length = "";
    private JSONObject serverParams;

    /**
     * request_time is set by "requested", and later events report the seconds since then as
     * action_time.
     */
    long state_action_time = 0, request_time = 0;
    private String action_time = null;

    /**
     * ad_start_time is set by "show_video" and used by both "closed" and "gratify" to compute
     * ad_time.
     */
    long ad_start_time = 0, ad_time = 0;
    HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception
    {
        try
        {
            logEvent("initialize", null);
            // loadWithSdkInitialized and getAdNetworkId read the fields set here, so this call
            // must come first; a missing key throws and leaves the later fields unchanged.
            serverParams = new JSONObject(serverExtras);
            videoPlacementId = serverParams.getString("videoPlacementId");
            video_mode = serverParams.getString("video_mode");
            video_length = serverParams.getString("video_length");
        } catch (Exception e)
        {
            logEvent("fail to initialize", "Could not parse server parameters");
            NSDKUtils.log("e", TAG+" Could not parse server parameters");
            e.printStackTrace();
        }

        // If either flag is already true, the try is skipped and the final return reports the SDK
        // as ready; an init exception returns false and leaves the flag false so that it can be
        // retried.
        if (!mIsAppNextSDKInitialized && !AppNextInterstitialCustomEvent.mIsAppNextSDKInitialized)
        try
        {
            Appnext.init(launcherActivity);
            mIsAppNextSDKInitialized = true;
            return true;
        } catch (Exception e)
        {
            logEvent("fail to initialize", "AppNext Init Exception");
            e.printStackTrace();
            mIsAppNextSDKInitialized = false;
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    protected String getAdNetworkId()
    {
        // Empty until checkAndInitializeSdk has parsed videoPlacementId.
        return videoPlacementId;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Returns false before any load, because rewarded_ad stays null until
        // loadWithSdkInitialized creates it.
        return rewarded_ad != null ? rewarded_ad.isAdLoaded():false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception
    {
        // Clears the loaded-network marker and raises the video priority counter that logEvent
        // reports in mopub_priority.
        MoPubMediation.loaded_network_video = null;
        MoPubMediation.moPub_calling_priority_video++;
        // Logged before the load so that request_time, the base for every later action_time, is
        // already set.
        logEvent("requested", null);
        rewarded_ad = new RewardedVideo(launcherActivity, videoPlacementId);
        // Mode and length are applied only when non-empty; otherwise AppNext's defaults stay.
        if (video_mode != null && !video_mode.isEmpty())
        rewarded_ad.setMode(video_mode);
        if (video_length != null && !video_length.isEmpty())
        rewarded_ad.setVideoLength(video_length);

        // All six callbacks, including video end, land on this object and are passed on to
        // MoPubRewardedVideoManager below.
        rewarded_ad.setOnAdLoadedCallback(this);
        rewarded_ad.setOnAdOpenedCallback(this);
        rewarded_ad.setOnAdClickedCallback(this);
        rewarded_ad.setOnAdClosedCallback(this);
        rewarded_ad.setOnAdErrorCallback(this);
        rewarded_ad.setOnVideoEndedCallback(this);
        rewarded_ad.loadAd();
    }

    @Override
    protected void onInvalidate() {}

    @Override
    protected void showVideo() {
        // If no loaded ad exists, a playback error is reported in place of showing.
        if (hasVideoAvailable())
        {
            logEvent("show_video", null);
            rewarded_ad.showAd();
        }
        else
        {
            logEvent("render_fail", "no video is available at time of show_video");
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AppNextRewardedVideoCustomEvent.class, videoPlacementId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Override
    public void adClicked()
    {
        logEvent("clicked", null);
        MoPubRewardedVideoManager.onRewardedVideoClicked(AppNextRewardedVideoCustomEvent.class, videoPlacementId);
    }

    @Override
    public void onAdClosed()
    {
        NSDKUtils.log("e", TAG + " Ad dismissed");
        logEvent("closed", null);
        MoPubRewardedVideoManager.onRewardedVideoClosed(AppNextRewardedVideoCustomEvent.class, videoPlacementId);
    }

    @Override
    public void adError(String errorMessage)
    {
        // Clears the marker that adLoaded sets.
        MoPubMediation.loaded_network_video = null;
        NSDKUtils.log("e", TAG + " Ad failed to load:" +errorMessage);
        logEvent("fail to load", errorMessage);
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppNextRewardedVideoCustomEvent.class, getAdNetworkId(), MoPubErrorCode.NO_FILL);
    }

    @Override
    public void adLoaded(String placementId)
    {
        MoPubMediation.loaded_network_video = "appnext";
        logEvent("loaded", null);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppNextRewardedVideoCustomEvent.class, videoPlacementId);
    }

    @Override
    public void adOpened()
    {
        NSDKUtils.log("e", TAG + " Ad displayed");
        logEvent("started", null);
        MoPubRewardedVideoManager.onRewardedVideoStarted(AppNextRewardedVideoCustomEvent.class, videoPlacementId);
    }

    @Override
    public void videoEnded()
    {
        logEvent("gratify", null);
        // The reward is fixed at one "screen" for each completed video.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(AppNextRewardedVideoCustomEvent.class, null, MoPubReward.success("screen",1));
    }

    /**
     * Builds the same event map as the interstitial adapter, with ad_type "video"; "show_video"
     * starts the on-screen timer, and both "gratify" and "closed" read it.
     */
    private void logEvent(String action, String error_message)
    {
        if (eventParams.size() > 0)
        {
            eventParams.clear();
        }
        eventParams.put("ad_network", "appnext");
        eventParams.put("ad_type", "video");
        eventParams.put("action", action);
        action_time = null;
        if (action.equalsIgnoreCase("requested"))
        {
            request_time = System.currentTimeMillis();
            // Integer division drops the remainder, so a request made 7,300 ms after
            // mopub_init_time gives "7".
            action_time = "" + (request_time - MoPubMediation.mopub_init_time)/1000;
        }
        else
        {
            state_action_time = System.currentTimeMillis()-request_time;
            action_time = "" + state_action_time/1000;
        }
        if (action_time != null && !action_time.isEmpty())
        {
            eventParams.put("action_time", action_time);
        }
        if (action.equalsIgnoreCase("show_video"))
        {
            ad_start_time = System.currentTimeMillis();
        }
        // Both actions measure from the last "show_video"; for example, a video shown at 50,000 ms
        // that ends at 80,900 ms gives "30".
        if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify"))
        {
            ad_time = (System.currentTimeMillis() - ad_start_time)/1000;
            eventParams.put("ad_time", ""+ad_time);
        }
        if (error_message != null && !error_message.isEmpty()) eventParams.put("error_msg", error_message);
        // Joins the two counters with a semicolon; for example, priority 1 and cycle 4 give "1;4".
        eventParams.put("mopub_priority", MoPubMediation.moPub_calling_priority_video+";"+MoPubMediation.request_cycle_count_video);
        // Load-stage actions use spot_index_video as it is, while display-stage actions use it
        // minus one and add SPOT_NAME.
        if (action.equalsIgnoreCase("initialize") ||
                action.equalsIgnoreCase("fail to initialize") ||
                action.equalsIgnoreCase("requested") ||
                action.equalsIgnoreCase("loaded") ||
                action.equalsIgnoreCase("fail to load"))
        {
            eventParams.put("spot_index", ""+MoPubMediation.spot_index_video);
            NSDKUtils.log("e", "appnext action: "+action+" aTime: "+ action_time + " eMsg: "+error_message+" sIndex: "+MoPubMediation.spot_index_video+" adTime: "+ad_time);
        }
        else
        {
            eventParams.put("spot_index", MoPubMediation.spot_index_video-1+"");
            eventParams.put("spot_name", MoPubMediation.SPOT_NAME);
            NSDKUtils.log("e", "appnext action: "+action+" aTime: "+ action_time + " eMsg: "+error_message+" sIndex: "+(MoPubMediation.spot_index_video-1)+" adTime: "+ad_time);
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify"))
            {
                // Whichever of "gratify" and "closed" comes first clears the shared SPOT_NAME, so
                // the later one finds it already null.
                MoPubMediation.SPOT_NAME = null;
            }
        }

        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread()
        {
            public void run()
            {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // Reset after every event, so the log line shows a non-zero ad_time only for "closed" or
        // "gratify".
        ad_time = 0;
    }
}
