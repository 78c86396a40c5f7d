/*
 * Stand-in for the MoPub SDK's MoPubView (banner); not the real SDK. Nothing in the app loads
 * banners: this only drives a banner custom event the way MoPub does. loadAd() looks the ad unit
 * up in AdUnitSettings: a missing or unknown unit, or one with no custom event, fails; otherwise
 * the named CustomEventBanner is created by name and loadBanner is called; the banner view it
 * reports is shown in this view and relayed to the BannerAdListener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private CustomEventBanner customEvent;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        invalidate(customEvent);
        AdUnitSettings.Setting setting = AdUnitSettings.get(adUnitId);
        final CustomEventBanner event = setting == null || setting.customEventClassName == null
                ? null : AdUnitSettings.create(setting, CustomEventBanner.class);
        if (event == null) {
            if (listener != null) listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            return;
        }
        customEvent = event;
        event.loadBanner(getContext(), new CustomEventBanner.CustomEventBannerListener() {
            @Override
            public void onBannerLoaded(View bannerView) {
                if (customEvent != event) return;
                removeAllViews();
                if (bannerView != null) addView(bannerView);
                if (listener != null) listener.onBannerLoaded(MoPubView.this);
            }

            @Override
            public void onBannerFailed(MoPubErrorCode errorCode) {
                if (customEvent != event) return;
                invalidate(event);
                if (listener != null) listener.onBannerFailed(MoPubView.this, errorCode);
            }
        }, new HashMap<String, Object>(), new HashMap<>(setting.serverExtras));
    }

    public void destroy() {
        invalidate(customEvent);
        removeAllViews();
        listener = null;
    }

    private void invalidate(CustomEventBanner event) {
        if (event != null && event == customEvent) {
            customEvent = null;
            event.onInvalidate();
        }
    }
}
