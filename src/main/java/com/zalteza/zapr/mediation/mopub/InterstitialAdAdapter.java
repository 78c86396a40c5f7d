/*
 * Adapts ZaprInterstitialAd to MoPub's CustomEventInterstitial contract. loadInterstitial reads
 * the server extras, sets process-wide SDK state, configures a new ad and starts its load. The
 * anonymous listener then forwards the ad's callbacks to the MoPub listener, turning load failures
 * into MoPubErrorCode values. Every step goes through logEvent, which keeps timing in instance
 * fields, reads and writes static fields of NSDKMoPub.MoPubMediation, and sends a funnel event on
 * a background thread. loadInterstitial has to run first, because it sets mListener, creates the
 * ad and records the request time that later events measure against.
 */
package com.zalteza.zapr.mediation.mopub;

import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAdEventListener;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zaprSdkBase.Zapr;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends CustomEventInterstitial {

    /**
     * Set on each load and read by every callback; callbacks are not forwarded while it is null.
     */
    private CustomEventInterstitialListener mListener;
    private ZaprInterstitialAd mZaprInterstitialAd;

    private static final String JSON_KEY_AD_UNIT_ID = "adUnitId";
    private static final String JSON_KEY_AD_SERVER_URL = "adServerUrl";
    private static final String JSON_KEY_RUNTIME_PERMISSION_REQUEST = "permissionRequest";
    private static final String JSON_KEY_USE_IN_APP_BROWSER = "useInAppBrowser";
    private static final String JSON_KEY_ENABLE_TEST_ADS = "testAds";
    private static final String JSON_KEY_LOG_LEVEL = "logLevel";
    private static final String JSON_KEY_ENABLE_LOCATION_DETECTION = "detectLocation";
    private boolean zapr_sdk_enable = false;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras,
                                    Map<String, String> serverExtras) {
        // The loaded network is cleared and the shared priority counter is raised before
        // validation, so a request that fails on configuration is still counted in the
        // "mopub_priority" value that logEvent reports.
        NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial++;
        mListener = customEventInterstitialListener;

        // A missing or empty ad unit id fails with ADAPTER_CONFIGURATION_ERROR, and no ad object
        // is created, so a later showInterstitial does nothing.
        if (serverExtras == null || !serverExtras.containsKey(JSON_KEY_AD_UNIT_ID) || TextUtils.isEmpty(serverExtras.get(JSON_KEY_AD_UNIT_ID))) {
            logEvent("fail to initialize", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
            mListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Only the exact string "true" turns the SDK on; "True", "1" or a missing key all count as
        // off.
        zapr_sdk_enable = "true".equals(serverExtras.get("zapr_sdk")) ? true : false;

        // VideoAdAdapter.ZAPR_SDK_ON is a flag shared with the video adapter, so Zapr.start runs
        // only once while the SDK is on, and turning it off here resets the flag for both
        // adapters.
        if (zapr_sdk_enable) {
            Zapr.setRequestForPermissionsEnabled(false);
            if (!VideoAdAdapter.ZAPR_SDK_ON) {
                Zapr.start(context);
                VideoAdAdapter.ZAPR_SDK_ON = true;
            }
        } else {
            Zapr.killSdk(context);
            VideoAdAdapter.ZAPR_SDK_ON = false;
        }


        String adUnitId = serverExtras.get(JSON_KEY_AD_UNIT_ID);
        String adServerUrl = serverExtras.get(JSON_KEY_AD_SERVER_URL);
        String permRequestStr = serverExtras.get(JSON_KEY_RUNTIME_PERMISSION_REQUEST);
        String useInAppBrowserStr = serverExtras.get(JSON_KEY_USE_IN_APP_BROWSER);
        String logLevelStr = serverExtras.get(JSON_KEY_LOG_LEVEL);
        boolean isTestModeEnabled = false;
        boolean isLocationDectionEnabled = true;
        String testMode = serverExtras.get(JSON_KEY_ENABLE_TEST_ADS);
        String locationDetection = serverExtras.get(JSON_KEY_ENABLE_LOCATION_DETECTION);

        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other non-empty
        // value gives false, so "yes" turns location detection off even though its default is
        // true.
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

        // valueOf needs the exact enum constant name. An unknown name throws
        // IllegalArgumentException and leaves the level at none.
        Log.LOG_LEVEL logLevel = Log.LOG_LEVEL.none;
        try {
            if (!TextUtils.isEmpty(logLevelStr)) {
                logLevel = Log.LOG_LEVEL.valueOf(logLevelStr);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            MoPubLog.w("Error in setting log level. Setting default log level as 'none'");
            Log.printStackTrace(e);
        }

        // The log level goes through a static setter, so it applies to the whole SDK and not only
        // to this ad.
        Log.setLogLevel(logLevel);

        mZaprInterstitialAd = new ZaprInterstitialAd(context);
        mZaprInterstitialAd.setAdUnitId(adUnitId);
        mZaprInterstitialAd.setTestModeEnabled(isTestModeEnabled);
        mZaprInterstitialAd.setLocationDetectionEnabled(isLocationDectionEnabled);
        mZaprInterstitialAd.setInterstitialAdEventListener(mZaprInterstitialAdEventListener);
        if (!TextUtils.isEmpty(adServerUrl)) {
            mZaprInterstitialAd.setAdServerUrl(adServerUrl);
        }
        // Permission requests stay on unless the value is "false" after trimming and lowercasing.
        // For example, " FALSE " turns them off, while "no" or a missing key keeps them on.
        if (!TextUtils.isEmpty(permRequestStr) && TextUtils.equals(permRequestStr.trim().toLowerCase(), "false")) {
            mZaprInterstitialAd.setRequestForPermissionsEnabled(false);
        } else {
            mZaprInterstitialAd.setRequestForPermissionsEnabled(true);
        }
        if (!TextUtils.isEmpty(useInAppBrowserStr) && TextUtils.equals(useInAppBrowserStr.trim().toLowerCase(), "false")) {
            mZaprInterstitialAd.setUseInAppBrowser(false);
        } else {
            mZaprInterstitialAd.setUseInAppBrowser(true);
        }
        // The "requested" event must come before the load, because it stores request_time, and
        // loaded, failed and later events report their action_time relative to it.
        logEvent("requested", null);
        mZaprInterstitialAd.loadInterstitialAd();
    }

    @Override
    protected void showInterstitial() {
        // The ad is null when the load stopped at the configuration check.
        if (mZaprInterstitialAd != null) {
            logEvent("show_interstitial", null);
            mZaprInterstitialAd.showInterstitialAd();
        }
    }

    @Override
    protected void onInvalidate() {
        if (mZaprInterstitialAd != null) {
            mZaprInterstitialAd.destroy();
        }
    }

    /**
     * A field initializer, so it exists before loadInterstitial passes it to the ad.
     */
    private ZaprInterstitialAdEventListener mZaprInterstitialAdEventListener = new ZaprInterstitialAdEventListener() {
        @Override
        public void onInterstitialAdLoaded() {
            // Recorded for the mediation layer even when no MoPub listener is attached.
            NSDKMoPub.MoPubMediation.loaded_network_interstitial = "zaprads";

            if (mListener != null) {
                logEvent("loaded", null);

                mListener.onInterstitialLoaded();
            }
        }

        @Override
        public void onInterstitialAdShown() {
            if (mListener != null) {
                logEvent("started", null);

                mListener.onInterstitialShown();
            }
        }

        @Override
        public void onInterstitialAdClicked() {
            if (mListener != null) {
                logEvent("clicked", null);

                mListener.onInterstitialClicked();
            }
        }

        @Override
        public void onInterstitialAdClosed() {
            if (mListener != null) {
                logEvent("closed", null);

                mListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onFailedToLoadInterstitialAd(int errorCode, String errorMessage) {
            if (mListener != null) {
                NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;

                // Map Zapr error codes to MoPub error codes
                switch (errorCode) {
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
     * Timing state kept per adapter instance across events. state_action_time and ad_time are in
     * seconds once computed, and request_time and ad_start_time are epoch milliseconds.
     */
    long state_action_time = 0;
    long request_time = 0;
    private String action_time = null;
    long ad_start_time = 0;
    long ad_time = 0;

    /**
     * Reused for every event and cleared at the start of each call, which is why the thread below
     * works on a copy.
     */
    HashMap<String, String> eventParams = new HashMap<String, String>();

    /**
     * Builds one funnel event from the action name, the timing fields and the static mediation
     * counters, writes it to the debug log, and sends it asynchronously.
     */
    private void logEvent(String action, String error_message) {
        if (eventParams.size() > 0)
            eventParams.clear();

        eventParams.put("ad_network", "zaprads");
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);
        action_time = null;

        // For "requested", action_time counts whole seconds since mediation init. For any other
        // action it counts seconds since the last request; for example, a request at 10,000 ms and
        // a load at 12,500 ms give 2,500 / 1,000 = "2".
        if (action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = "" + (((request_time) - NSDKMoPub.MoPubMediation.mopub_init_time)) / 1000L;
        } else {
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = "" + (state_action_time / 1000L);
        }
        if (action_time != null && !action_time.isEmpty())
            eventParams.put("action_time", action_time);

        // The show time is kept so that "closed" can work out how long the ad was on screen.
        if (action.equalsIgnoreCase("show_interstitial"))
            ad_start_time = System.currentTimeMillis();

        if (action.equalsIgnoreCase("closed")) {
            // Integer division drops fractions; an ad shown for 4,900 ms reports ad_time "4".
            ad_time = (System.currentTimeMillis() - ad_start_time) / 1000L;
            eventParams.put("ad_time", "" + ad_time);
        }

        if (error_message != null && !error_message.isEmpty())
            eventParams.put("error_msg", error_message);

        // Sent as "priority;cycle", joining the per-request counter raised in loadInterstitial and
        // the shared cycle count.
        eventParams.put("mopub_priority", "" + NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial + ";" +
                NSDKMoPub.MoPubMediation.request_cycle_count_interstitial
        );

        // Load-phase actions report the current spot index. Display-phase actions use the index
        // minus one together with the spot name, since the shared index has moved on by the time
        // the ad is shown.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") ||
                action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_interstitial);

            NSDKUtils.log("e", "zaprads ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " + error_message +
                    " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial) + " adTime: " + ad_time);
        } else {
            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1));

            NSDKUtils.log("e", "zaprads ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " +
                    error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) + " adTime: " + ad_time);

            // Clearing the shared spot name after a close keeps the next ad's events from carrying
            // it.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }
        }

        // The funnel event is sent on a new thread so the caller, often an SDK callback, is not
        // held up.
        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {
            public void run() {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // ad_time is reset after each event, so only the "closed" event and its log line report a
        // non-zero ad time.
        ad_time = 0;
    }

}
