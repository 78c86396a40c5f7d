/*
 * Adapts a ZaprVideoAd video interstitial to MoPub's CustomEventInterstitial contract. MoPub calls
 * loadInterstitial, which reads server extras into ad settings, registers
 * mZaprVideoAdEventListener and starts the load. The SDK's callbacks on that listener become MoPub
 * listener calls, and showInterstitial and onInvalidate play or destroy the loaded ad. Each step
 * also passes through logEvent, which builds a funnel event from action timing and from static
 * counters and spot fields in NSDKMoPub.MoPubMediation. loadInterstitial has to run first, because
 * it sets mListener and request_time, which later callbacks and timings depend on.
 */
package com.zalteza.zapr.mediation.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.videosdk.ZaprVideoAd;
import com.zalteza.zapr.videosdk.ZaprVideoAdEventListener;
import com.zalteza.zapr.videosdk.net.VideoAdResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * This class can be used an an adapter for MoPub Mediation.
 */
public class InterstitialVideoAdapter extends CustomEventInterstitial {

    /**
     * Keys read from MoPub's serverExtras map. Only adUnitId is required; the others are optional
     * switches whose defaults apply when they are absent or empty.
     */
    private static final String JSON_KEY_AD_UNIT_ID = "adUnitId";
    private static final String JSON_KEY_AD_SERVER_URL = "adServerUrl";
    private static final String JSON_KEY_ENABLE_TEST_ADS = "testAds";
    private static final String JSON_KEY_LOG_LEVEL = "logLevel";
    private static final String JSON_KEY_RUNTIME_PERMISSION_REQUEST = "permissionRequest";
    private static final String JSON_KEY_SHOW_CLOSE_BUTTON = "showCloseButton";
    private static final String JSON_KEY_USE_IN_APP_BROWSER = "useInAppBrowser";
    private static final String JSON_KEY_ENABLE_LOCATION_DETECTION = "detectLocation";
    /**
     * Built anew on each load, and null until a load with a valid ad unit id runs;
     * showInterstitial and onInvalidate check for that.
     */
    private ZaprVideoAd mZaprVideoAd;
    /**
     * Set at the start of every load, before validation, so the configuration-error path can
     * report. Callbacks skip MoPub notification while it is null.
     */
    private CustomEventInterstitialListener mListener;

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // Clears the shared loaded-network marker so it reads "zaprads" only after this load
        // succeeds, and bumps the call counter that each later event reports in mopub_priority.
        NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial++;
        mListener = customEventInterstitialListener;
        // A missing, null or empty adUnitId takes the else branch: no ad object is made and MoPub
        // gets ADAPTER_CONFIGURATION_ERROR at once.
        if (serverExtras != null && serverExtras.containsKey(JSON_KEY_AD_UNIT_ID)
                && !TextUtils.isEmpty(serverExtras.get(JSON_KEY_AD_UNIT_ID))) {
            String adUnitId = serverExtras.get(JSON_KEY_AD_UNIT_ID);
            String adServerUrl = serverExtras.get(JSON_KEY_AD_SERVER_URL);
            String showCloseButtonStr = serverExtras.get(JSON_KEY_SHOW_CLOSE_BUTTON);
            String permRequestStr = serverExtras.get(JSON_KEY_RUNTIME_PERMISSION_REQUEST);
            String useInAppBrowserStr = serverExtras.get(JSON_KEY_USE_IN_APP_BROWSER);
            String logLevelStr = serverExtras.get(JSON_KEY_LOG_LEVEL);

            // parseBoolean accepts only "true", in any case. So testAds "TRUE" enables test ads,
            // while detectLocation "yes" or "1" turns location detection off, because the parse
            // result replaces the default of true.
            boolean isTestModeEnabled = false;
            boolean isLocationDectionEnabled = true;
            String testMode = serverExtras.get(JSON_KEY_ENABLE_TEST_ADS);
            String locationDetection = serverExtras.get(JSON_KEY_ENABLE_LOCATION_DETECTION);
            if (!TextUtils.isEmpty(testMode)) {
                try {
                    isTestModeEnabled = Boolean.parseBoolean(testMode);
                } catch (Error | Exception e) {
                    Log.printStackTrace(e);
                }
            }

            if (!TextUtils.isEmpty(locationDetection)) {
                try {
                    isLocationDectionEnabled = Boolean.parseBoolean(locationDetection);
                } catch (Error | Exception e) {
                    Log.printStackTrace(e);
                }
            }

            // valueOf needs the exact enum constant name, so an unknown name leaves the default
            // none. The level is applied through a static call on every load.
            Log.LOG_LEVEL logLevel = Log.LOG_LEVEL.none;
            try {
                if (!TextUtils.isEmpty(logLevelStr)) {
                    logLevel = Log.LOG_LEVEL.valueOf(logLevelStr);
                }
            } catch (IllegalArgumentException e) {
                MoPubLog.w("Error in setting log level. " +
                        "Setting default log level as 'none'");
                Log.printStackTrace(e);
            }
            Log.setLogLevel(logLevel);

            // The listener field is already non-null here, because field initializers run when the
            // adapter is constructed, before MoPub calls loadInterstitial.
            mZaprVideoAd = new ZaprVideoAd(context);
            mZaprVideoAd.setAdUnitId(adUnitId);
            mZaprVideoAd.setTestModeEnabled(isTestModeEnabled);
            mZaprVideoAd.setLocationDetectionEnabled(isLocationDectionEnabled);
            mZaprVideoAd.setZaprVideoAdEventListener(mZaprVideoAdEventListener);

            if (!TextUtils.isEmpty(adServerUrl)) {
                mZaprVideoAd.setAdServerUrl(adServerUrl);
            }

            // Unlike the boolean keys above, these three stay on unless the value trims and
            // lowercases to "false": " False " disables the feature, while "no" or "0" keeps it
            // on.
            boolean showVideoAdCloseButton;
            if (!TextUtils.isEmpty(showCloseButtonStr)
                    && TextUtils.equals(showCloseButtonStr.trim().toLowerCase(), "false")) {
                showVideoAdCloseButton = false;
            } else {
                showVideoAdCloseButton = true;
            }
            mZaprVideoAd.enableVideoAdCloseButton(showVideoAdCloseButton);

            if (!TextUtils.isEmpty(permRequestStr)
                    && TextUtils.equals(permRequestStr.trim().toLowerCase(), "false")) {
                mZaprVideoAd.setRequestForPermissionsEnabled(false);
            } else {
                mZaprVideoAd.setRequestForPermissionsEnabled(true);
            }

            if (!TextUtils.isEmpty(useInAppBrowserStr)
                    && TextUtils.equals(useInAppBrowserStr.trim().toLowerCase(), "false")) {
                mZaprVideoAd.setUseInAppBrowser(false);
            } else {
                mZaprVideoAd.setUseInAppBrowser(true);
            }

            // Logged before loadAd so that request_time is set before any SDK callback computes
            // its action_time from it.
            logEvent("requested", null);
            mZaprVideoAd.loadAd();
        } else {
            logEvent("fail to initialize", null);
            mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void showInterstitial() {
        // Showing needs a finished load. Otherwise MoPub hears WARMUP, and if no load ever ran
        // (mListener is null) the call does nothing.
        if (mZaprVideoAd != null && mZaprVideoAd.isVideoAdLoaded()) {
            logEvent("show_interstitial", null);
            mZaprVideoAd.showVideoAd();
        } else if (mListener != null) {
            logEvent("render_fail", MoPubErrorCode.WARMUP.toString());
            mListener.onInterstitialFailed(MoPubErrorCode.WARMUP);
        }
    }

    @Override
    protected void onInvalidate() {
        // Releases the SDK ad when MoPub discards the adapter. The field is null if the load never
        // created an ad.
        if (mZaprVideoAd != null) {
            mZaprVideoAd.destroy();
        }
    }

    /**
     * Bridges SDK callbacks to mListener and logEvent. Each callback that reaches MoPub checks
     * mListener first, so events that arrive while it is null are dropped without logging.
     */
    private ZaprVideoAdEventListener mZaprVideoAdEventListener
            = new ZaprVideoAdEventListener() {
        // Left empty; MoPub is told of success only in onAdReady.
        @Override
        public void onResponseReceived(VideoAdResponse videoAdResponse) {

        }

        @Override
        public void onAdReady(VideoAdResponse videoAdResponse, String adUnitId) {
            // Marks this network as holding the loaded interstitial. It is set before the null
            // check, so it is recorded even without a listener.
            NSDKMoPub.MoPubMediation.loaded_network_interstitial = "zaprads";
            if (mListener != null) {
                logEvent("loaded", null);
                mListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onVideoAdStarted() {
            if (mListener != null) {
                logEvent("started", null);
                mListener.onInterstitialShown();
            }
        }

        @Override
        public void onVideoAdClicked() {
            if (mListener != null) {
                logEvent("clicked", null);
                mListener.onInterstitialClicked();
            }
        }

        // Completion is only logged, with no listener call; MoPub learns the ad has ended only
        // through onVideoPlayerClosed.
        @Override
        public void onVideoAdFinished() {
            logEvent("completed", null);
        }

        @Override
        public void onVideoPlayerClosed() {
            if (mListener != null) {
                // The "closed" action makes logEvent add ad_time, the seconds since
                // show_interstitial, and clear SPOT_NAME.
                logEvent("closed", null);
                mListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onVideoAdError(int errorCode, String errorMessage) {
            if (mListener != null) {
                // The loaded marker is cleared only when a listener exists.
                NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
                // Maps Zapr error codes to MoPub error codes
                switch (errorCode) {
                    // Four MoPub codes cover the known SDK codes. 1008, 1010 and any other value
                    // fall to default and, like 1005 to 1007 and 1011, become INTERNAL_ERROR.
                    // Every branch logs "fail to load" with the MoPub code's name as error_msg.
                    case 1001:
                        logEvent("fail to load", MoPubErrorCode.NETWORK_NO_FILL.toString());
                        mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
                        break;
                    case 1002:
                    case 1003:
                        logEvent("fail to load", MoPubErrorCode.NETWORK_TIMEOUT.toString());
                        mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
                        break;
                    case 1004:
                    case 1009:
                        logEvent("fail to load", MoPubErrorCode.NETWORK_INVALID_STATE.toString());
                        mListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
                        break;
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1011:
                        logEvent("fail to load", MoPubErrorCode.INTERNAL_ERROR.toString());
                        mListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                        break;
                    default:
                        logEvent("fail to load", MoPubErrorCode.INTERNAL_ERROR.toString());
                        mListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                        break;
                }
            }
        }
    };


    /**
     * Timing state kept across logEvent calls on this adapter. request_time anchors every
     * non-request action, ad_start_time anchors ad_time, and eventParams is reused and refilled on
     * each call.
     */
    long state_action_time = 0;
    long request_time = 0;
    private String action_time = null;
    long ad_start_time = 0;
    long ad_time = 0;
    HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Builds one funnel event map per action and hands a copy to NSDKMoPub.logFunnelEvent. Times
     * are whole seconds from integer division: a request 12,700 ms after mopub_init_time gives
     * action_time "12", and a "loaded" event 3,400 ms after that request gives "3".
     */
    private void logEvent(final String action, String error_message) {
        if (eventParams.size() > 0) {
            eventParams.clear();
        }
        eventParams.put("ad_network", "zaprads");
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);

        action_time = null;
        // Only "requested" resets request_time, so every later action, from loaded to closed, is
        // measured from the most recent request.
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
        if (action.equalsIgnoreCase("show_interstitial")) {
            ad_start_time = System.currentTimeMillis();
        }
        // Duration from show_interstitial to close; for example, 31,900 ms gives "31".
        if (action.equalsIgnoreCase("closed")) {
            ad_time = (System.currentTimeMillis() - ad_start_time) / 1000;
            eventParams.put("ad_time", "" + ad_time);
        }
        if (error_message != null && !error_message.isEmpty()) {
            eventParams.put("error_msg", error_message);
        }
        // Sent as "priority;cycleCount", for example "3;1" when this is the third load call and
        // the cycle count is 1.
        eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial + ";" + NSDKMoPub.MoPubMediation.request_cycle_count_interstitial);
        // Load-phase actions report spot_index as stored. All other actions report it minus one,
        // together with SPOT_NAME; for example, an index of 4 is sent as "3" for "clicked".
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize")
                || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded")
                || action.equalsIgnoreCase("fail to load")
        ) {
            eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_interstitial);
            NSDKUtils.log("e", "zaprads ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_interstitial + " adTime: " + ad_time);

        } else {
            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1));
            NSDKUtils.log("e", "zaprads ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) + " adTime: " + ad_time);
            // Closing clears the static SPOT_NAME, so the next display event reports null unless
            // something sets SPOT_NAME again.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }
        }
        // The funnel event is sent on a new thread so logging does not block the caller.
        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {
            public void run() {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // Reset after each event, so the log line's adTime reads 0 for every action except
        // "closed".
        ad_time = 0;
    }
}
