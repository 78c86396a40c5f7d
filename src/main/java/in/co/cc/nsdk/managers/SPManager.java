/*
 * Stores the SDK's settings in one private SharedPreferences file, reached through a lazily
 * created, process-wide singleton. Each setter writes one key and commits at once; each getter
 * reads the key back with a fixed default. The preference handle is null when no Context was
 * given, and then the methods that check it skip writes and return their defaults. App config and
 * MCC/MNC each use two keys, a first-saved value and an updated value, and reads prefer the
 * updated one. The app config and the icon map are kept as JSON text through Gson.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class SPManager {

    public static class InAppPref {
        public static final String PREF_PAYLOAD_DATE = "payload_date";
        public static final String PREF_INAPP_ONCE_PER_DAY = "once_per_day";
    }

    /**
     * The updated value is stored under MCC_MNC alone, and the initial value under DEFAULT joined
     * to MCC_MNC, giving the key "MccMnc_DEFAULTMccMnc_MCC_MNC", so the two never overwrite each
     * other.
     */
    public static class MccMnc {
        public static final String DEFAULT = "MccMnc_DEFAULT";
        public static final String MCC_MNC = "MccMnc_MCC_MNC";
    }

    public static class Notification {
        public static final String TITLE = "Notification_TITLE";
        public static final String CONTENT = "Notification_CONTENT";
        public static final String RES = "Notification_RES";
        public static final String ICON_MAP = "Notification_ICON_MAP";
    }

    /**
     * Works like MccMnc: the first-saved config lives under
     * "AppConfig_DEFAUFLTAppConfig_APP_CONFIG" and the updated config under APP_CONFIG alone.
     */
    public static class AppConfig {
        public static final String DEFAUFLT = "AppConfig_DEFAUFLT";
        public static final String APP_CONFIG = "AppConfig_APP_CONFIG";

        /**
         * Key names grouped by ad placement (start, between, end, incent video), with the same
         * five suffixes for each: ID, TYPE, PAR, SEC_DELAY and FAILED_CACHE.
         */
        public static class Ad {
            public static final String START_ID = "AppConfig_Ad_START_ID";
            public static final String START_TYPE = "AppConfig_Ad_START_TYPE";
            public static final String START_PAR = "AppConfig_Ad_START_PAR";
            public static final String START_SEC_DELAY = "AppConfig_Ad_START_SEC_DELAY";
            public static final String START_FAILED_CACHE = "AppConfig_Ad_START_FAILED_CACHE";

            public static final String BETWEEN_ID = "AppConfig_Ad_BETWEEN_ID";
            public static final String BETWEEN_TYPE = "AppConfig_Ad_BETWEEN_TYPE";
            public static final String BETWEEN_PAR = "AppConfig_Ad_BETWEEN_PAR";
            public static final String BETWEEN_SEC_DELAY = "AppConfig_Ad_BETWEEN_SEC_DELAY";
            public static final String BETWEEN_FAILED_CACHE = "AppConfig_Ad_BETWEEN_FAILED_CACHE";

            public static final String END_ID = "AppConfig_Ad_END_ID";
            public static final String END_TYPE = "AppConfig_Ad_END_TYPE";
            public static final String END_PAR = "AppConfig_Ad_END_PAR";
            public static final String END_SEC_DELAY= "AppConfig_Ad_END_SEC_DELAY";
            public static final String END_FAILED_CACHE = "AppConfig_Ad_END_FAILED_CACHE";
            
            public static final String INCENT_VIDEO_ID = "AppConfig_Ad_INCENT_VIDEO_ID";
            public static final String INCENT_VIDEO_TYPE = "AppConfig_Ad_INCENT_VIDEO_TYPE";
            public static final String INCENT_VIDEO_PAR = "AppConfig_Ad_INCENT_VIDEO_PAR";
            public static final String INCENT_VIDEO_SEC_DELAY = "AppConfig_Ad_INCENT_VIDEO_SEC_DELAY";
            public static final String INCENT_VIDEO_FAILED_CACHE = "AppConfig_Ad_INCENT_VIDEO_FAILED_CACHE";
        }
    }

    /**
     * These two keys carry no class prefix and share the same preference file as every other key
     * here.
     */
    public static class RateUsSP {
        public static final String NO_THANKS = "no_thanks";
        public static final String LATER = "later";
    }

    /**
     * Name of the single preference file behind all keys in this class; MODE_PRIVATE keeps it
     * readable only by this app.
     */
    private static final String SHARED_PREF_NAME = "nordedexSharedPrefs";
    /**
     * Null only when the constructor got a null context; every method except saveIconMap checks it
     * before use.
     */
    private final SharedPreferences sp;
    public static final String GCM_ID = "GCM_ID";
    public static final String APP_VERION = "APP_VERION";
    public static final String IS_NOTIFICATION_ENABLED = "IS_NOTIFICATION_ENABLED";
    public static final String FIREBASE_AUTH_ID = "FIREBASE_AUTH_ID";
    public static final String SDK_FIRST_LAUNCH = "SDK_FIRST_LAUNCH";
    public static final String USER_EMAIL_ID = "USER_EMAIL_ID";

    public static final String API_CREATE_USER_CALLED = "API_CREATE_USER_CALLED";
    public static final String USER_PROFILE_DETAILS = "USER_PROFILE_DETAILS";

    private static SPManager sInstance = null;

    //private constructor. can't instantiate
    private SPManager(Context context) {
        // The instance is cached, so a null context on the first getInstance call leaves sp null
        // for the rest of the process, even if later calls pass a valid context.
        if (context == null) {
            NLog.e("Unable to get SharedPref, context is null");
            sp = null;
        } else {
            // The application context is used so that the long-lived singleton does not keep a
            // passed-in Activity alive.
            sp = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance; the context matters only on that first call.
     */
    public static synchronized SPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPManager(context);
        }

        return sInstance;
    }

    /**
     * Never creates the instance, so it returns null until getInstance has run at least once.
     */
    public static SPManager getBlindInstance() {
        return sInstance;
    }

    public void deleteGCMId() {
        if (sp != null) {
            // commit() writes to disk synchronously before returning; its boolean result is
            // ignored here and in every other setter.
            sp.edit().remove(GCM_ID).commit();
        }
    }

    public void setGCMId(String gcmId) {
        if (sp != null) {
            sp.edit().putString(GCM_ID, gcmId).commit();
        }
    }

    //return null if not existing
    public String getGCMId() {
        if (sp != null)
            return sp.getString(GCM_ID, null);

        return null;
    }

    public void setAppVersion(int versionCode) {
        if (sp != null) {
            sp.edit().putInt(APP_VERION, versionCode).commit();
        }
    }

    public int getAppVersion() {
        if (sp != null) {
            //invalid number as default when nothing is stored
            return sp.getInt(APP_VERION, Integer.MIN_VALUE);
        }

        return Integer.MIN_VALUE;
    }

    public void setEnabledNotification(boolean isNotificationEnabled) {
        if (sp != null) {
            sp.edit().putBoolean(IS_NOTIFICATION_ENABLED, isNotificationEnabled).commit();
        }
    }

    public boolean getEnabledNotification() {
        if (sp != null) {
            //false as default value when nothing is stored
            return sp.getBoolean(IS_NOTIFICATION_ENABLED, false);
        }

        return false;
    }

    public void setFirebaseAuthId(String id) {
        if (sp != null) {
            sp.edit().putString(FIREBASE_AUTH_ID, id).commit();
        }
    }

    //return null if not existing
    public String getFirebaseAuthId() {
        if (sp != null)
            return sp.getString(FIREBASE_AUTH_ID, null);

        return null;
    }

    /**
     * A null decoration stores nothing. An empty title or text is skipped, which leaves the
     * earlier stored value in place. The icon resource is always written, even when it is 0, and
     * all puts land in one commit.
     */
    public void saveNotificationDecoration(NotificationDecoration decoration) {
        if (sp != null && decoration != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (!TextUtils.isEmpty(decoration.getTitle())) {
                editor.putString(Notification.TITLE, decoration.getTitle());
            }
            if (!TextUtils.isEmpty(decoration.getText())) {
                editor.putString(Notification.CONTENT, decoration.getText());
            }

            editor.putInt(Notification.RES, decoration.getIconRes());

            editor.commit();
        }
    }

    /**
     * Null or empty input is ignored, so an existing default config is never cleared by it.
     */
    public void saveAppConfig(String appConfig) {
        if (sp != null) {
            if (!TextUtils.isEmpty(appConfig)) {
                sp.edit().putString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, appConfig).commit();
            }
        }
    }

    /**
     * Writes the updated key, which getAppConfigString reads ahead of the default.
     */
    public void updateAppConfig(String appConfig) {
        if (sp != null) {
            if (!TextUtils.isEmpty(appConfig)) {
                sp.edit().putString(AppConfig.APP_CONFIG, appConfig).commit();
            }
        }
    }

    //falls back to the default config when no updated config is stored
    public String getAppConfigString() {
        if (sp != null) {
            // The inner lookup runs first and becomes the fallback. If only saveAppConfig("A")
            // ran, this returns "A"; after updateAppConfig("B") it returns "B"; if neither ran, it
            // returns null.
            return sp.getString(AppConfig.APP_CONFIG, sp.getString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, null));
        }

        return null;
    }

    /**
     * Returns a freshly built, empty SDKAppConfig when sp is null, when nothing is stored, or when
     * parsing throws.
     */
    public SDKAppConfig getAppConfig() {
        SDKAppConfig sdkAppConfig = new SDKAppConfig();

        if (sp != null) {
            String response = getAppConfigString();
            if (!TextUtils.isEmpty(response)) {
                // Catching Throwable keeps a malformed stored JSON string from crashing the
                // caller; the empty config is returned instead.
                try {
                    System.out.println("getAppConfig response " + response);
                    sdkAppConfig = new Gson().fromJson(response, SDKAppConfig.class);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            }
        }

        return sdkAppConfig;
    }

    /**
     * Fills the fallback key that getMCCMNC reads when no updated value exists; empty input is
     * ignored.
     */
    public void initialSaveMCCMNC(String mccmnc) {
        if (sp != null) {
            if (!TextUtils.isEmpty(mccmnc)) {
                sp.edit().putString(MccMnc.DEFAULT + MccMnc.MCC_MNC, mccmnc).commit();
            }
        }
    }

    public void updateMCCMNC(String mccmnc) {
        if (sp != null) {
            if (!TextUtils.isEmpty(mccmnc)) {
                sp.edit().putString(MccMnc.MCC_MNC, mccmnc).commit();
            }
        }
    }

    //falls back to the default value when no updated value is stored
    public String getMCCMNC() {
        if (sp != null) {
            // Same fallback rule as getAppConfigString: the updated key first, then the initial
            // key, then null.
            return sp.getString(MccMnc.MCC_MNC, sp.getString(MccMnc.DEFAULT + MccMnc.MCC_MNC, null));
        }

        return null;
    }

    /**
     * A null or empty map is rejected and nothing is written, so any earlier stored map stays.
     */
    public void saveIconMap(HashMap<Integer, Integer> iconMap) {
        if (iconMap == null || iconMap.size() < 1) {
            NLog.e("Invalid icon map");
            return;
        }

        try {
            Gson gson = new Gson();
            // Gson writes the Integer keys as JSON strings, so {1=5} is stored as {"1":5}.
            String json = gson.toJson(iconMap);

            sp.edit().putString(Notification.ICON_MAP, json).commit();
        } catch (Throwable tx) {
            NLog.e("Unable to save iconMap");
            tx.printStackTrace();
        }
    }

    public HashMap<Integer, Integer> getIconMap() {
        HashMap<Integer, Integer> iconMap = new HashMap<Integer, Integer>();

        if (sp == null) {
            return iconMap;
        }

        try {
            // The "{}" default makes a device with nothing stored parse to an empty map rather
            // than fail.
            String storedHashMapString = sp.getString(Notification.ICON_MAP, "{}");

            Gson gson = new Gson();
            // The TypeToken keeps the generic key and value types, so Gson turns the stored "1":5
            // back into Integer 1 mapped to Integer 5.
            java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();

            iconMap = gson.fromJson(storedHashMapString, type);
        } catch (Throwable tx) {
            NLog.e("Unable to get iconMap");
            tx.printStackTrace();
        }

        return iconMap;
    }

    /**
     * Stores whatever flag the caller passes; isFirstLaunchSDK reads false until this has been
     * called.
     */
    public void firstCallSDK(boolean isFirstCall) {
        if (sp != null) {
            sp.edit().putBoolean(SDK_FIRST_LAUNCH, isFirstCall).commit();
        }
    }

    public boolean isFirstLaunchSDK() {
        if (sp != null)
            return sp.getBoolean(SDK_FIRST_LAUNCH, false);

        return false;
    }

    public void setApiCreateUserCall(boolean called) {
        if (sp != null) {
            sp.edit().putBoolean(API_CREATE_USER_CALLED, called).commit();
        }
    }

    /**
     * Reads false until setApiCreateUserCall(true) has been committed, and also when sp is null.
     */
    public boolean isApiCreateUserCall() {
        if (sp != null)
            return sp.getBoolean(API_CREATE_USER_CALLED, false);

        return false;
    }

    public void setUserEmailId(String id) {
        if (sp != null) {
            sp.edit().putString(USER_EMAIL_ID, id).commit();
        }
    }

    //return null if not existing
    public String getUserEmailId() {
        if (sp != null)
            return sp.getString(USER_EMAIL_ID, null);

        return null;
    }

    /**
     * Stores the given string as-is, unparsed, under the plain "later" key, replacing any earlier
     * value.
     */
    public void setRateLater(String entireLine) {
        if (sp != null) {
            sp.edit().putString(RateUsSP.LATER, entireLine).commit();
        }
    }

    public String getRateLater() {
        if (sp != null) {
            return sp.getString(RateUsSP.LATER, null);
        }

        return null;
    }

    /**
     * Same as setRateLater but under the "no_thanks" key; a null argument stores null in the same
     * way.
     */
    public void setRateNoThanks(String entireLine) {
        if (sp != null) {
            sp.edit().putString(RateUsSP.NO_THANKS, entireLine).commit();
        }
    }

    public String getRateNoThanks() {
        if (sp != null) {
            return sp.getString(RateUsSP.NO_THANKS, null);
        }

        return null;
    }
}
