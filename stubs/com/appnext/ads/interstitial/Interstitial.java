// Stand-in for the AppNext SDK's Interstitial: holds its settings and plays through the base ad;
// not the real SDK.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {

    private boolean autoPlay;
    private boolean mute;
    private String creativeType;
    private String orientation;
    private boolean backButtonCanClose;

    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
        this.backButtonCanClose = backButtonCanClose;
    }
}
