/*
 * Connects MoPub's rewarded video mediation to the Zapr video SDK. MoPub first calls
 * checkAndInitializeSdk, which reads serverExtras to build and configure a ZaprVideoAd, then
 * loadWithSdkInitialized to request an ad, hasVideoAvailable and showVideo to play it, and
 * onInvalidate to destroy it. The inner listener receives Zapr callbacks and forwards them to
 * MoPubRewardedVideoManager under the stored ad unit id, mapping Zapr's numeric error codes to
 * MoPub error codes. Most steps also call logEvent, which builds a funnel event from this
 * adapter's timing fields and the static counters in NSDKMoPub.MoPubMediation.
 */
package com.zalteza.zapr.mediation.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;
import com.zalteza.zaprSdkBase.Zapr;

import java.util.HashMap;
import java.util.Map;

public class VideoAdAdapter extends CustomEventRewardedVideo {

    /**
     * Keys looked up in the serverExtras map that checkAndInitializeSdk receives; every value
     * arrives as a string and is parsed there.
     */
    private static final String JSON_KEY_AD_UNIT_ID = "adUnitId";
    private static final String JSON_KEY_ENABLE_LOCATION_DETECTION = "detectLocation";
    private static final String JSON_KEY_ENABLE_TEST_ADS = "testAds";
    private static final String JSON_KEY_RUNTIME_PERMISSION_REQUEST = "permissionRequest";
    private static final String JSON_KEY_USE_IN_APP_BROWSER = "useInAppBrowser";
    private static final String JSON_KEY_AD_SERVER_URL = "adServerUrl";
    private static final String JSON_KEY_LOG_LEVEL = "logLevel";
    private static final String JSON_KEY_SHOW_CLOSE_BUTTON = "showCloseButton";

    private ZaprVideoAdListener mZaprListener;
    private ZaprVideoAd mZaprVideoAd;
    /**
     * Starts as "" and is reset to "" when configuration fails, so callbacks report an empty id
     * rather than a stale one.
     */
    private String mZaprAdUnitId = "";
    private boolean zapr_sdk_enable = false;
    /**
     * Static, so it is shared by every adapter instance in the process: Zapr.start runs once,
     * until a configuration whose zapr_sdk value is not "true" kills the SDK and clears the flag.
     */
    public static boolean ZAPR_SDK_ON  = false;

