/*
 * Wraps Firebase Analytics as one AnalyticsCommon provider, kept as a lazily created singleton.
 * init must run first. It stores the Context, copies the two event-category switches and sets up
 * Firebase through NAZARASDK.FirebaseNSDK, keeping the shared FirebaseAnalytics handle. It then
 * passes on a cached FCM token, or registers an observer to wait for one. enableNotification later
 * parses a server response, records the Firebase user id in strUserID and turns notifications on
 * when the stored preference says they are off. Each logEvent overload sends nothing while the
 * handle is null, and the single-name and table variants attach a user id before sending.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsManager extends AnalyticsCommon {

    /**
     * Created on the first getInstance call; init writes the category switches through this static
     * reference rather than through this.
     */
    private static FirebaseAnalyticsManager sInstance = null;
    /**
     * Static and shared; set in init and used for the SPManager lookups in enableNotification and
     * in the table logEvent.
     */
    private static Context mContext = null;
    /**
     * Last Activity handed to onStartSession.
     */
    private static Activity mActivity = null;
    public static String TAG = "FIREBASE";
    /**
     * Shared Firebase handle fetched in init; it stays null until then, and every logEvent
     * overload checks it before sending.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Firebase user id captured in enableNotification; logEvent prefers it over every other id
     * when setting the analytics user id.
     */
    private String strUserID = null;
    /**
     * Category switches copied from init; NordedexAnalytics reads them on this singleton to decide
     * whether SDK-internal or game events are sent at all.
     */
    public boolean nsdk_events = true;
    public boolean game_events = true;

    public static FirebaseAnalyticsManager getInstance() {
        if (null == sInstance) {
            sInstance = new FirebaseAnalyticsManager();
        }
        return sInstance;
    }

    private FirebaseAnalyticsManager() {

    }

    @Override
    public void init(final Context c, String id, boolean enable, boolean nsdk_events, boolean game_events) {
        // Any Throwable during setup is printed and swallowed, so a failure before the handle is
        // fetched leaves mFirebaseAnalytics null and later logging silently skipped.
        try {
            mContext = c;
            sInstance.nsdk_events = nsdk_events;
            sInstance.game_events = game_events;
            /**
             * Initialise Firebase content
             */
            FirebaseApp.initializeApp(mContext);
            NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
            // Stored statically so that all logEvent overloads share the one handle obtained after
            // the FirebaseNSDK setup call.
            mFirebaseAnalytics = NAZARASDK.FirebaseNSDK.getFirebaseAnalytics();
            final String refreshToken = NAZARASDK.FirebaseNSDK.getFCMTokenId();
            Log.e(TAG, "===== refreshToken :: " + refreshToken);
            NAZARASDK.FirebaseNSDK.initFirebaseAuth(id);

            NAZARASDK.FirebaseNSDK.addAuthStateListener();
            // A non-empty cached token is passed on at once. A null or empty one instead registers
            // an observer that marks the first SDK call in SPManager and passes on the token when
            // it arrives.
            if (refreshToken != null && !refreshToken.isEmpty()) {
                System.out.println("-------------------------------------------- refreshToken :: Inside else :: --------------------------------------------");
                NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(refreshToken);
            } else {
                System.out.println("++++++++++++++++++++++++++++++++++++++++ refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
                NAZARASDK.FirebaseNSDK.initFirebasePush(new FCMTokenObserver() {
                    @Override
                    public void onFCMTokenRefreshed(String refreshedToken) {
                        // Uses the Context captured from init's parameter, not the static
                        // mContext.
                        SPManager.getInstance(c).firstCallSDK(true);
                        Log.e(TAG, "------------ $$$$$$$$$$$$$$$$$$$$$$ Current token sending it to NORDEDEX SDK: " + refreshedToken);
                        NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(refreshedToken);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects JSON shaped like {"token":{"custom_token":...}}; a missing key or malformed text
     * throws JSONException, which is printed and stops before the user id and notification steps.
     */
    public void enableNotification(final String response) {

        try {
            JSONObject customTokenObject = new JSONObject(response);
            String strCustomToken = customTokenObject.getJSONObject("token").getString("custom_token");
            // Logs only whether a token was present, never its value.
            Log.e(TAG, "Custom Token received: " + (strCustomToken != null && !strCustomToken.isEmpty()));
            if (NAZARASDK.FirebaseNSDK.getFirebaseAuth() == null) {
                Log.e(TAG, "0000  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is null ");
            } else {
                Log.e(TAG, "1111  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is not null ");
            }
            // Read whether or not auth was found null above, so it may be null; logEvent then
            // falls back to other ids.
            strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
            Log.e(TAG, "Inside API init response :: After getting token:: Firebase User id :: " + strUserID);
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserId(strUserID);
            }


            // The stored flag makes enabling happen once. The listener saves the toggle's success,
            // so after a success later calls skip this branch, while a failure saves false and the
            // next call tries again.
            if (!SPManager.getInstance(mContext).getEnabledNotification()) {
                Log.e(TAG, " /////////////////////////////////////////// Enabling Notifications |||||||||||||||||||||||||||||");
                NAZARASDK.FirebaseNSDK.enable(new NotificationToggleListener() {
                    @Override
                    public void onNotificationToggle(boolean success, boolean isEnable, String error) {
                        Log.e(TAG, "onNotificationToggle() called with: success = [" + success + "], isEnable = [" + isEnable + "], error = [" + error + "]");
                        SPManager.getInstance(mContext).setEnabledNotification(success);
                        // The install referrer step runs after every toggle callback, whether the
                        // toggle succeeded or failed.
                        NAZARASDK.sdkInstallReferrer();
                    }
                });
            } else {
                Log.e(TAG, " /////////////////////////////////////////// Already Notifications enabled |||||||||||||||||||||||||||||");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Only records the Activity; key and message are ignored and nothing is sent to Firebase.
     */
    @Override
    public void onStartSession(Activity a, String key, String message) {
        try {
            mActivity = a;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity a, String message) {
    }

    /**
     * Adds date, time and device id parameters, then picks the user id: strUserID first, then the
     * auth id from FirebaseManager. If neither is set, the previously set id stays. Example:
     * strUserID null and auth id "u1" set both the user id and unique_user_id to "u1".
     */
    @Override
    public void logEvent(String eventName) {
        if (mFirebaseAnalytics != null) {
            try {
                String strFbAuthUserId = FirebaseManager.getInstance().getFirebaseUserId();
                //Code to add Date & Time to events
                Bundle bundle = new Bundle();
                bundle.putString("date", NAZARASDK.Util.getCurrentDate());
                bundle.putString("time", NAZARASDK.Util.getCurrentTime());
                bundle.putString("device_id", NAZARASDK.Util.getUserId());
                if (strUserID != null && !strUserID.isEmpty()) {
                    mFirebaseAnalytics.setUserId(strUserID);
                    mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
                } else if (strFbAuthUserId != null && !strFbAuthUserId.isEmpty()) {
                    mFirebaseAnalytics.setUserId(strFbAuthUserId);
                    mFirebaseAnalytics.setUserProperty("unique_user_id", strFbAuthUserId);
                }
                mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

                mFirebaseAnalytics.logEvent(eventName, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logEvent(Map<String, String> paramMap, String... eventId) {
        // Each name is sent to Firebase with the map's entries.
        if (eventId != null && mFirebaseAnalytics != null) {
            // Each name gets a fresh Bundle, and a Throwable for one name is printed while the
            // loop moves on to the next.
            for (int i = 0; i < eventId.length; i++) {
                try {
                    Bundle bundle = new Bundle();
                    if (paramMap != null) {
                        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                    }
                    mFirebaseAnalytics.logEvent(eventId[i], bundle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void enableLog(boolean enable) {

        // Delegates to the static hook below, whose body is empty, so Firebase logging verbosity
        // is not changed.
        FirebaseAnalyticsManager.enableLogBeforeInit(enable);
    }

    public static void enableLogBeforeInit(boolean enable) {
    }

    /**
     * Unlike the other overloads this one has no try/catch, so an exception here reaches
     * NordedexAnalytics' table logEvent, whose catch then skips the providers after this one.
     */
    @Override
    public void logEvent(String tablename, Map<String, String> event) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            if (event != null) {
                for (Map.Entry<String, String> eventEntry : event.entrySet()) {
                    String key = eventEntry.getKey();
                    String value = eventEntry.getValue();
					/* Firebase does not allow "space" in tracking names
					need to replace the space with underscore
					 */
                    key = key.replaceAll(" ", "_");
                    // Keys that match after replacement, such as "a b" and "a_b", share one bundle
                    // entry, and the one iterated last wins.
                    bundle.putString(key, value);
                }
            }
            bundle.putString("device_id", NAZARASDK.Util.getUserId());
            // The fallback id here is the auth id stored in SPManager, not FirebaseManager's as in
            // the single-name overload; mContext must already have been set by init.
            String storedAuthUserId = SPManager.getInstance(mContext).getFirebaseAuthId();
            if (strUserID != null && !strUserID.isEmpty()) {
                mFirebaseAnalytics.setUserId(strUserID);
                mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
            } else if (storedAuthUserId != null && !storedAuthUserId.isEmpty()) {
                mFirebaseAnalytics.setUserId(storedAuthUserId);
                mFirebaseAnalytics.setUserProperty("unique_user_id", storedAuthUserId);
            }
            mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
            mFirebaseAnalytics.logEvent(tablename, bundle);

        }
    }
}
