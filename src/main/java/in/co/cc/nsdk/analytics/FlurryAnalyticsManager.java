/*
 * Wraps FlurryAgent as an AnalyticsCommon provider, kept as a lazily created singleton. init
 * starts the agent with the given id and stores the enable flag and the two event-category
 * switches. The session methods start or end a Flurry session only when its active state calls for
 * it. Table events are sorted by name into SDK-internal or game categories, and each category's
 * switch decides whether it is sent.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryAnalyticsManager extends AnalyticsCommon {

    private static FlurryAnalyticsManager sInstance = null;
    private static Context mContext = null;
    /**
     * Gates only getSessionID; the logging methods send regardless of it.
     */
    private boolean enable = false;
    public boolean nsdk_events = true;
    public boolean game_events = true;

    public static FlurryAnalyticsManager getInstance() {
        if (null == sInstance) {
            sInstance = new FlurryAnalyticsManager();
        }
        return sInstance;
    }

    private FlurryAnalyticsManager() {

    }

    @Override
    public void init(Context c, String id, boolean enable, boolean nsdk_events, boolean game_events) {
        try {
            this.enable = enable;
            mContext = c;
            FlurryAgent.init(c, id);
            // Writes the switches on the singleton, which is this same object when the instance
            // came from getInstance.
            FlurryAnalyticsManager.getInstance().nsdk_events = nsdk_events;
            FlurryAnalyticsManager.getInstance().game_events = game_events;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setVersionName(String versionName) {
        FlurryAgent.setVersionName(versionName);
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStartSession(Activity a, String key, String message) {
        try {
            // Checking isSessionActive first stops repeated calls from starting a second session;
            // NordedexAnalytics passes the provider's own id as key.
            if (!FlurryAgent.isSessionActive()) {
                FlurryAgent.onStartSession(a, key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity a, String message) {
        try {
            // Ends only an active session, so a stop with no matching start does nothing.
            if (FlurryAgent.isSessionActive()) {
                FlurryAgent.onEndSession(a);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventId) {
        try {
            FlurryAgent.onEvent(eventId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(Map<String, String> paramMap, String... eventId) {
        try {
            if (eventId != null && eventId.length > 0) {
                FlurryAgent.onEvent(eventId[0], paramMap);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableLog(boolean enable) {
        FlurryAnalyticsManager.enableLogBeforeInit(enable);
    }

    public static void enableLogBeforeInit(boolean enable) {
        try {
            FlurryAgent.setLogEnabled(enable);
            FlurryAgent.setLogEvents(enable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String tablename, Map<String, String> event) {
        try {
            // SDK-internal tables follow nsdk_events, all others follow game_events
            if (tablename.contains("nordedex_ads_funnel") || tablename.contains("mopub_ads_funnel") || tablename.contains("exit_ads")
                    || tablename.contains("nz_crosspromo") || tablename.contains("nordedex_google_subscription") || tablename.contains("fyber_offerwall")
                    || tablename.contains("dfp_ads") || tablename.contains("dfp_html") || tablename.contains("dfp_video") || tablename.contains("sdk_install_referrer")
                    || tablename.contains("user_profile_data") || tablename.contains("install_referrer") || tablename.contains("InitApiObserver") ||
                    tablename.contains("score_post")) {
                if (FlurryAnalyticsManager.getInstance().nsdk_events) {
                    FlurryAgent.logEvent(tablename, event);
                }
            } else if (FlurryAnalyticsManager.getInstance().game_events)
                FlurryAgent.logEvent(tablename, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when init ran with enable false or never ran.
     */
    public String getSessionID() {
        if (enable) {
            return FlurryAgent.getSessionId();
        }
        return null;
    }
}
