/*
 * Wraps the Facebook SDK. init stores the application, marks Facebook as enabled in NAZARASDK,
 * initializes the SDK, creates an app-events logger and records an app activation. logEvent turns
 * a string map into a Bundle and sends it through the shared logger, creating the logger from the
 * stored application when none exists yet. Both methods catch and print their exceptions instead
 * of throwing.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class FB_NSDK {

    /**
     * The logger and application are static, so every instance returned by getInstance shares the
     * state that init sets.
     */
    private static FB_NSDK sFbInstance =null;
    private static AppEventsLogger logger = null;
    private static Application mApplication = null;

    public static FB_NSDK getInstance() {
        if (sFbInstance == null) {
            sFbInstance = new FB_NSDK();
        }
        return sFbInstance;
    }

    public static void init(Application aApplication, boolean aValue) {
        try {
            mApplication = aApplication;
            NAZARASDK.FBSDK.setFBEnable(aValue);
            FacebookSdk.sdkInitialize(aApplication.getApplicationContext());
            logger = AppEventsLogger.newLogger(aApplication);
            AppEventsLogger.activateApp(aApplication);
            // The activation event is logged once per init call.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        } catch (Exception ex) {
            Log.e("FB_NSDK", "Exception in facebook");
            ex.printStackTrace();
        }
    }

    /**
     * Spaces in keys become underscores, so "level up" is sent as "level_up". A null payload sends
     * the event with an empty bundle.
     */
    public void logEvent(String aEventName, HashMap<String, String> aPayload) {
        try {
            Bundle eventBundle = new Bundle();

            if (aPayload != null) {
                for (Map.Entry<String, String> entry : aPayload.entrySet()) {
                    String key = entry.getKey().replaceAll(" ", "_");
                    eventBundle.putString(key, entry.getValue());
                }
            }

            if (logger != null) {
                Log.e("FB_NSDK", "Logging event via Facebook.....logger not null");
                logger.logEvent(aEventName, eventBundle);
            } else {
                Log.e("FB_NSDK", "Logging event via Facebook.....logger is null");
                // Creates the logger on demand from the application stored by init and keeps it
                // for later calls.
                logger = AppEventsLogger.newLogger(mApplication);
                logger.logEvent(aEventName, eventBundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
