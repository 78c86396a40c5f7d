// Stand-in for the AdGyde SDK's PAgent: records its initialisation and debug switch; not the
// real SDK.
package com.adgyde.android;

import android.app.Application;

public class PAgent {

    public static String appKey;
    public static String channel;
    public static boolean debugEnabled;

    public static void init(Application application, String key, String channelName) {
        if (application == null || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("AdGyde needs an application and an app key");
        }
        appKey = key;
        channel = channelName;
        System.out.println("[AdGyde] init key=" + key + " channel=" + channelName);
    }

    public static void flush() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
