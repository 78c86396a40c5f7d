/*
 * Adapts Pokkt's rewarded video to MoPub's CustomEventRewardedVideo. checkAndInitializeSdk parses
 * the keys and sets Pokkt up once across this class and the interstitial class.
 * loadWithSdkInitialized then makes this object Pokkt's video delegate and caches a rewarded ad
 * for the placement "screen". Pokkt's callbacks keep isPokktVideoLoaded in step and forward
 * results to MoPubRewardedVideoManager, keyed by this class and the application ID. Each step is
 * recorded by logEvent, which times it and sends a funnel record built from shared
 * NSDKMoPub.MoPubMediation fields on a new thread.
 */
package com.mopub.pokkt;

import android.app.Activity;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;
import com.pokkt.PokktAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PokktRewardedVideoCustomEvent extends CustomEventRewardedVideo implements PokktAds.VideoAd.VideoAdDelegate {
    private static final String TAG = PokktRewardedVideoCustomEvent.class.getSimpleName();

    //Server Parameters
    private JSONObject serverParams;
    private String applicationID = "";
    private String securityKey = "";


    private String deviceId = null;

    /**
     * True only between a successful caching callback and the next caching failure, show failure,
     * close, skip, completion or gratify; showVideo checks it before asking Pokkt to play.
     */
    private boolean isPokktVideoLoaded = false;

    /**
     * Shared with the interstitial class through the check in checkAndInitializeSdk, so whichever
     * format sets Pokkt up first does it for both.
     */
    public static boolean mIsPokktSDKInitialized = false;

    long state_action_time = 0;
    long request_time = 0;
    private String action_time = null;

    long ad_start_time = 0;
    long ad_time = 0;

    /**
     * One map reused for every event; logEvent clears it and hands a copy to its logging thread.
     */
    HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                            @NonNull final Map<String, Object> localExtras,
                                            @NonNull final Map<String, String> serverExtras)
            throws Exception {

        // initialized stays false: it is returned when the keys do not parse or Pokkt's set-up throws.
        boolean initialized = false;

        // Fetch the device's Android ID once.
        try {
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = Settings.Secure.getString(launcherActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * Extract parameters from server to pass them to the Pokkt SDK
         */

        try {
            // A parse failure is logged as "fail to initialize" and returns false before Pokkt is
            // set up with missing keys, so a later load with the keys sets it up.
            serverParams = new JSONObject(serverExtras);
            applicationID = serverParams.getString("applicationID");
            // Unlike the interstitial load, a parse failure here returns false even when Pokkt is
            // already set up.
            securityKey = serverParams.getString("securityKey");


        } catch (Exception e) {
            NSDKUtils.log("e", TAG + " Could not parse server parameters");

            logEvent("fail to initialize", "Could not parse server parameters");
            e.printStackTrace();
            return initialized;
        }


        // When either class's flag is already true, Pokkt is not configured again, and true is
        // returned even if these keys differ from the ones in use.
        if (!mIsPokktSDKInitialized && !PokktInterstitialCustomEvent.mIsPokktSDKInitialized)  {
            try {

                logEvent("initialize", null);

                /*
                 * PokktAds SDK configuration with Application ID, Security Key and current activity instance.
                 * */
                PokktAds.setPokktConfig(applicationID, securityKey, launcherActivity);
                // Use the device id as the third-party user identifier.
                PokktAds.setThirdPartyUserId(deviceId);
                PokktAds.Debugging.shouldDebug(launcherActivity, true);

                // Only a set-up without an exception sets this flag; after an exception it stays
                // false, so the next call tries again.
                mIsPokktSDKInitialized = true;
            } catch (Exception e) {
                logEvent("fail to initialize", "POKKT Init Exception");
                e.printStackTrace();
                mIsPokktSDKInitialized = false;

                return initialized;
            }
        }

        // Reached after a fresh set-up, or when either class had already set Pokkt up.
        return true;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Used as the network ID in the manager callbacks; it is empty until a set of keys parses.
        return applicationID;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return isPokktVideoLoaded;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity launcherActivity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {

        // Each load clears the shared filled-network marker and moves the shared video priority
        // counter on by one, which logEvent reports in mopub_priority.
        NSDKMoPub.MoPubMediation.loaded_network_video = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_video++;

        // Logging "requested" before caching resets request_time, so every later action time of
        // this load is measured from here.
        logEvent("requested", null);

        PokktAds.VideoAd.setDelegate(this); //providing delegate to receive callbacks
        PokktAds.VideoAd.cacheRewarded("screen"); //rewarded caching call
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void showVideo() {


        // A cached video that was since closed, skipped, completed, gratified or failed no longer
        // counts as available, so showing again without a new load takes the playback error path.
        if (hasVideoAvailable()) {

            logEvent("show_video", null);
            PokktAds.VideoAd.showRewarded("screen");

        } else {

            logEvent("render_fail", "Pokkt Video loaded but not ready");
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(PokktRewardedVideoCustomEvent.class,
                    applicationID,
                    MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }

    }

    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewarded, double reward) {
        // The flag is set before the success is reported, so hasVideoAvailable already returns
        // true when MoPub is told.
        isPokktVideoLoaded = true;

        NSDKMoPub.MoPubMediation.loaded_network_video = "pokkt";
        logEvent("loaded", null);
        MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(PokktRewardedVideoCustomEvent.class,
                applicationID);
    }

    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewarded, String error) {

        NSDKMoPub.MoPubMediation.loaded_network_video = null;
        // Clearing the flag keeps showVideo from asking Pokkt to play after a failed cache.
        isPokktVideoLoaded = false;

        NSDKUtils.log("e", TAG + " Ad failed to load:" + error);

        logEvent("fail to load", error);
        MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktRewardedVideoCustomEvent.class,
                getAdNetworkId(),
                MoPubErrorCode.NO_FILL);
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        NSDKUtils.log("e", TAG + " Ad displayed");

        logEvent("started", null);
        MoPubRewardedVideoManager.onRewardedVideoStarted(PokktRewardedVideoCustomEvent.class,
                applicationID);
    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, String error) {
        // A failed show also drops the cached state, so a new load is needed before the next show.
        isPokktVideoLoaded = false;

        logEvent("render_fail", MoPubErrorCode.VIDEO_PLAYBACK_ERROR.toString());
        // A failure to show is reported as a playback error, as in showVideo.
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(PokktRewardedVideoCustomEvent.class,
                getAdNetworkId(),
                MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {
        isPokktVideoLoaded = false;
        NSDKUtils.log("e", TAG + " Ad dismissed");

        logEvent("closed", null);
        MoPubRewardedVideoManager.onRewardedVideoClosed(PokktRewardedVideoCustomEvent.class,
                applicationID);
    }

    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {
        // A skip only clears the flag; no funnel event is logged and MoPub gets no callback here.
        isPokktVideoLoaded = false;
    }

    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {

        logEvent("completed", null);
        isPokktVideoLoaded = false;
    }

    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, double reward) {
        // Gratify is logged before MoPub hears of the reward, and its funnel record carries
        // ad_time measured since the show.
        isPokktVideoLoaded = false;

        logEvent("gratify", null);

        // The reward is always label "screen", amount 1, whatever reward Pokkt passes.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(PokktRewardedVideoCustomEvent.class,
                null,
                MoPubReward.success("screen", 1));
    }

    @Override
    public void videoAdClicked(String screenName, boolean isRewarded) {


        logEvent("clicked", null);
    }
    
    
    private void logEvent(final String action, final String error_message) {

        // Clearing first keeps keys such as error_msg, ad_time or spot_name from an earlier event
        // out of this one.
        if (eventParams.size() > 0) {
            eventParams.clear();
        }

        eventParams.put("ad_network", "pokkt");
        eventParams.put("ad_type", "video");
        eventParams.put("action", action);

        action_time = null;

        // For "requested", action_time is seconds since the mediation's init time, so 8,200 ms
        // after init gives "8". For every other action it is whole seconds since the last request,
        // so "loaded" 2,700 ms later gives "2".
        if (action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = "" + (request_time - NSDKMoPub.MoPubMediation.mopub_init_time) / 1000;
        } else {
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = "" + state_action_time / 1000;
        }

        if (action_time != null && !action_time.isEmpty()) {
            eventParams.put("action_time", action_time);
        }

        // ad_start_time moves only on "show_video", and both "closed" and "gratify" measure from
        // it. A video shown at 0 ms, gratified at 30,400 ms and closed at 31,900 ms logs 30, then
        // 31.
        if (action.equalsIgnoreCase("show_video")) {
            ad_start_time = System.currentTimeMillis();
        }

        if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
            ad_time = (System.currentTimeMillis() - ad_start_time) / 1000;
            eventParams.put("ad_time", "" + ad_time);
        }

        if (error_message != null && !error_message.isEmpty()) {
            eventParams.put("error_msg", error_message);
        }


        // Priority and cycle count joined by a semicolon, e.g. counter 2 in cycle 1 gives "2;1".
        eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_video + ";" + NSDKMoPub.MoPubMediation.request_cycle_count_video);


        // Set-up, request and load events send the current spot_index_video. All other events send
        // one less plus SPOT_NAME, so an index of 4 is "4" for "loaded" and "3" for "clicked".
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") ||
                action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {

            eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_video);

            NSDKUtils.log("e", "pokkt" + " action: " + action + " aTime: " + action_time +
                    " eMsg: " + error_message + " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_video + " adTime: " + ad_time);

        } else {
            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_video - 1));

            NSDKUtils.log("e", "pokkt" + " action: " + action + " aTime: " + action_time +
                    " eMsg: " + error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_video - 1) + " adTime: " + ad_time);

            // Both "closed" and "gratify" clear the shared SPOT_NAME, so a close that follows a
            // gratify sends a null spot_name.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }

        }


        // Funnel logging runs on a new thread so the Pokkt callback is not held up.
        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {
            public void run() {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();

        // Reset after every event, so a non-zero ad time appears only in "closed" and "gratify"
        // records.
        ad_time = 0;

    }

}
