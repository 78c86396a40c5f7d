/*
 * Wraps a Pokkt banner as a MoPub custom banner. loadBanner reads the app ID, the security key and
 * optional user ID, debug and screen-name values from the server extras. It configures the Pokkt
 * SDK, registers this object as the banner delegate and loads into a new PokktBannerView sized
 * from MoPub's local extras. The SDK answers through bannerLoaded or bannerLoadFailed, which
 * forward to the listener stored during loadBanner, and onInvalidate destroys the view.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.pokkt.PokktAds;
import com.pokkt.sdk.banners.PokktBannerView;

import java.util.Map;

/**
 * Banner call back class
 */

public class PokktMoPubCustomBanner extends CustomEventBanner implements PokktAds.Banner.BannerAdDelegate {

    private final String TAG = "PokktMoPubWrapperBanner";

    private CustomEventBannerListener customEventBannerListener;
    private PokktBannerView pokktBannerView;
    /**
     * True until loadBanner reads POKKT_DEBUG, so the log calls made before then run.
     */
    private boolean isDebug = true;
    /**
     * Limits onBannerLoaded to one call per loadBanner; it is reset before each load.
     */
    private boolean callbackSent = false;



    // This method is called when ever you ask Custom Loader to Load Banner
    @Override
    protected void loadBanner(final Context context, CustomEventBannerListener listener, final Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // Both the app ID and the key must be non-empty. Otherwise the request fails with
        // ADAPTER_CONFIGURATION_ERROR.
        String pokktAppID = "";
        String pokktSecurityKey = "";

        if (extrasAreValid(serverExtras)) {
            pokktAppID = serverExtras.get("POKKT_APP_ID");
            pokktSecurityKey = serverExtras.get("POKKT_SEC_KEY");
        }

        // TextUtils.isEmpty also covers keys that are present but map to null.
        if (!TextUtils.isEmpty(pokktAppID) && !TextUtils.isEmpty(pokktSecurityKey)) {

            pokktAppID = pokktAppID.trim();
            pokktSecurityKey = pokktSecurityKey.trim();

            String thirdPartyUserID = "";

            if (serverExtras.containsKey("POKKT_THIRD_PARTY_USERID")) {
                thirdPartyUserID = serverExtras.get("POKKT_THIRD_PARTY_USERID");
            }

            // A missing or empty user ID falls back to a fixed default.
            if (TextUtils.isEmpty(thirdPartyUserID))
                thirdPartyUserID = "12345";

            thirdPartyUserID = thirdPartyUserID.trim();

            String isAdInDebugMode = "";
            if (serverExtras.containsKey("POKKT_DEBUG")) {
                isAdInDebugMode = serverExtras.get("POKKT_DEBUG");
            }

            if (TextUtils.isEmpty(isAdInDebugMode))
                isAdInDebugMode = "true";

            // A missing or empty value means debug on; any other value turns it on only if it
            // reads "true" ignoring case and surrounding spaces, so " FALSE " gives false.
            isDebug = isAdInDebugMode.trim().equalsIgnoreCase("true");

            String screenName = "";
            if (serverExtras.containsKey("POKKT_SCREEN_NAME")) {
                screenName = serverExtras.get("POKKT_SCREEN_NAME");
            }

            if (TextUtils.isEmpty(screenName))
                screenName = "Default";

            if (isDebug)
                Log.i(TAG, "loadBanner ");

            customEventBannerListener = listener;

            // The cast requires the context to be an Activity.
            PokktAds.setPokktConfig(pokktAppID, pokktSecurityKey, (Activity) context);
            PokktAds.setThirdPartyUserId(thirdPartyUserID);
            PokktAds.Debugging.shouldDebug(context, isDebug);
            PokktAds.Banner.setDelegate(this);

            int width = 300;
            try {
                if (localExtras.containsKey("com_mopub_ad_width")) {
                    // A value that is not an Integer throws on the cast or unbox, is caught, and
                    // leaves the default 300; the height below works the same way with 50.
                    width = (int) localExtras.get("com_mopub_ad_width");
                }
            } catch (Throwable e) {
                if (isDebug)
                    Log.e(TAG, "failed to parse width ");
            }

            int height = 50;
            try {
                if (localExtras.containsKey("com_mopub_ad_height")) {
                    height = (int) localExtras.get("com_mopub_ad_height");
                }
            } catch (Throwable e) {
                if (isDebug)
                    Log.e(TAG, "failed to parse height ");
            }

            // Create an instance of Banner View and request Ad
            pokktBannerView = new PokktBannerView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            pokktBannerView.setLayoutParams(layoutParams);

            callbackSent = false;

            // Consent is passed on only when MoPub's personal information manager exists.
            if (MoPub.getPersonalInformationManager() != null) {
                PokktAds.ConsentInfo consentInfo = new PokktAds.ConsentInfo();
                consentInfo.setGDPRApplicable(MoPub.getPersonalInformationManager().gdprApplies());
                consentInfo.setGDPRConsentAvailable(MoPub.canCollectPersonalInformation());

                PokktAds.setDataAccessConsent(consentInfo);
            }

            PokktAds.Banner.loadBanner(screenName, pokktBannerView);
        } else {
            Log.e(TAG, "Invalid details. Abort request");
            listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey("POKKT_APP_ID") && serverExtras.containsKey("POKKT_SEC_KEY");
    }

    @Override
    protected void onInvalidate() {
        // The custom event banner is no longer active: destroy the created banner
        // view and drop the reference to it.
        if (isDebug)
            Log.i(TAG, " Destroy banner ad");

        if (pokktBannerView != null) {
            // The null check and reset let onInvalidate run more than once without harm.
            PokktAds.Banner.destroy(pokktBannerView);
            pokktBannerView = null;
        }
    }

    @Override
    public void bannerLoaded(String screenName) {

        if (isDebug)
            Log.i(TAG, "bannerLoaded ");

        if (!callbackSent) {
            customEventBannerListener.onBannerLoaded(pokktBannerView);
            callbackSent = true;
        }
    }

    @Override
    public void bannerLoadFailed(String screenName, String errorMessage) {

        if (isDebug)
            Log.i(TAG, "bannerLoadFailed " + errorMessage);

        // Every failure maps to NO_FILL, and unlike bannerLoaded it is not guarded by
        // callbackSent.
        customEventBannerListener.onBannerFailed(MoPubErrorCode.NO_FILL);
    }
}
