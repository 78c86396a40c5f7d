/*
 * Wraps the two Crashlytics calls in a single instance created on first use. Each call catches any
 * Throwable and logs it, so a reporter failure does not reach the caller.
 */
package in.co.cc.nsdk.fabric;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

import in.co.cc.nsdk.utils.NLog;

/**
 * Starts the crash reporter and hands it caught exceptions. NAZARASDK.Crashlytics decides whether
 * it is started at all.
 */
public class CrashlyticsManager {

    private static CrashlyticsManager sInstance = null;

    public static CrashlyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrashlyticsManager();
        }
        return sInstance;
    }

    private CrashlyticsManager() {
    }

    public void initCrashlytics(Activity activity) {
        try {
            // The reporter is given the application context, not the activity.
            Crashlytics.start(activity.getApplicationContext());
        } catch (Throwable e) {
            NLog.e("Crashlytics init failed: " + e);
        }
    }

    public void logException(Throwable throwable) {
        try {
            Crashlytics.logException(throwable);
        } catch (Throwable e) {
            NLog.e("Crashlytics logException failed: " + e);
        }
    }
}
