package in.co.cc.nsdk.utils;

import android.content.Context;

import com.nordedex.mopub.utils.NSDKUtils;

/**
 * Connectivity checks.
 */
public class NetworkUtil {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        return context != null && NSDKUtils.isConnectingToInternet(context);
    }
}
