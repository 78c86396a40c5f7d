/*
 * Gives network-connectivity checks, the device's secure Android ID, and logging that GeneralUtil
 * uses. Every message goes under one tag, and a static switch can turn all of it off.
 */
package com.nordedex.mopub.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

public class NSDKUtils {
    private static String TAG = "MOPUB_NSDK";
    /**
     * Starts true and is changed only by showLog(boolean).
     */
    private static boolean showLog = true;

    /**
     * Helper method to get NetworkInfo
     *
     * @param context Instance of the Activity.
     * @return NetworkInfo instance
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so callers must check for
        // null as isConnectingToInternet does.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Helper method to determine if Internet connection is available.
     *
     * @param context Instance of the Activity.
     * @return true if device is connected to Internet.
     */
    public static boolean isConnectingToInternet(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public static String getUserID(Activity activity) {
        // If the settings lookup throws, the initial empty string is returned.
        String userId = "";

        try {
            userId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return userId;
    }

    public static void log(String logType, String msgToPrint) {
        if (showLog) {
            // "d", "v" and "e" choose debug, verbose and error. Any other type string logs at
            // debug.
            switch (logType) {
                case "d":
                    Log.d(TAG, msgToPrint);
                    break;

                case "v":
                    Log.v(TAG, msgToPrint);
                    break;

                case "e":
                    Log.e(TAG, msgToPrint);
                    break;

                default:
                    Log.d(TAG, msgToPrint);
                    break;
            }

        }

    }

    public static boolean showLog(boolean toShow) {

        // Sets the switch and returns the new state.
        if (toShow) {
            showLog = true;
        } else {
            showLog = false;
        }

        return showLog;
    }
}
