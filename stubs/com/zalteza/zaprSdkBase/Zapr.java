// Stand-in for the Zapr SDK's Zapr entry point: records whether the SDK is started and holds the
// stand-in's play switches; not the real SDK.
package com.zalteza.zaprSdkBase;

import android.content.Context;

public class Zapr {

    static boolean started;

    /** How the stand-in plays a shown ad: tests may set these. */
    public static class StandIn {
        public static boolean click = false;
        public static boolean skip = false;

        public static void reset() {
            click = false;
            skip = false;
        }
    }

    public static void setRequestForPermissionsEnabled(boolean enabled) {
    }

    public static void start(Context context) {
        started = true;
    }

    public static void killSdk(Context context) {
        started = false;
    }

    public static boolean isStarted() {
        return started;
    }
}