    /**
     * Returns true in both branches, even when the ad unit id is missing; in that case it reports
     * ADAPTER_CONFIGURATION_ERROR itself, and on a fresh adapter mZaprVideoAd stays null so the
     * later load is skipped.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        // A missing key and an empty value both take the failure branch.
        if (serverExtras.containsKey(JSON_KEY_AD_UNIT_ID) && !TextUtils.isEmpty(serverExtras.get(JSON_KEY_AD_UNIT_ID))) {

            logEvent("initialize", null);

            // The comparison is case-sensitive and null-safe, so "True" or an absent key counts as
            // disabled and kills the SDK below.
            zapr_sdk_enable = "true".equals(serverExtras.get("zapr_sdk"));

            if (zapr_sdk_enable) {
                // Permission requests are switched off on Zapr before start is called.
                Zapr.setRequestForPermissionsEnabled(false);
                if (!ZAPR_SDK_ON) {
                    Zapr.start(launcherActivity);
                    ZAPR_SDK_ON = true;
                }
            } else {
                Zapr.killSdk(launcherActivity);
                ZAPR_SDK_ON = false;
            }

            mZaprListener = new ZaprVideoAdListener();
            mZaprVideoAd = new ZaprVideoAd(launcherActivity);

            mZaprAdUnitId = serverExtras.get(JSON_KEY_AD_UNIT_ID);
            mZaprVideoAd.setAdUnitId(mZaprAdUnitId);
            mZaprVideoAd.setZaprVideoAdEventListener(mZaprListener);

            String permRequestStr = serverExtras.get(JSON_KEY_RUNTIME_PERMISSION_REQUEST);
            String useInAppBrowserStr = serverExtras.get(JSON_KEY_USE_IN_APP_BROWSER);

            String adServerUrl = serverExtras.get(JSON_KEY_AD_SERVER_URL);
            // Defaults when the extras are empty: test ads off, location detection on.
            boolean isTestModeEnabled = false;
            boolean isLocationDectionEnabled = true;
            String testMode = serverExtras.get(JSON_KEY_ENABLE_TEST_ADS);
            String locationDetection = serverExtras.get(JSON_KEY_ENABLE_LOCATION_DETECTION);

            if (!TextUtils.isEmpty(testMode)) {
                try {
                    // parseBoolean treats only a case-insensitive "true" as true, so a value such
                    // as "yes" turns location detection off below rather than keeping its default.
                    isTestModeEnabled = Boolean.parseBoolean(testMode);
                } catch (Error | Exception e) {
                    com.zalteza.zapr.basesdk.Log.printStackTrace(e);
                }
            }

            if (!TextUtils.isEmpty(locationDetection)) {
                try {
                    isLocationDectionEnabled = Boolean.parseBoolean(locationDetection);
                } catch (Error | Exception e) {
                    com.zalteza.zapr.basesdk.Log.printStackTrace(e);
                }
            }

            // The ad server URL is only overridden when the server sends one.
            if (!TextUtils.isEmpty(adServerUrl)) mZaprVideoAd.setAdServerUrl(adServerUrl);

            String logLevelStr = serverExtras.get(JSON_KEY_LOG_LEVEL);
            try {
                // valueOf needs the exact enum constant name; an unknown name throws, is caught
                // below, and the current log level stays in place.
                if (!TextUtils.isEmpty(logLevelStr))
                    Log.setLogLevel(Log.LOG_LEVEL.valueOf(logLevelStr));
            } catch (IllegalArgumentException e) {
                MoPubLog.w("Zapr Error in setting log level. Invalid log level received from server");
                com.zalteza.zapr.basesdk.Log.printStackTrace(e);
            }

            String isClosableStr = serverExtras.get(JSON_KEY_SHOW_CLOSE_BUTTON);
            // The close button is opt-in: only "true" in any case enables it, and a missing value
            // leaves it hidden.
            boolean showCloseButton = (!TextUtils.isEmpty(isClosableStr)) && ("true".equalsIgnoreCase(isClosableStr));

            mZaprVideoAd.enableVideoAdCloseButton(showCloseButton);
            mZaprVideoAd.setTestModeEnabled(isTestModeEnabled);
            mZaprVideoAd.setLocationDetectionEnabled(isLocationDectionEnabled);

            // Opt-out, unlike the close button: only an explicit "false" (trimmed, any case, e.g.
            // " FALSE ") disables permission requests, and missing or other values enable them.
            if (!TextUtils.isEmpty(permRequestStr) && TextUtils.equals(permRequestStr.trim().toLowerCase(), "false")) {
                mZaprVideoAd.setRequestForPermissionsEnabled(false);
            } else {
                mZaprVideoAd.setRequestForPermissionsEnabled(true);
            }

            // Same opt-out rule as permission requests: only "false" disables the in-app browser.
            if (!TextUtils.isEmpty(useInAppBrowserStr) && TextUtils.equals(useInAppBrowserStr.trim().toLowerCase(), "false")) {
                mZaprVideoAd.setUseInAppBrowser(false);
            } else {
                mZaprVideoAd.setUseInAppBrowser(true);
            }

        } else {
            logEvent("fail to initialize", 
                "Zapr AdUnitId not received. Unable to initialize ZaprVideoAd");

            mZaprAdUnitId = "";
            // Reports the failure under the empty id set just above.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(VideoAdAdapter.class, mZaprAdUnitId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            MoPubLog.e("Zapr AdUnitId not received. Unable to initialize ZaprVideoAd");
        }
        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Clears the shared loaded-network marker and bumps the shared priority counter before
        // loading, so the "requested" event logs this attempt's priority.
        NSDKMoPub.MoPubMediation.loaded_network_video = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_video++;
        // When an ad is already loaded, no new request is made and no "requested" event is logged.
        if (mZaprVideoAd != null && !mZaprVideoAd.isVideoAdLoaded()) { 
            logEvent("requested", null);
            mZaprVideoAd.loadAd();
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // No Activity lifecycle events are forwarded to this adapter.
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return mZaprAdUnitId == null ? "" : mZaprAdUnitId;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return (mZaprVideoAd != null && mZaprVideoAd.isVideoAdLoaded());
    }

    @Override
    protected void showVideo() {
        // Uses the same check as hasVideoAvailable; if no loaded ad exists, MoPub receives a
        // playback error with WARMUP instead.
        if (mZaprVideoAd != null && mZaprVideoAd.isVideoAdLoaded()) {
            logEvent("show_video", null);
            mZaprVideoAd.showVideoAd();
        } else {
            logEvent("render_fail", "ZaprAds Loaded but not ready to show.");
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(VideoAdAdapter.class,
                    mZaprAdUnitId,
                    MoPubErrorCode.WARMUP);
        }
    }

    @Override
    protected void onInvalidate() {
        if (mZaprVideoAd != null) {
            mZaprVideoAd.destroy();
        }
    }

    /**
     * Attached to the ad in checkAndInitializeSdk; its callbacks read the outer mZaprAdUnitId, so
     * they report under whatever id the latest configuration stored.
     */
    private class ZaprVideoAdListener implements ZaprVideoAdEventListener, CustomEventRewardedVideo.CustomEventRewardedVideoListener {

        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            
            // The marker set in onAdReady is cleared on every error.
            NSDKMoPub.MoPubMediation.loaded_network_video = null;

