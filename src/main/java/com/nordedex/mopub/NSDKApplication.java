/*
 * On process start, enables MultiDex, then reads ad ids from string resources found by name into
 * static fields that the ad managers read, and finally initialises NSDKMoPub.
 */
package com.nordedex.mopub;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.nordedex.mopub.utils.GeneralUtil;

/**
 * NSDKApplication should be used for the initilise the callbacl in which onCreate is called after application is launch.
 *
 */

public class NSDKApplication extends Application {

    /**
     * Static so the managers can read them without a context. The managers read them when a load
     * starts, so a later change is picked up at the next load.
     */
    public static String flurryAppKey = null;
    public static String interstitialId = null;
    public static String rewardedVideoId = null;
    public static String rewardedSecondaryVideoId = null;

    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        flurryAppKey = this.getResources().getString(GeneralUtil.getResId(mContext, "flurry_app_key", "string"));
        interstitialId = this.getResources().getString(GeneralUtil.getResId(mContext, "interstitial_ad_unit_id", "string"));
        rewardedVideoId = this.getResources().getString(GeneralUtil.getResId(mContext, "rewarded_video_ad_unit_id", "string"));
        // Called after the ids are stored, so anything it starts can read them.
        NSDKMoPub.init(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are installed before
        // onCreate needs classes from them.
        MultiDex.install(this);
    }
}
