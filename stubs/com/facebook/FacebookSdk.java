// Stand-in for the Facebook SDK's FacebookSdk: records its initialisation (with the app id read from
// the manifest meta-data) and settings; not the real SDK.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {

    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static boolean sInitialized;
    private static String sApplicationId;
    private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<LoggingBehavior>();

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Facebook needs a context");
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(APPLICATION_ID_PROPERTY) != null) {
                sApplicationId = String.valueOf(ai.metaData.get(APPLICATION_ID_PROPERTY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            sApplicationId = null;
        }
        sInitialized = true;
        System.out.println("[Facebook] sdk initialised, app id " + sApplicationId);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * The flag is ignored here, unlike FacebookSdk, which switches its debug logging with it.
     */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        sLoggingBehaviors.add(behavior);
    }
}
