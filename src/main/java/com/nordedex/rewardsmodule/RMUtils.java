package com.nordedex.rewardsmodule;

import android.util.Log;

/**
 * Settings of the rewards module: which server (live or sandbox) it talks to, and logging.
 */
public class RMUtils {

    private static final String TAG = "RewardsModule";

    /** The live and sandbox servers; setServerUrls points them elsewhere (e.g. a local server). */
    private static String liveBaseUrl = "https://rewards.example.invalid/live/";
    private static String debugBaseUrl = "https://rewards.example.invalid/sandbox/";
    private static boolean isLive = false;
    private static boolean showLog = false;

    public static void setBaseUrlToLive(boolean live) {
        isLive = live;
    }

    public static void showLog(boolean show) {
        showLog = show;
    }

    /** Sets both base URLs; each should end with "/". */
    public static void setServerUrls(String live, String debug) {
        liveBaseUrl = live;
        debugBaseUrl = debug;
    }

    static String getBaseUrl() {
        return isLive ? liveBaseUrl : debugBaseUrl;
    }

    static void log(String msg) {
        if (showLog) {
            Log.e(TAG, msg);
        }
    }
}
