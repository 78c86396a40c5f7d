// Stand-in for the Zapr SDK's Log: prints at or below the level it is set to; not the real SDK.
package com.zalteza.zapr.basesdk;

public class Log {

    public enum LOG_LEVEL { none, error, debug, verbose }

    private static LOG_LEVEL level = LOG_LEVEL.none;

    public static void setLogLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static void printStackTrace(Throwable t) {
        if (level != LOG_LEVEL.none) {
            android.util.Log.e("Zapr", "error", t);
        }
    }
}
