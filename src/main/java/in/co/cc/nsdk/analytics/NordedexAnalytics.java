/*
 * Fans analytics calls out to a configured list of providers. init matches each AnalyticsType name
 * (FLURRY, TREASUREDATA or FIREBASE, in any case) to that manager's singleton, then calls init on
 * each one it found. Entries with other names keep their reference, and dispatch loops skip every
 * null one. Each dispatch method first calls isInitialized, which fails while the list is null or
 * empty, including after disableAllAnalytics. The lookup helpers return a provider's key or TD
 * names by case-insensitive name match.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NordedexAnalytics {

    /**
     * Singleton instance of this class.
     */
    private static NordedexAnalytics sInstance = null;
    /**
     * It is reference of Context object.
     */
    private Context mContext = null;
    /**
     * It is an array which contains the list of all analytics provider which are pass in the init() call
     * of this class.
     */
    private ArrayList<AnalyticsType> mAnalyticsProviders = null;
    HashMap<String, Object> hashMapTD = null;
    private NordedexAnalytics() {

    }

    /**
     * This method is used to get the reference object of this class.
     * @return Reference object of this class.
     */
    public static NordedexAnalytics getInstance() {
        if (null == sInstance) {
            sInstance = new NordedexAnalytics();
        }
        return sInstance;
    }

    /**
     * @param c Context object
     * @param ans List of analytics who want to initialize.
     */
    public void init(Context c, ArrayList<AnalyticsType> ans) {
        // The list is stored even when null or empty, so isInitialized then reports false and
        // dispatch stays off.
        mAnalyticsProviders = ans;
        mContext = c;
        if (ans != null && ans.size() >= 1) {
            //now initialize the object of all analytics which are passed in init()..
            for (AnalyticsType at : mAnalyticsProviders) {
                if (TextUtils.isEmpty(at.name)) {
                    NLog.e("Analytics name empty");
                }
                // Upper-casing makes matching case-insensitive, e.g. "flurry" matches FLURRY; an
                // unmatched name leaves the reference as it was.
                switch (at.name.toUpperCase()) {
                    case "FLURRY":
                        at.reference = FlurryAnalyticsManager.getInstance();
                        break;
                    case "TREASUREDATA":
                        at.reference = TreasureDataAnalyticsManager.getInstance();
                        break;
                    case "FIREBASE":
                        at.reference = FirebaseAnalyticsManager.getInstance();
                        break;
                    default:
                }
            }
            //Do initialization for all analytics
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    at.reference.init(c, at.id,at.enable,at.nsdk_events,at.game_events);
                }
            }
        } else {
            NLog.e("Empty init , no analytic found");
            return;
        }
    }

    public void startSession(Activity a, String message) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    // Each provider receives its own id as the session key.
                    at.reference.onStartSession(a, at.id, message);
                }
            }
        }
    }


    public void stopSession(Activity a, String message) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    at.reference.onEndSession(a, message);
                }
            }
        }
    }

    public void logEvent(String eventId) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    at.reference.logEvent(eventId);
                }
            }
        }
    }

    public void logEvent(Map<String, String> paramMap, String... eventId) {
        if (isInitialized()) {
            // One try wraps the whole loop, so a Throwable from one provider also skips the
            // providers after it.
            try {
                for (AnalyticsType at : mAnalyticsProviders) {

                    if (at.reference != null) {
                        at.reference.logEvent(paramMap, eventId);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only entries named FLURRY (any case) receive the event: a null map goes to the single-name
     * overload, otherwise the map overload with this one name.
     */
    public void FlurryLogEvent(String eventId, Map<String, String> paramMap) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    if (at.reference != null) {
                        if (at.name.equalsIgnoreCase("FLURRY")) {
                            if (paramMap != null) {
                                at.reference.logEvent(paramMap, eventId);
                            } else {
                                at.reference.logEvent(eventId);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the category by substring match on eventId and gates it with the Firebase manager's
     * switches for every provider. When enabled, a null map becomes empty and the two-argument
     * table logEvent sends it with eventId as the table name.
     */
    public void TDLogEvent(String eventId, Map<String, String> paramMap, String tableName) {
        if (isInitialized()) {
            try {
                boolean isEventEnabled;
                if (eventId.contains("nordedex_ads_funnel") || eventId.contains("mopub_ads_funnel") || eventId.contains("exit_ads")
                        || eventId.contains("nz_crosspromo") || eventId.contains("nordedex_google_subscription") || eventId.contains("fyber_offerwall")
                        || eventId.contains("dfp_ads") || eventId.contains("dfp_html") || eventId.contains("dfp_video") || eventId.contains("sdk_install_referrer")
                        || eventId.contains("user_profile_data") || eventId.contains("install_referrer") || eventId.contains("InitApiObserver") || eventId.contains("score_post")) {
                    isEventEnabled = FirebaseAnalyticsManager.getInstance().nsdk_events;
                } else {
                    isEventEnabled = FirebaseAnalyticsManager.getInstance().game_events;
                }
                if(isEventEnabled) {
                    if (paramMap == null) {
                        paramMap = new HashMap<>();
                    }
                    logEvent(eventId, paramMap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void logEvent(String eventId, Map<String, String> paramMap, String tableName) {
        if (isInitialized()) {
            try {
                boolean isEventEnabled;
                // Example: "main_exit_ads_shown" contains "exit_ads", so nsdk_events decides;
                // "level_complete" matches nothing and game_events decides.
                if (eventId.contains("nordedex_ads_funnel") || eventId.contains("mopub_ads_funnel") || eventId.contains("exit_ads")
                        || eventId.contains("nz_crosspromo") || eventId.contains("nordedex_google_subscription") || eventId.contains("fyber_offerwall")
                        || eventId.contains("dfp_ads") || eventId.contains("dfp_html") || eventId.contains("dfp_video") || eventId.contains("sdk_install_referrer")
                        || eventId.contains("user_profile_data") || eventId.contains("install_referrer") || eventId.contains("InitApiObserver") || eventId.contains("score_post")) {
                    isEventEnabled = FirebaseAnalyticsManager.getInstance().nsdk_events;
                } else {
                    isEventEnabled = FirebaseAnalyticsManager.getInstance().game_events;
                }
                if(isEventEnabled) {
                    if (paramMap == null) {
                        paramMap = new HashMap<>();
                    }
                    // Puts eventName=eventId into the caller's own map, so the caller sees the
                    // added entry afterwards; a map that rejects put throws and is caught below.
                    paramMap.put("eventName", eventId);
                    logEvent(eventId, paramMap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the table event to each registered provider. An exception from one provider also skips
     * the providers after it.
     */
    public void logEvent(String strEvent_table_name, Map<String, String> eventParams) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    if (at.reference != null) {
                        at.reference.logEvent(strEvent_table_name, eventParams);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to each provider: Firebase's hook is empty, while Flurry sets its agent log flags.
     */
    public void enableLog(boolean enable) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (at.reference != null) {
                    at.reference.enableLog(enable);
                }
            }
        }
    }

    /**
     * The sInstance check can only fail before any getInstance; in practice the test is a
     * non-empty provider list, and each failure logs an error.
     */
    private boolean isInitialized() {
        if (null == sInstance || null == mAnalyticsProviders || mAnalyticsProviders.size() < 1) {
            NLog.e("Analytics not initialized");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Drops the list without undoing provider init, so all dispatch methods stop sending until
     * init runs again.
     */
    public void disableAllAnalytics() {
        mAnalyticsProviders = null;
    }

    public boolean isEnabled() {
        return (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0);
    }

    /**
     * True when any entry has this name ignoring case, even if its reference was never resolved.
     */
    public boolean checkIsEnabled(String analyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int num = 0 ; num < mAnalyticsProviders.size();num++) {
                if (analyticsName.equalsIgnoreCase(mAnalyticsProviders.get(num).name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The first matching entry's id wins; no match or no providers gives an empty string.
     */
    public String getAnalyticsKey(String analyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int num = 0 ; num < mAnalyticsProviders.size();num++) {
                if (analyticsName.equalsIgnoreCase(mAnalyticsProviders.get(num).name)) {
                    return mAnalyticsProviders.get(num).id;
                }
            }
        }
        return "";
    }

    /**
     * Same first-match lookup returning that entry's TD database name, or an empty string.
     */
    public String getTDDatabaseName(String analyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int num = 0 ; num < mAnalyticsProviders.size();num++) {
                if (analyticsName.equalsIgnoreCase(mAnalyticsProviders.get(num).name)) {
                    return mAnalyticsProviders.get(num).TDdbName;
                }
            }
        }
        return "";
    }

    /**
     * Same first-match lookup returning that entry's TD table name, or an empty string.
     */
    public String getTDTableName(String analyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int num = 0 ; num < mAnalyticsProviders.size();num++) {
                if (analyticsName.equalsIgnoreCase(mAnalyticsProviders.get(num).name)) {
                    return mAnalyticsProviders.get(num).TDtableName;
                }
            }
        }
        return "";
    }
}
