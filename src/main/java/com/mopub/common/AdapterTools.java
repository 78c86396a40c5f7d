/*
 * Wraps MoPub.canCollectPersonalInformation() and logs its result at error level before returning
 * it, so adapters can gate personal-data collection on the consent state.
 */
package com.mopub.common;

import android.util.Log;

import java.util.ArrayList;

public class AdapterTools {

    private static String TAG = "AdapterTools";
    private static ArrayList<String> keyList = new ArrayList<>();

    public static boolean canCollectPersonalInformation(){
        Log.e(TAG, "GDPR   applicatin" );
        boolean canCollect = MoPub.canCollectPersonalInformation();
        Log.e(TAG, "GDPR   applicatin canCollect:"+canCollect );
        return  canCollect;
    }

}
