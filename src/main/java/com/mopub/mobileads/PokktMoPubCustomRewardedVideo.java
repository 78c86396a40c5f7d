/*
 * Adapts the Pokkt SDK to MoPub's rewarded video contract. checkAndInitializeSdk validates the
 * server extras, configures the SDK and its player skip time, and creates the inner PokktListener.
 * loadWithSdkInitialized then points the SDK's static video delegate at that listener and caches a
 * rewarded video for the screen name. The listener turns Pokkt callbacks into
 * MoPubRewardedVideoManager calls and maintains isVideoAvailable, which hasVideoAvailable reports.
 * showVideo re-applies consent and the delegate before playing, so callbacks reach this listener
 * even if another adapter set the delegate after loading.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.pokkt.PokktAds;
import com.pokkt.sdk.models.PokktAdViewConfig;

import java.util.Map;

public class PokktMoPubCustomRewardedVideo extends CustomEventRewardedVideo implements LifecycleListener {

    /**
     * Created in checkAndInitializeSdk and returned by getVideoListenerForSdk, which yields null
     * before initialization.
     */
    private PokktListener pokktListener;
    private static final String TAG = "PokktMoPubWrapperVideo";
    private String screenName = "Default";
    /**
     * Tags this adapter in every MoPubRewardedVideoManager call and is what getAdNetworkId
     * returns, so the two always match. Nothing in this class assigns it, so it keeps 12345.
     */
    private String thirdPartyUserid = "12345";
    /**
     * Empty unless POKKT_REWARD_NAME supplies a name; a later initialization without that key
     * keeps the earlier name.
     */
    private String rewardCurrency = "";
    private boolean isDebug = true;
    /**
     * True only from a successful cache until the next close, show failure or cache failure; a
     * skip leaves it set.
     */
    private boolean isVideoAvailable;

    /**
     * The default skip time handed to the SDK's player config. It stays 10, or the last value that
     * parsed, when POKKT_SKIP_TIME cannot be parsed.
     */
    private int skipTime = 10;

    @Nullable
    @Override
    public CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return pokktListener;
    }

    /**
     * Returns this instance, whose lifecycle callbacks below do nothing.
     */
    @Nullable
    @Override
    public LifecycleListener getLifecycleListener() {
        return this;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        if (isDebug) {
            Log.d(TAG, "get AdNetwork Id");
        }
        return thirdPartyUserid;
    }

    @Override
    protected void onInvalidate() {
        if (isDebug) {
            Log.d(TAG, "Rewarded video destroyed");
        }
    }

    /**
     * Configures the Pokkt SDK and creates the listener. It fails the load and returns false
     * without touching Pokkt when POKKT_APP_ID or POKKT_SEC_KEY is missing or blank.
     */
    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

        String appId = "";
        String secretKey = "";

        // Locks on the class so that initializations from different instances cannot interleave
        // their calls to the SDK's global configuration.
        synchronized (PokktMoPubCustomRewardedVideo.class) {
            if (extrasAreValid(serverExtras)) {
                appId = serverExtras.get("POKKT_APP_ID");
                secretKey = serverExtras.get("POKKT_SEC_KEY");
            }

            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
                if (isDebug) {
                    Log.e(TAG, "Invalid details. Abort request");
                }
                // The load is failed through the manager, tagged with this class and network id,
                // before returning false.
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                return false;
            } else {
                appId = appId.trim();
                secretKey = secretKey.trim();
            }

            String userId = "";
            if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
                userId = serverExtras.get("POKKT_THIRD_PARTY_USERID");
            }

            // An absent or empty user id becomes the fixed 12345 and is then trimmed. It is sent
            // to the SDK but not reported to MoPub.
            if (TextUtils.isEmpty(userId)) {
                userId = "12345";
            }
            userId = userId.trim();

            String logLevel = "";
            if (serverExtras.containsKey("POKKT_DEBUG")) {
                logLevel = serverExtras.get("POKKT_DEBUG");
            }
            if (TextUtils.isEmpty(logLevel)) {
                logLevel = "true";
            }

            // As in the interstitial adapter, " TRUE " enables logging, "no" disables it, and an
            // absent or empty value counts as true.
            isDebug = logLevel.trim().equalsIgnoreCase("true");

            if (serverExtras.containsKey("POKKT_REWARD_NAME")) {
                rewardCurrency = serverExtras.get("POKKT_REWARD_NAME");
            }

            // The name is trimmed so that, for example, " coins " is reported as "coins".
            rewardCurrency = rewardCurrency.trim();
            if (isDebug) {
                Log.i(TAG, "checkAndInitializeSdk ");
            }

            String skiptime = "";
            if (serverExtras.containsKey("POKKT_SKIP_TIME")) {
                skiptime = serverExtras.get("POKKT_SKIP_TIME");
            }
            if (TextUtils.isEmpty(skiptime)) {
                skiptime = "10";
            }
            skiptime = skiptime.trim();
            // For example, " 15 " trims and parses to 15. "5s" throws NumberFormatException, which
            // is caught and logged even with debugging off, and skipTime keeps its previous value
            // (10 on the first initialization).
            try {
                skipTime = Integer.parseInt(skiptime);
            } catch (Throwable e) {
                Log.e(TAG, " invalid skip time " + skiptime);
            }

            PokktAds.setPokktConfig(appId, secretKey, launcherActivity);
            PokktAds.setThirdPartyUserId(userId);
            PokktAds.Debugging.shouldDebug(launcherActivity, isDebug);

            // The parsed skip time reaches the SDK only through this player config.
            PokktAdViewConfig config = new PokktAdViewConfig();
            config.setDefaultSkipTime(skipTime);
            PokktAds.setAdPlayerViewConfig(config);

            // Each initialization replaces this instance's listener, and later delegate calls use
            // the newest one.
            pokktListener = new PokktListener();
            return true;
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        if (isDebug) {
            Log.i(TAG, "loadWithSdkInitialized ");
        }
        // An absent key keeps the previous screen name, and an empty value falls back to Default.
        // showVideo reuses this name.
        if (serverExtras.containsKey("POKKT_SCREEN_NAME")) {
            screenName = serverExtras.get("POKKT_SCREEN_NAME");
        }
        if (TextUtils.isEmpty(screenName)) {
            screenName = "Default";
        }
        if (MoPub.getPersonalInformationManager() != null) {
            PokktAds.ConsentInfo consentInfo = new PokktAds.ConsentInfo();
            consentInfo.setGDPRApplicable(MoPub.getPersonalInformationManager().gdprApplies());
            consentInfo.setGDPRConsentAvailable(MoPub.canCollectPersonalInformation());
            PokktAds.setDataAccessConsent(consentInfo);
        }
        // The delegate is pointed at this listener before caching so that the cache result arrives
        // here.
        PokktAds.VideoAd.setDelegate(pokktListener);
        PokktAds.VideoAd.cacheRewarded(screenName);
    }

    @Override
    public boolean hasVideoAvailable() {
        if (isDebug) {
            Log.i(TAG, "Checking video availability ");
        }
        return isVideoAvailable;
    }

    @Override
    public void showVideo() {
        if (isDebug) {
            Log.i(TAG, "showVideo");
        }
        // Consent is pushed again so that changes made after loading apply to this playback.
        if (MoPub.getPersonalInformationManager() != null) {
            PokktAds.ConsentInfo consentInfo = new PokktAds.ConsentInfo();
            consentInfo.setGDPRApplicable(MoPub.getPersonalInformationManager().gdprApplies());
            consentInfo.setGDPRConsentAvailable(MoPub.canCollectPersonalInformation());
            PokktAds.setDataAccessConsent(consentInfo);
        }
        // The static delegate may have been taken by another adapter since loading, so it is
        // pointed back at this listener before showing.
        PokktAds.VideoAd.setDelegate(pokktListener);
        PokktAds.VideoAd.showRewarded(screenName);
    }


    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey("POKKT_APP_ID")
                && serverExtras.containsKey("POKKT_SEC_KEY");
    }

    @Override
    public void onCreate(@NonNull Activity activity) {

    }

    @Override
    public void onStart(@NonNull Activity activity) {

    }

    @Override
    public void onPause(@NonNull Activity activity) {

    }

    @Override
    public void onResume(@NonNull Activity activity) {

    }

    @Override
    public void onRestart(@NonNull Activity activity) {

    }

    @Override
    public void onStop(@NonNull Activity activity) {

    }

    @Override
    public void onDestroy(@NonNull Activity activity) {

    }

    @Override
    public void onBackPressed(@NonNull Activity activity) {

    }

    /**
     * Bridges Pokkt video callbacks to MoPub. As an inner class it updates the adapter's
     * isVideoAvailable and reads its rewardCurrency and network id.
     */
    private class PokktListener implements PokktAds.VideoAd.VideoAdDelegate, CustomEventRewardedVideoListener {
        @Override
        public void videoAdCachingCompleted(String screenName, boolean isRewarded, double value) {
            if (isDebug) {
                Log.i(TAG, "rewarded video cached");
            }
            isVideoAvailable = true;
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid);
        }

        @Override
        public void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
            if (isDebug) {
                Log.i(TAG, " video caching failed " + errorMessage);
            }
            isVideoAvailable = false;
            // A cache failure becomes a no-fill load failure for MoPub.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.NO_FILL);
        }

        @Override
        public void videoAdDisplayed(String screenName, boolean isRewarded) {
            if (isDebug) {
                Log.i(TAG, " video displayed");
            }
            MoPubRewardedVideoManager.onRewardedVideoStarted(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid);
        }

        @Override
        public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
            if (isDebug) {
                Log.i(TAG, " video failed to show " + errorMessage);
            }
            isVideoAvailable = false;
            // Availability is cleared so hasVideoAvailable stops reporting a video that failed to
            // play.
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }

        @Override
        public void videoAdClosed(String screenName, boolean isRewarded) {
            if (isDebug) {
                Log.i(TAG, " video closed");
            }
            isVideoAvailable = false;
            MoPubRewardedVideoManager.onRewardedVideoClosed(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid);
        }

        /**
         * Skipping and completion only log; the reward is granted solely from videoAdGratified.
         */
        @Override
        public void videoAdSkipped(String screenName, boolean isRewarded) {
            if (isDebug) {
                Log.i(TAG, " video skipped");
            }
        }

        @Override
        public void videoAdCompleted(String screenName, boolean isRewarded) {
            if (isDebug) {
                Log.i(TAG, " video completed");
            }
        }

        @Override
        public void videoAdGratified(String screenName, boolean isRewarded, double rewardValue) {
            if (isDebug) {
                Log.i(TAG, " video gratified");
            }
            // The reward amount is truncated to an int, so a rewardValue of 2.9 pays 2. The
            // currency is the trimmed POKKT_REWARD_NAME, or empty if none was set.
            MoPubRewardedVideoManager.onRewardedVideoCompleted(PokktMoPubCustomRewardedVideo.class, thirdPartyUserid, MoPubReward.success(rewardCurrency, (int) rewardValue));
        }
    }
}
