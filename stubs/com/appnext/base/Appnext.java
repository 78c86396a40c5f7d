// Stand-in for the AppNext SDK's Appnext entry point: records that it was initialised and holds the
// stand-in's play switches; not the real SDK.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    static boolean initialized;

    /** How the stand-in plays a shown ad: tests may set these. */
    public static class StandIn {
        public static boolean click = false;
        public static boolean skip = false;

        public static void reset() {
            click = false;
            skip = false;
        }
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("AppNext needs a context");
        }
        initialized = true;
    }
}
