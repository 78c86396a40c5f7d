/*
 * Thin static pass-throughs: each method returns the matching shared utility's answer unchanged,
 * so cross-promotion code reaches both checks through this one class.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.content.Context;

import com.nordedex.mopub.utils.NSDKUtils;

import in.co.cc.nsdk.utils.GeneralUtil;

/**
 * The connectivity and installed-app checks of cross promotion.
 */
public class CrossPromoUtils {

    public static boolean isConnectingToInternet(Context context) {
        return NSDKUtils.isConnectingToInternet(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return GeneralUtil.isAppInstalled(context, packageName);
    }
}
