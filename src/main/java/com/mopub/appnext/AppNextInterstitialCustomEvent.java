/*
 * Adapts an AppNext interstitial to MoPub's custom-event interface so that MoPub's mediation can
 * load and show it. loadInterstitial reads the placement and display options from the server
 * extras and initializes the AppNext SDK once, using a static flag it shares with the
 * rewarded-video adapter. It then builds the Interstitial, registers this object for all of its
 * callbacks and starts the load. The AppNext callbacks pass load, open, click, close and error on
 * to the MoPub listener saved at load time. Each step also goes through logEvent, which puts
 * timings and the counters held in MoPubMediation into a map and sends a copy to the funnel logger
 * on a new thread.
 */
package com.mopub.appnext;

import android.app.Activity;
import android.content.Context;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.NSDKMoPub.MoPubMediation;
import com.nordedex.mopub.utils.NSDKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppNextInterstitialCustomEvent extends CustomEventInterstitial
        implements OnAdLoaded, OnAdOpened, OnAdClicked, OnAdClosed, OnAdError
{
    private static final String TAG = AppNextInterstitialCustomEvent.class.getSimpleName();
    private Interstitial interstitial_Ad;
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Public and static so that both AppNext adapters can read it; if either adapter's flag is
     * true, loadInterstitial skips Appnext.init.
     */
    public static boolean mIsAppNextSDKInitialized = false;
    private String interstitialPlacementId = "";
    private String interstitial_length = "";
    private String interstitial_ori_mode = "";
    private String back_key_enable = "";
    private JSONObject serverParams;

    /**
     * request_time is set only by the "requested" event, and every later event reports its seconds
     * since then as action_time.
     */
    long state_action_time = 0, request_time = 0;
    private String action_time = null;

    /**
     * ad_start_time is set by "show_interstitial" and read by "closed" to compute ad_time, the
     * whole seconds the ad was on screen.
     */
    long ad_start_time = 0, ad_time = 0;
    /**
     * Reused for every event: logEvent clears and refills it, then hands a copy to the logging
     * thread.
     */
    HashMap<String, String> eventParams = new HashMap<>();

    /*
     * Abstract methods from CustomEventInterstitial
     */

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras)
    {
        // Clears the loaded-network marker and counts this attempt in the interstitial priority,
        // which logEvent reports as the first half of mopub_priority.
        MoPubMediation.loaded_network_interstitial = null;
        MoPubMediation.moPub_calling_priority_interstitial++;
        // Stored before the Activity check so that the failure branch below can report through it.
        mInterstitialListener = interstitialListener;
        // AppNext's Interstitial is built from an Activity, so a null or non-Activity Context ends
        // in NO_FILL with no load.
        if (context != null && context instanceof Activity)
        {
            Activity activity = (Activity) context;
            try
            {
                // A missing key makes getString throw, which skips the keys after it; those fields
                // keep their prior values and the load still goes on.
                serverParams = new JSONObject(serverExtras);
                interstitialPlacementId = serverParams.getString("interstitialPlacementId");
                interstitial_length = serverParams.getString("interstitial_length");
                interstitial_ori_mode = serverParams.getString("interstitial_ori_mode");
                back_key_enable = serverParams.getString("back_key_enable");
            } catch (Exception e)
            {
                NSDKUtils.log("e", TAG+" Could not parse server parameters");
                logEvent("fail to initialize", "Could not parse server parameters");
                e.printStackTrace();
            }
            // The try runs only when neither adapter has initialized the SDK; if init throws, the
            // flag stays false so that a later load retries it, and this load fails with
            // INTERNAL_ERROR.
            if (!mIsAppNextSDKInitialized && !AppNextRewardedVideoCustomEvent.mIsAppNextSDKInitialized)
            try
            {
                Appnext.init(activity);
                mIsAppNextSDKInitialized = true;
                logEvent("initialize", null);
            } catch (Exception e)
            {
                logEvent("fail to initialize", "AppNext init Excpetion");
                e.printStackTrace();
                mIsAppNextSDKInitialized = false;
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
                return;
            }
            // Must come before the load, because it sets request_time, from which every later
            // event's action_time is measured.
            logEvent("requested", null);
            interstitial_Ad = new Interstitial(activity, interstitialPlacementId);
            interstitial_Ad.setAutoPlay(true);
            interstitial_Ad.setMute(false);
            // Each option is applied only when its server value is non-empty, so an absent or
            // blank value keeps AppNext's default.
            if (interstitial_length != null && !interstitial_length.isEmpty())
            interstitial_Ad.setCreativeType(interstitial_length);
            if (interstitial_ori_mode != null && !interstitial_ori_mode.isEmpty())
            interstitial_Ad.setOrientation(interstitial_ori_mode);
            // contains is case-sensitive, so "true" lets the back button close the ad while "True"
            // or "false" does not.
            if (back_key_enable != null && !back_key_enable.isEmpty())
            interstitial_Ad.setBackButtonCanClose(back_key_enable.contains("true")); //set pressing back button on the device closes the interstitial.

            // All five AppNext callbacks land on this object, which turns them into MoPub listener
            // calls below.
            interstitial_Ad.setOnAdLoadedCallback(this);
            interstitial_Ad.setOnAdOpenedCallback(this);
            interstitial_Ad.setOnAdClickedCallback(this);
            interstitial_Ad.setOnAdClosedCallback(this);
            interstitial_Ad.setOnAdErrorCallback(this);
            interstitial_Ad.loadAd();
        }
        else
        {
            NSDKUtils.log("e", TAG+" Context not an Activity. Returning error!");
            logEvent("fail to initialize", "Context not an Activity. Returning error!");
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void showInterstitial()
    {
        // Shows only when the ad reports itself loaded; otherwise MoPub gets VIDEO_PLAYBACK_ERROR
        // and nothing is shown.
        if (interstitial_Ad != null && interstitial_Ad.isAdLoaded())
        {
            logEvent("show_interstitial", null);
            interstitial_Ad.showAd();
        }
        else
        {
            NSDKUtils.log("e", TAG+" AppNext interstitial ad failed to show.");
            if (mInterstitialListener != null)
            {
                logEvent("render_fail", "Ad loaded but not ready");
                mInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            }
        }
    }
    @Override
    public void onInvalidate() {}

    @Override
    public void adClicked()
    {
        NSDKUtils.log("e", TAG+" AppNext interstitial interaction happening.");
        if (mInterstitialListener != null)
        {
            logEvent("clicked", null);
            mInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdClosed()
    {
        NSDKUtils.log("e", TAG+" AppNext interstitial ad dismissed.");
        if (mInterstitialListener != null)
        {
            logEvent("closed", null);
            mInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void adError(String errorMessage)
    {
        // Clears the marker set by adLoaded, so MoPubMediation no longer names appnext as holding
        // a loaded interstitial.
        MoPubMediation.loaded_network_interstitial = null;
        NSDKUtils.log("e", TAG+" AppNext interstitial ad failed to load.");
        if (mInterstitialListener != null)
        {
            logEvent("fail to load", errorMessage);
            mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void adLoaded(String placementId)
    {
        NSDKUtils.log("e", TAG+" AppNext interstitial ad loaded successfully.");
        // Set before the listener call, so the marker is already in place when MoPub learns of the
        // load.
        MoPubMediation.loaded_network_interstitial = "appnext";
        if (mInterstitialListener != null)
        {
            logEvent("loaded", null);
            mInterstitialListener.onInterstitialLoaded();
        }
    }

    @Override
    public void adOpened()
    {
        NSDKUtils.log("e", TAG+" AppNext interstitial show on screen.");
        if (mInterstitialListener != null)
        {
            logEvent("started", null);
            mInterstitialListener.onInterstitialShown();
        }
    }

    /**
     * Builds one funnel-event map from the action, the timing fields and the MoPubMediation
     * counters, then sends a copy off the calling thread; several fields depend on which events
     * came earlier.
     */
    private void logEvent(String action, String error_message)
    {
        if (eventParams.size() > 0)
        {
            eventParams.clear();
        }
        eventParams.put("ad_network", "appnext");
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);
        action_time = null;
        if (action.equalsIgnoreCase("requested"))
        {
            request_time = System.currentTimeMillis();
            // Integer division of milliseconds truncates, so a request made 12,800 ms after
            // mopub_init_time gives "12".
            action_time = "" + (request_time -  MoPubMediation.mopub_init_time)/1000;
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
        if (action.equalsIgnoreCase("show_interstitial"))
        {
            ad_start_time = System.currentTimeMillis();
        }
        // ad_time is the whole seconds since the last "show_interstitial"; for example, an ad
        // shown at 100,000 ms and closed at 104,700 ms gives "4".
        if (action.equalsIgnoreCase("closed"))
        {
            ad_time = (System.currentTimeMillis() - ad_start_time)/1000;
            eventParams.put("ad_time", ""+ad_time);
        }
        if (error_message != null && !error_message.isEmpty()) eventParams.put("error_msg", error_message);
        // Joins the priority counter and the request-cycle count with a semicolon; for example, 2
        // and 5 give "2;5".
        eventParams.put("mopub_priority", MoPubMediation.moPub_calling_priority_interstitial+";"+MoPubMediation.request_cycle_count_interstitial);
        // Load-stage actions report the current spot_index, while the display-stage actions in the
        // else branch report one less (3 becomes "2") and also carry SPOT_NAME.
        if (action.equalsIgnoreCase("initialize") ||
                action.equalsIgnoreCase("fail to initialize") ||
                action.equalsIgnoreCase("requested") ||
                action.equalsIgnoreCase("loaded") ||
                action.equalsIgnoreCase("fail to load"))
        {
            eventParams.put("spot_index", ""+MoPubMediation.spot_index_interstitial);
            NSDKUtils.log("e", "appnext ad_type: interstitial action: "+action+" aTime: "+ action_time + " eMsg: "+error_message+" sIndex: "+MoPubMediation.spot_index_interstitial+" adTime: "+ad_time);
        }
        else
        {
            eventParams.put("spot_index", MoPubMediation.spot_index_interstitial-1+"");
            eventParams.put("spot_name", MoPubMediation.SPOT_NAME);
            NSDKUtils.log("e", "appnext ad_type: interstitial action: "+action+" aTime: "+ action_time + " eMsg: "+error_message+" sIndex: "+(MoPubMediation.spot_index_interstitial-1)+" adTime: "+ad_time);
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify"))
            {
                // Only "closed" clears the shared SPOT_NAME here, so the show, open and click
                // events of the same ad all carry the name first.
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
        // Reset after every event, so the log line shows a non-zero ad_time only for "closed".
        ad_time = 0;
    }
}
