/*
 * Base class that each analytics provider extends, so NordedexAnalytics can drive every provider
 * through the same calls: init with key and the two event switches, pause and resume, session
 * start and end, and three logEvent forms. isNsdkEvent gives providers one shared rule for
 * splitting SDK events from game events.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * What NordedexAnalytics calls on each analytics provider.
 */
public abstract class AnalyticsCommon {

    public abstract void init(Context c, String id, boolean enable, boolean nsdk_events, boolean game_events);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStartSession(Activity a, String key, String message);

    public abstract void onEndSession(Activity a, String message);

    public abstract void logEvent(String eventId);

    public abstract void logEvent(Map<String, String> paramMap, String... eventId);

    public abstract void enableLog(boolean enable);

    public abstract void logEvent(String tablename, Map<String, String> event);

    /**
     * Whether a table/event name is one of the SDK's own (governed by the nsdk_events switch);
     * all others are game events (game_events switch).
     */
    protected static boolean isNsdkEvent(String name) {
        // Matching is by substring, so "exit_ads_popup" also counts as an SDK event; a null name
        // throws NullPointerException.
        return name.contains("nordedex_ads_funnel") || name.contains("mopub_ads_funnel") || name.contains("exit_ads")
                || name.contains("nz_crosspromo") || name.contains("nordedex_google_subscription") || name.contains("fyber_offerwall")
                || name.contains("dfp_ads") || name.contains("dfp_html") || name.contains("dfp_video") || name.contains("sdk_install_referrer")
                || name.contains("user_profile_data") || name.contains("install_referrer") || name.contains("InitApiObserver")
                || name.contains("score_post");
    }
}
