// Stand-in for the Crashlytics crash reporter: records that it was started and the exceptions it is
// sent; not the real SDK.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {

    public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private static boolean sStarted;

    public static synchronized void start(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Crashlytics needs a context");
        }
        if (!sStarted) {
            sStarted = true;
            System.out.println("[Crashlytics] started for " + context.getPackageName());
        }
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static void logException(Throwable throwable) {
        if (!sStarted) {
            System.out.println("[Crashlytics] exception dropped (not started): " + throwable);
            return;
        }
        if (throwable != null) {
            exceptions.add(throwable);
            System.out.println("[Crashlytics] exception " + throwable);
        }
    }

    /** Forgets that it was started and what it was sent (for tests). */
    public static synchronized void reset() {
        sStarted = false;
        exceptions.clear();
    }
}
