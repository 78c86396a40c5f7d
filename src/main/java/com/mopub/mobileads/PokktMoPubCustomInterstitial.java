/*
 * Adapts the Pokkt SDK to MoPub's custom interstitial contract. loadInterstitial reads the server
 * extras, configures the SDK and starts caching a non-rewarded video. Pokkt then calls back on
 * this object through both delegate interfaces. If the video cache fails, the code falls back to
 * caching a non-rewarded interstitial, and whichever cache succeeds records its kind in
 * cachedAdType and reports loaded to MoPub. showInterstitial plays the recorded kind, and display,
 * close and failure callbacks go to the listener saved during loading, so loadInterstitial must
 * run before any callback.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.MoPub;
import com.pokkt.PokktAds;

import java.util.Map;

public class PokktMoPubCustomInterstitial extends CustomEventInterstitial implements PokktAds.Interstitial.InterstitialDelegate, PokktAds.VideoAd.VideoAdDelegate {
    private final String TAG = "PokktMoPubWrapperInter";
    /**
     * Saved by loadInterstitial and used by every callback that reports to MoPub; it stays null
     * until a load gets past the context and extras checks.
     */
    private CustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * Kept across loads: when a load's extras lack POKKT_SCREEN_NAME the previous value is reused,
     * and an empty value falls back to Default. The same name is used for caching, fallback
     * caching and showing.
     */
    private String screenName = "Default";
    /**
     * Starts true, so logging is on until loadInterstitial reads POKKT_DEBUG; each load then
     * overwrites it.
     */
    private boolean isDebug = true;
    // 0 = nothing cached, 1 = video ad cached, 2 = interstitial cached
    private int cachedAdType = 0;

    /**
     * A missing or blank POKKT_APP_ID or POKKT_SEC_KEY fails the request here (configuration
     * error). A blank user id, debug flag or screen name falls back to a fixed default.
     */
    @Override
    protected void loadInterstitial(final Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // Without a context the SDK cannot be configured, so the load fails at once with an
        // invalid-state error and no listener is stored.
        if (context == null) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        String appId = "";
        String secretKey = "";

        if (extrasAreValid(serverExtras)) {
            appId = serverExtras.get("POKKT_APP_ID");
            secretKey = serverExtras.get("POKKT_SEC_KEY");
        }

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
            if (isDebug) {
                Log.e(TAG, "Invalid details. Abort request");
            }
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        } else {
            appId = appId.trim();
            secretKey = secretKey.trim();
        }

        String userId = "";
        if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
            userId = serverExtras.get("POKKT_THIRD_PARTY_USERID");
        }

        // An absent or empty user id becomes the fixed 12345; the result is trimmed either way.
        if (TextUtils.isEmpty(userId)) {
            userId = "12345";
        }
        userId = userId.trim();

        String logLevel = "";
        if (serverExtras.containsKey("POKKT_DEBUG")) {
            logLevel = serverExtras.get("POKKT_DEBUG");
        }
        // Only the text true, in any letter case and with surrounding spaces ignored, turns
        // debugging on. For example, " TRUE " gives true, "no" gives false, and an absent or empty
        // value counts as true.
        if (TextUtils.isEmpty(logLevel)) {
            logLevel = "true";
        }

        isDebug = logLevel.trim().equalsIgnoreCase("true");

        if (serverExtras.containsKey("POKKT_SCREEN_NAME")) {
            screenName = serverExtras.get("POKKT_SCREEN_NAME");
        }
        if (TextUtils.isEmpty(screenName)) {
            screenName = "Default";
        }
        if (isDebug) {
            Log.i(TAG, "loadInterstitial ");
        }
        this.customEventInterstitialListener = customEventInterstitialListener;

        // The context must be an Activity, because any other Context makes this cast throw
        // ClassCastException. These static SDK calls replace whatever configuration and delegates
        // the previous load of any adapter set.
        PokktAds.setPokktConfig(appId, secretKey, (Activity) context);
        PokktAds.setThirdPartyUserId(userId);
        PokktAds.Debugging.shouldDebug(context, isDebug);
        // Both delegates are set because caching can finish on either path: video first, then
        // interstitial as the fallback.
        PokktAds.Interstitial.setDelegate(this);
        PokktAds.VideoAd.setDelegate(this);
        // Consent is passed only when MoPub's personal information manager exists. GDPR
        // applicability and permission to collect personal information go across as two separate
        // flags.
        if (MoPub.getPersonalInformationManager() != null) {
            PokktAds.ConsentInfo consentInfo = new PokktAds.ConsentInfo();
            consentInfo.setGDPRApplicable(MoPub.getPersonalInformationManager().gdprApplies());
            consentInfo.setGDPRConsentAvailable(MoPub.canCollectPersonalInformation());
            PokktAds.setDataAccessConsent(consentInfo);
        }
        // Only the video is cached here; interstitial caching starts only from
        // videoAdCachingFailed.
        PokktAds.VideoAd.cacheNonRewarded(screenName);
    }


    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey("POKKT_APP_ID")
                && serverExtras.containsKey("POKKT_SEC_KEY");
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected void showInterstitial() {
        if (isDebug) {
            Log.i(TAG, "showInterstitial ");
        }
        // Consent is pushed again so that a change made after loading reaches the SDK before the
        // ad plays.
        if (MoPub.getPersonalInformationManager() != null) {
            PokktAds.ConsentInfo consentInfo = new PokktAds.ConsentInfo();
            consentInfo.setGDPRApplicable(MoPub.getPersonalInformationManager().gdprApplies());
            consentInfo.setGDPRConsentAvailable(MoPub.canCollectPersonalInformation());
            PokktAds.setDataAccessConsent(consentInfo);
        }
        // The video delegate is static and PokktMoPubCustomRewardedVideo also sets it, so it is
        // pointed back at this object to receive this ad's playback callbacks.
        PokktAds.VideoAd.setDelegate(this);

        // Any value other than 1 takes the interstitial path, including 0 when nothing is cached.
        if (cachedAdType == 1) {
            PokktAds.VideoAd.showNonRewarded(screenName);
        } else {
            PokktAds.Interstitial.showNonRewarded(screenName);
        }
    }

    @Override
    public void interstitialCachingCompleted(String screenName, boolean isRewardAd, double rewardValue) {
        if (isDebug) {
            Log.i(TAG, "interstitial cached ");
        }
        // onInterstitialLoaded fires for either ad type, and cachedAdType tells showInterstitial
        // which one to play.
        cachedAdType = 2;
        customEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void interstitialCachingFailed(String screenName, boolean isRewardAd, String errorMessage) {
        if (isDebug) {
            Log.i(TAG, "Interstitial caching failed " + errorMessage);
        }
        // This is reached only after the video cache has already failed, so the load attempt ends
        // here and MoPub gets a no-fill.
        cachedAdType = 0;
        customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);

    }

    @Override
    public void interstitialDisplayed(String screenName, boolean isRewardAd) {
        if (isDebug) {
            Log.i(TAG, "Interstitial displayed");
        }
        customEventInterstitialListener.onInterstitialShown();

    }

    @Override
    public void interstitialFailedToShow(String screenName, boolean isRewardAd, String errorMessage) {
        if (isDebug) {
            Log.i(TAG, "Interstitial failed to show " + errorMessage);
        }
        cachedAdType = 0;
        // A failed show is reported as a playback error for both ad kinds, and no dismissal
        // follows.
        customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void interstitialClosed(String screenName, boolean isRewardAd) {
        if (isDebug) {
            Log.i(TAG, "Interstitial closed");
        }
        // Closing is the only path that reports dismissal to MoPub. Skipped only clears the state;
        // a failed show is reported as a failure.
        cachedAdType = 0;
        customEventInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void interstitialSkipped(String screenName, boolean isRewardAd) {
        if (isDebug) {
            Log.i(TAG, "Interstitial skipped");
        }
        // Skipping clears the cached kind without telling MoPub.
        cachedAdType = 0;
    }

    @Override
    public void interstitialCompleted(String screenName, boolean isRewardAd) {
        if (isDebug) {
            Log.i(TAG, "Interstitial completed");
        }
    }

    @Override
    public void interstitialGratified(String screenName, boolean isRewardAd, double rewardValue) {

    }

    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewardAd, double rewardValue) {
        if (isDebug) {
            Log.i(TAG, "Video caching completed");
        }
        // Marks the video as the ad to play, so showInterstitial calls VideoAd.showNonRewarded.
        cachedAdType = 1;
        customEventInterstitialListener.onInterstitialLoaded();
    }

    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewardAd, String errorMessage) {
        if (isDebug) {
            Log.i(TAG, "Video caching failed " + errorMessage);
        }
        // A video cache failure is not reported. The code falls back to caching an interstitial
        // for the screen name from the callback, and MoPub learns the outcome from
        // interstitialCachingCompleted or interstitialCachingFailed.
        PokktAds.Interstitial.cacheNonRewarded(screenName);
    }

    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        if (isDebug) {
            Log.i(TAG, "Video displayed");
        }
        customEventInterstitialListener.onInterstitialShown();
    }

    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
        if (isDebug) {
            Log.i(TAG, "Video failed to show " + errorMessage);
        }
        cachedAdType = 0;
        customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {
        if (isDebug) {
            Log.i(TAG, "Video closed");
        }
        cachedAdType = 0;
        customEventInterstitialListener.onInterstitialDismissed();
    }

    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {
        if (isDebug) {
            Log.i(TAG, "Video skipped");
        }
        // As with interstitials, skipping only resets the cached kind; dismissal is reported from
        // videoAdClosed.
        cachedAdType = 0;
    }

    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {
        if (isDebug) {
            Log.i(TAG, "Video completed");
        }
    }

    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, double rewardValue) {

    }
}