            MoPubLog.e("Zapr Video ad error! ErrorCode: " + errorCode
                    + " ErrorMessage: " + errorMessage);
            // Map Zapr error codes to MoPub error codes
            switch (errorCode) {
                case 1001: {
                    logEvent("fail to load",
                        MoPubErrorCode.NO_FILL.toString()+ " Zapr issue: " + errorMessage);
                    
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(VideoAdAdapter.class,
                        mZaprAdUnitId,
                        MoPubErrorCode.NO_FILL);
                    
                    break;
                }
                case 1002:
                case 1003: {
                    
                    logEvent("fail to load",
                        MoPubErrorCode.NETWORK_TIMEOUT.toString()+ " Zapr issue: " + errorMessage);
                    
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(VideoAdAdapter.class,
                        mZaprAdUnitId,
                        MoPubErrorCode.NETWORK_TIMEOUT);
                    
                    break;
                }
                case 1005:
                case 1006:
                case 1007:
                case 1011: {
                    
                    logEvent("fail to load",
                        MoPubErrorCode.INTERNAL_ERROR.toString()+ " Zapr issue: " + errorMessage);
                    
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(VideoAdAdapter.class,
                        mZaprAdUnitId,
                        MoPubErrorCode.INTERNAL_ERROR);
                    
                    break;
                }
                // Any other code, for example 1004, is reported as UNSPECIFIED.
                default: {
                    
                    logEvent("fail to load",
                        MoPubErrorCode.UNSPECIFIED.toString()+ " Zapr issue: " + errorMessage);
                    
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(VideoAdAdapter.class,
                        mZaprAdUnitId,
                        MoPubErrorCode.UNSPECIFIED);
                    
                    break;
                }
            }
        }

        /**
         * Intentionally empty; readiness is reported to MoPub only from onAdReady.
         */
        @Override
        public void onResponseReceived(VideoAdResponse videoAdResponse) {

        }

        @Override
        public void onAdReady(VideoAdResponse videoAdResponse, String adUnitId) {
            
            // Marks this network as the one holding a loaded video; loadWithSdkInitialized and
            // onVideoAdError clear it again.
            NSDKMoPub.MoPubMediation.loaded_network_video = "zaprads";

            MoPubLog.d("Zapr Video Ad Ready");
            logEvent("loaded", null);
            
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(VideoAdAdapter.class,
                    mZaprAdUnitId);
            
        }

