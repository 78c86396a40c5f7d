/*
 * Adapts InMobi interstitials to MoPub mediation: loadInterstitial reads the account and placement
 * IDs from the server extras, starts the InMobi SDK once per process with a consent object, then
 * builds and loads an InMobiInterstitial that reports back to this object. InMobi callbacks are
 * turned into CustomEventInterstitialListener calls and update static mediation state in
 * NSDKMoPub.MoPubMediation, such as the loaded network name, the priority counter and the spot
 * name. Most steps also go through logEvent, which builds a funnel event with timing and spot data
 * and hands a copy to NSDKMoPub.logFunnelEvent on a new thread. The "requested" event in
 * loadInterstitial sets the request time that the elapsed times of later events are measured from.
 */
package com.mopub.mobileads.inmobi;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiInterstitialCustomEvent extends CustomEventInterstitial implements InMobiInterstitial.InterstitialAdListener2 {

    private static final String TAG = InMobiInterstitialCustomEvent.class.getSimpleName();

    private CustomEventInterstitialListener mInterstitialListener;
    private JSONObject serverParams;
    private String accountId = "";
    private long placementId = -1;

    /**
     * Static, so it is shared by every instance: the SDK is started by the first successful load
     * only. It is set back to false when init throws, so the next load tries again.
     */
    private static boolean mIsInMobiSdkInitialized = false;

    /**
     * request_time is stamped by the "requested" event and is the base for the action_time of
     * every later event; state_action_time holds that elapsed value in milliseconds.
     */
    long state_action_time = 0, request_time = 0;
    private String action_time = null;
    /**
     * ad_start_time is stamped by "show_interstitial"; ad_time is worked out at "closed" and set
     * back to 0 after each logEvent call.
     */
    long ad_start_time = 0, ad_time = 0;

    /**
     * Reused for every event: logEvent clears it and fills it again, which is why the logging
     * thread gets its own copy.
     */
    HashMap<String, String> eventParams = new HashMap<String, String>();

    private InMobiInterstitial iMInterstitial;

    /*
     * Abstract methods from CustomEventInterstitial
     */
    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras,
            Map<String, String> serverExtras ) {
        // Clears the loaded network name before a new attempt; the priority counter goes up by one
        // on each load call and is reported as the first half of mopub_priority.
        NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial ++;
        mInterstitialListener = interstitialListener;
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        // The instanceof test also rejects null. An Activity is needed because the
        // InMobiInterstitial constructor below takes it.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            // Read params from server
            try {
                // A parse failure is only logged; the method carries on to read the IDs.
                serverParams = new JSONObject(serverExtras);
            } catch (Exception error) {
                logEvent("fail to initialize", "Could not parse server parameters");
                NSDKUtils.log("e", TAG + " Could not parse server parameters");
                error.printStackTrace();
            }

            // When a key is missing or has the wrong type, accountId and placementId keep their
            // earlier values (at first "" and -1), and the load still goes ahead with them.
            try {
                accountId = serverParams.getString("accountid");
                placementId = serverParams.getLong("placementid");
            } catch (JSONException error) {
                logEvent("fail to initialize", "JSONException 1");
                error.printStackTrace();
            }

            // Consent values come from InMobiGDPR and are passed to InMobiSdk.init; a put failure
            // is logged and the object is still used.
            JSONObject consentObject = new JSONObject();

            try {
                consentObject.put("gdpr_consent_available", InMobiGDPR.getConsent());
                consentObject.put("gdpr", InMobiGDPR.isGDPR());
            } catch (JSONException error) {
                logEvent("fail to initialize", "JSONException 2");
                error.printStackTrace();
            }

            if (!mIsInMobiSdkInitialized) {
                try {
                    InMobiSdk.init(context, accountId, consentObject);
                    logEvent("initialize", null);

                    mIsInMobiSdkInitialized = true;
                } catch (Exception e) {
                    logEvent("fail to initialize", "InMobi init Exception");
                    e.printStackTrace();
                    mIsInMobiSdkInitialized = false;
                    // A failed init is reported to MoPub as INTERNAL_ERROR, and the method returns
                    // before any ad object is created.
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                    return;
                }
            }
            // Logged before the ad object is built and loaded, so request_time is already set when
            // InMobi callbacks log their elapsed times.
            logEvent("requested", null);
            iMInterstitial = new InMobiInterstitial(activity, placementId, this);
            Map<String, String> extras = new HashMap<String, String>();
            // These extras tag the request with the mediation partner and adapter version for
            // InMobi.
            extras.put("tp", "c_mopub");
            extras.put("tp-ver", "5.3.0");
            iMInterstitial.setExtras(extras);
            iMInterstitial.load();

        } else {
            logEvent("fail to initialize", "Context not an Activity. Returning error!");
            NSDKUtils.log("e", TAG + " Context not an Activity. Returning error!");
            // A context that is not an Activity is reported to MoPub as NO_FILL.
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void showInterstitial() {
        // When no ad was loaded or the ad is not ready yet, nothing happens and MoPub gets no
        // callback.
        if (iMInterstitial != null && iMInterstitial.isReady()) {
            logEvent("show_interstitial", null);
            iMInterstitial.show();
        }
    }

    @Override
    public void onInvalidate() {
        // do nothing
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " InMobi interstitial ad dismissed.");
        if (mInterstitialListener != null) {
            logEvent("closed", null);
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " InMobi interstitial show on screen.");
        if (mInterstitialListener != null) {
            logEvent("started", null);
            mInterstitialListener.onInterstitialShown();
        }
    }

    /**
     * Maps the InMobi status code to a MoPub error, for example REQUEST_TIMED_OUT becomes
     * NETWORK_TIMEOUT and any code not listed becomes UNSPECIFIED. When no listener was stored,
     * the failure is only written to the log.
     */
    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
            InMobiAdRequestStatus inMobiAdRequestStatus) {
        NSDKUtils.log("e", TAG + " InMobi interstitial ad failed to load.");
        if (mInterstitialListener != null) {
            NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
            if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
                logEvent("fail to load", MoPubErrorCode.INTERNAL_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
            } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
                logEvent("fail to load", MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
                logEvent("fail to load", MoPubErrorCode.NETWORK_INVALID_STATE.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                logEvent("fail to load", MoPubErrorCode.NO_FILL.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
            } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
                logEvent("fail to load", MoPubErrorCode.NETWORK_TIMEOUT.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
            } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
                logEvent("fail to load", MoPubErrorCode.SERVER_ERROR.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
            } else {
                logEvent("fail to load", MoPubErrorCode.UNSPECIFIED.toString());
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            }
        }
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " InMobi Adserver responded with an Ad");
        // Only logs the fill; MoPub is told the ad is ready in onAdLoadSucceeded.
        logEvent("fill", null);
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        // Marks InMobi as the network holding the loaded interstitial, even when no listener is
        // stored.
        NSDKMoPub.MoPubMediation.loaded_network_interstitial = "inmobi";
        NSDKUtils.log("e", TAG + " InMobi interstitial ad loaded successfully.");
        if (mInterstitialListener != null) {
            logEvent("loaded", null);
            mInterstitialListener.onInterstitialLoaded();
        }
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
            Map<Object, Object> rewards) {
        NSDKUtils.log("e", TAG + " InMobi interstitial onRewardActionCompleted.");
        if (null != rewards) {
            // Rewards are written to the log only and are not passed on to MoPub.
            Iterator<Object> iterator = rewards.keySet().iterator();
            String rewardKey;
            String rewardValue;
            while (iterator.hasNext()) {
                rewardKey = iterator.next().toString();
                rewardValue = rewards.get(rewardKey).toString();
                NSDKUtils.log("e", TAG + " Rewards: " + rewardKey + ":" + rewardValue);
            }
        }
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " Interstitial ad failed to display.");
        logEvent("render_fail", "Interstitial ad failed to display.");
        // A display failure is reported through onInterstitialFailed with VIDEO_PLAYBACK_ERROR.
        mInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " Interstitial ad will display.");
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        NSDKUtils.log("e", TAG + " InMobi interstitial ad leaving application.");
        logEvent("game_exit", null);
        // Tells MoPub the user left the app after tapping the ad.
        mInterstitialListener.onLeaveApplication();
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial,
            Map<Object, Object> map) {
        NSDKUtils.log("e", TAG + " InMobi interstitial interaction happening.");
        if (mInterstitialListener != null) {
            logEvent("clicked", null);
            mInterstitialListener.onInterstitialClicked();
        }
    }

    /**
     * Builds one funnel event from the action, timings, optional error text and the static
     * mediation state, writes a log line, then sends a copy on a new thread. Because ad_start_time
     * and request_time are stamped here, the order of calls matters: "requested" before load
     * events, "show_interstitial" before "closed".
     */
    private void logEvent(String action, String error_message) {
        if (eventParams.size() > 0) {
            eventParams.clear();
        }
        eventParams.put("ad_network", "inmobi");
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);

        action_time = null;
        // Elapsed whole seconds from MoPub init to this request, e.g. init at 10000 ms and request
        // at 25500 ms gives "15" after integer division.
        if (action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = (request_time - NSDKMoPub.MoPubMediation.mopub_init_time) / 1000 + "";
        } else {
            // Other events measure from the last request, e.g. "loaded" 3800 ms after the request
            // gives "3".
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = (state_action_time) / 1000 + "";
        }
        if (action_time != null && !action_time.isEmpty()) {
            eventParams.put("action_time", action_time);
        }
        if (action.equalsIgnoreCase("show_interstitial")) {
            ad_start_time = System.currentTimeMillis();
        }
        // Seconds the ad was on screen, counted from the last "show_interstitial"; e.g. 12400 ms
        // gives "12".
        if (action.equalsIgnoreCase("closed")) {
            ad_time =  (System.currentTimeMillis() - ad_start_time) / 1000;
            eventParams.put("ad_time", ad_time + "");
        }
        if (error_message != null && !error_message.isEmpty()) {
            eventParams.put("error_msg", error_message);
        }

        // Priority counter and request cycle count joined by ";", e.g. "2;5".
        eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial + ";" + NSDKMoPub.MoPubMediation.request_cycle_count_interstitial);
        // Load-phase actions report the current spot index. Show-phase actions report the index
        // minus one along with the spot name, e.g. index 4 is logged as "3".
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load") || action.equalsIgnoreCase("fill")) {
            eventParams.put("spot_index", NSDKMoPub.MoPubMediation.spot_index_interstitial + "");
            NSDKUtils.log("e", "inmobi" + " ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_interstitial + " adTime: " + ad_time );
        } else {
            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) + "");
            NSDKUtils.log("e", "inmobi" + " ad_type: interstitial action: " + action + " aTime: " + action_time + " eMsg: " + error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) + " adTime: " + ad_time );
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                // Ending the spot clears the shared spot name, so later events carry no name until
                // it is set again.
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }
        }

        // Funnel logging runs on its own thread, so the SDK callback that triggered it does not
        // wait on it.
        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {
            @Override
            public void run() {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();

        // Reset so that only the "closed" log line shows a non-zero ad time.
        ad_time = 0;
    }
}
