// Stand-in for the AdGyde SDK's PAgent: records its initialisation, flushes and debug switch; not the
// real SDK.
package com.adgyde.android;

import android.app.Application;

public class PAgent {

    public static String appKey;
    public static String channel;
    public static boolean debugEnabled;
    public static int flushes;

    public static void init(Application application, String key, String channelName) {
        if (application == null || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("AdGyde needs an application and an app key");
        }
        appKey = key;
        channel = channelName;
        System.out.println("[AdGyde] init key=" + key + " channel=" + channelName);
    }

    public static void flush() {
        if (appKey != null) {
            flushes++;
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