        @Override
        public void onVideoAdStarted() {
            
            MoPubLog.v("Zapr Video Ad started");
            logEvent("started", null);
            
            MoPubRewardedVideoManager.onRewardedVideoStarted(VideoAdAdapter.class,
                    mZaprAdUnitId);
            
        }

        @Override
        public void onVideoAdClicked() {
            MoPubLog.d("Zapr Video Ad clicked");
            MoPubRewardedVideoManager.onRewardedVideoClicked(VideoAdAdapter.class ,
                    mZaprAdUnitId);
        }

        @Override
        public void onVideoAdFinished() {
            MoPubLog.i("Zapr Video Ad completed");
            // "gratify" makes logEvent add the seconds elapsed since "show_video".
            logEvent("gratify", null);
            
            // The reward is reported with an empty label and an amount of 0.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(VideoAdAdapter.class,
                    mZaprAdUnitId,
                    MoPubReward.success("", 0));
        }

        @Override
        public void onVideoPlayerClosed() {
            
            MoPubLog.v("Zapr Video Ad closed");
            // "closed" also adds ad_time and clears the shared spot name in logEvent.
            logEvent("closed", null);
            
            MoPubRewardedVideoManager.onRewardedVideoClosed(VideoAdAdapter.class,
                    mZaprAdUnitId);
        }
    }

    /**
     * Timing state, read and written only by logEvent and kept per adapter instance.
     */
    long state_action_time = 0;
    long request_time = 0;
    private String action_time = null;
    long ad_start_time = 0;
    long ad_time = 0;
    HashMap<String, String> eventParams = new HashMap<String, String>();

    /**
     * Builds one funnel event for the action, derives its timings, writes a debug log line, and
     * sends a copy of the parameters on a background thread.
     */
    private void logEvent(String action, String error_message) {
        
        // The map is reused across calls, so it is cleared first to keep keys such as error_msg
        // from leaking into the next event.
        if (eventParams.size() > 0)
            eventParams.clear();

        eventParams.put("ad_network", "zaprads");
        eventParams.put("ad_type", "video");
        eventParams.put("action", action);

        action_time = null;
        // Times are whole seconds, truncated: a request at 25500 ms after a MoPub init at 10000 ms
        // logs "15"; other actions log seconds since the last request, so 2999 ms gives "2".
        if (action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = "" + (request_time - NSDKMoPub.MoPubMediation.mopub_init_time) / 1000;
        } else {
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = "" + state_action_time / 1000;
        }
        if (action_time != null && !action_time.isEmpty())
            eventParams.put("action_time", action_time);

        // Marks the start of playback for the ad_time computed on "closed" or "gratify"; with no
        // prior "show_video", ad_start_time is 0 and the result is seconds since the epoch.
        if (action.equalsIgnoreCase("show_video")) {
            ad_start_time = System.currentTimeMillis();
        }
        if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
            ad_time = ((System.currentTimeMillis() - ad_start_time) / 1000);
            eventParams.put("ad_time", "" + ad_time);
        }

        if (error_message != null && !error_message.isEmpty())
            eventParams.put("error_msg", error_message);

        // Combined as "priority;cycle", for example "3;1".
        eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_video + ";" + NSDKMoPub.MoPubMediation.request_cycle_count_video);

        // Load-phase actions use the current spot index; playback actions below use the index
        // minus one, together with the spot name.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize")
                || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded")
                || action.equalsIgnoreCase("fail to load")) {

            eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_video);
            NSDKUtils.log("e",  "zaprads action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_video + " adTime: " + ad_time);
        } else {

            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_video - 1));
            NSDKUtils.log("e", "zaprads action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_video - 1) + " adTime: " + ad_time);

            // Both actions clear the shared spot name, so if both fire, whichever comes second
            // reports a null spot_name.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }
        }

        // The funnel event is sent on a new thread, so logEvent returns without waiting for it.
        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {

            @Override
            public void run() {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // Reset after each event so the adTime logged for any later action other than "closed" or
        // "gratify" reads 0.
        ad_time = 0;
    }

}
