/*
 * Adapts Pokkt's non-rewarded interstitial to MoPub's CustomEventInterstitial. loadInterstitial
 * reads the keys from the server extras and sets Pokkt up once, unless this class or the rewarded
 * video class has already done so. It then makes this object Pokkt's interstitial delegate and
 * caches an ad for the placement "screen". Pokkt's callbacks then drive the stored MoPub listener.
 * Each step goes through logEvent, which builds a funnel record from this object's timers and the
 * shared fields of NSDKMoPub.MoPubMediation and sends it on a new thread.
 */
package com.mopub.pokkt;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;
import com.pokkt.PokktAds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PokktInterstitialCustomEvent extends CustomEventInterstitial implements PokktAds.Interstitial.InterstitialDelegate {
	
	private static final String TAG = PokktInterstitialCustomEvent.class.getSimpleName();

	private String applicationID = "";
	private String securityKey = "";
	private JSONObject serverParams;
	private CustomEventInterstitialListener mInterstitialListener;
	private String deviceId = null;
	
	long state_action_time = 0;
	/**
	 * Wall-clock time of the last "requested" event; this object's later action times are measured
	 * from it.
	 */
	long request_time = 0;
	private String action_time = null;
	
	/**
	 * Set when "show_interstitial" is logged; "closed" measures ad_time from it in whole seconds.
	 */
	long ad_start_time = 0;
	long ad_time = 0;
	
	/**
	 * Shared across instances and checked together with the rewarded video class's flag, so Pokkt
	 * is configured once for both formats.
	 */
	public static boolean mIsPokktSDKInitialized = false;
	/**
	 * Reused for every event: logEvent clears and refills it, then hands a copy to its logging
	 * thread.
	 */
	HashMap<String, String> eventParams = new HashMap<>();
	
	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener interstitialListener,
									Map<String, Object> localExtras,
									Map<String, String> serverExtras) {

		// Each load forgets which network last filled and moves the shared interstitial priority
		// counter on by one; logEvent reports that counter in mopub_priority.
		NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
		NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial++;

		mInterstitialListener = interstitialListener;


		// Pokkt's config is given an Activity; a null or non-Activity context ends the load with
		// NO_FILL.
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity)context;


			try {
				// Read once per instance; if the lookup throws, deviceId stays null and is still
				// passed to setThirdPartyUserId.
				if (deviceId == null || deviceId.isEmpty()) {
					deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// A missing key makes getString throw. Pokkt, when not yet set up, is then not set
				// up with it: the load fails, and a later load with the keys sets it up.
				serverParams = new JSONObject(serverExtras);
				applicationID = serverParams.getString("applicationID");
				securityKey = serverParams.getString("securityKey");
			} catch (Exception e) {
				NSDKUtils.log("e", TAG + " Could not parse server parameters");
				e.printStackTrace();
				// If either class has already set Pokkt up, a parse failure is only logged and the
				// load goes on with the existing set-up.
				if (!mIsPokktSDKInitialized && !PokktRewardedVideoCustomEvent.mIsPokktSDKInitialized) {
					logEvent("fail to initialize", "Could not parse server parameters");
					mInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
					return;
				}
			}

			// Because both flags are checked, whichever format loads first sets Pokkt up with its
			// keys, and the other skips this block.
			if (!mIsPokktSDKInitialized && !PokktRewardedVideoCustomEvent.mIsPokktSDKInitialized){
				try {

					logEvent("initialize", null);

					PokktAds.setPokktConfig(applicationID, securityKey, activity);
					PokktAds.setThirdPartyUserId(deviceId);
					PokktAds.Debugging.shouldDebug(context,	true);

					mIsPokktSDKInitialized = true;
				} catch (Exception e) {
					logEvent("fail to initialize", "POKKT init Exception");
					e.printStackTrace();
					mIsPokktSDKInitialized = false;

					mInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
					return;
				}
			}

			logEvent("requested", null);
			// The delegate is set before caching so the caching callbacks reach this instance and
			// its listener.
			PokktAds.Interstitial.setDelegate(this);
			PokktAds.Interstitial.cacheNonRewarded("screen");
		} else {
			logEvent("fail to initialize", null);
			NSDKUtils.log("e", TAG + " Context not an Activity. Returning error!");
			mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
			return;
		}
	}
	
	
	@Override
	public void showInterstitial() {
		logEvent("show_interstitial", null);
		PokktAds.Interstitial.showNonRewarded("screen");
	}

	@Override
	public void onInvalidate() {
		
	}

	@Override
	public void interstitialCachingCompleted(String screen, boolean isRewarded, double reward) {
		NSDKUtils.log("e", TAG + " POKKT interstitial ad loaded successfully.");

		// The network is marked as filled even when no listener is set.
		NSDKMoPub.MoPubMediation.loaded_network_interstitial = "pokkt";
		if (mInterstitialListener != null) {
			logEvent("loaded", null);
			mInterstitialListener.onInterstitialLoaded();
		}
	}

	@Override
	public void interstitialCachingFailed(String screen, boolean isRewarded, String error) {
		NSDKUtils.log("e", TAG + " POKKT interstitial ad failed to load.");
		if (mInterstitialListener != null) {

			NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
			logEvent("fail to load", error);
			mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
		}
	}

	@Override
	public void interstitialDisplayed(String screen, boolean isRewarded) {
		NSDKUtils.log("e", TAG + " POKKT interstitial show on screen.");
		if (mInterstitialListener != null) {
			logEvent("started", null);
			mInterstitialListener.onInterstitialShown();
		}
	}
	
	@Override
	public void interstitialFailedToShow(String screen, boolean isRewarded, String error) {
		logEvent("render_fail", "interstitialFailedToShow "+error);
		mInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
	}

	@Override
	public void interstitialClosed(String screen, boolean isRewarded) {
		NSDKUtils.log("e", TAG + " POKKT interstitial ad dismissed.");
		if (mInterstitialListener != null) {
			logEvent("closed", null);
			mInterstitialListener.onInterstitialDismissed();
		}
	}
	
	@Override
	public void interstitialSkipped(String screen, boolean isRewarded) {
		logEvent("skipped", null);
	}
    
	@Override
	public void interstitialCompleted(String screen, boolean isRewarded) {
		logEvent("completed", null);
	}

	@Override
	public void interstitialGratified(String screen, boolean isRewarded, double reward) {
		logEvent("gratify", null);
	}

	@Override
	public void interstitialClicked(String screen, boolean isRewarded) {
		logEvent("clicked", null);	
	}


	private void logEvent(final String action, final String error_message) {

		// Clearing first keeps keys such as error_msg, ad_time or spot_name from an earlier event
		// out of this one.
		if (eventParams.size() > 0) {
			eventParams.clear();
		}

		eventParams.put("ad_network", "pokkt");
		eventParams.put("ad_type", "interstitial");
		eventParams.put("action", action);

		action_time = null;

		// A request is timed in seconds since the mediation's init time, so 12,500 ms after init
		// gives "12". Every other action is timed from the last request, so a load 3,900 ms later
		// gives "3".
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

		// ad_start_time moves only here, so "closed" covers the span since the last show: shown at
		// 1,000 ms and closed at 31,999 ms gives 30.
		if (action.equalsIgnoreCase("show_interstitial")) {
			ad_start_time = System.currentTimeMillis();
		}

		if (action.equalsIgnoreCase("closed")) {
			ad_time = (System.currentTimeMillis() - ad_start_time) / 1000;
			eventParams.put("ad_time", "" + ad_time);
		}

		if (error_message != null && !error_message.isEmpty()) {
			eventParams.put("error_msg", error_message);
		}


		// Priority and cycle count joined by a semicolon, e.g. counter 3 in cycle 2 gives "3;2".
		eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial + ";" + NSDKMoPub.MoPubMediation.request_cycle_count_interstitial);



		// Set-up, request and load events send the current spot index. All other events send the
		// index minus one plus SPOT_NAME, so an index of 5 is "5" for "loaded" and "4" for
		// "clicked".
		if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") ||
				action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {

			eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_interstitial);

			NSDKUtils.log("e", "pokkt" + " ad_type: " + "interstitial" + " action: " + action + " aTime: " + action_time +
					" eMsg: " + error_message + " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_interstitial + " adTime: " + ad_time);

		} else {
			eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
			eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1));

			NSDKUtils.log("e", "pokkt" + " ad_type: " + "interstitial" + " action: " + action + " aTime: " + action_time +
					" eMsg: " + error_message + " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) + " adTime: " + ad_time);

			// After a close the shared SPOT_NAME is null, so later events send a null spot_name
			// until it is set again.
			if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
				NSDKMoPub.MoPubMediation.SPOT_NAME = null;
			}

		}

		// The funnel call runs on its own thread, so the SDK callback does not wait for it.
		// The thread gets its own copy: the next event clears and refills eventParams.
		final HashMap<String, String> params = new HashMap<String, String>(eventParams);
		new Thread() {
			public void run() {
				NSDKMoPub.logFunnelEvent(params);
			}
		}.start();

		// Reset after every event, so only "closed" logs a non-zero ad time.
		ad_time = 0;

	}
}
