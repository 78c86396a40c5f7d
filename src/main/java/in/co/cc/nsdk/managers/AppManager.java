package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app attributes (name, version, additional params) sent by updateAppAttributes, and the
 * created/updated times the server answers with, kept in preferences.
 */
public class AppManager {

    private static final String PREF_NAME = "nsdkApp";
    private static final String APP_NAME = "app_name";
    private static final String APP_VERSION = "app_version";
    private static final String CREATED_ON = "created_on";
    private static final String UPDATED_ON = "updated_on";
    private static final String ADDITIONAL_PARAMS = "additional_params";

    private static AppManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private AppManager(Context applicationContext) {
        mContext = applicationContext;
        mPrefs = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new AppManager(applicationContext);
        }
        return sInstance;
    }

    public void updateVersion(String appVersion) {
        mPrefs.edit().putString(APP_VERSION, appVersion).commit();
    }

    public String getAppVersion() {
        return mPrefs.getString(APP_VERSION, null);
    }

    public void updateAppName(String appName) {
        mPrefs.edit().putString(APP_NAME, appName).commit();
    }

    public String getAppName() {
        return mPrefs.getString(APP_NAME, null);
    }

    public String getCreatedOnTime() {
        return mPrefs.getString(CREATED_ON, null);
    }

    public String getUpdatedOnTime() {
        return mPrefs.getString(UPDATED_ON, null);
    }

    public JSONObject getAdditionalParams() {
        try {
            return new JSONObject(mPrefs.getString(ADDITIONAL_PARAMS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void clearAdditionalParam() {
        mPrefs.edit().remove(ADDITIONAL_PARAMS).commit();
    }

    /**
     * Adds the given params to the stored ones; a key given again gets the new value.
     */
    public void updateAdditionalParams(HashMap<String, String> newAdditionalParams) {
        if (newAdditionalParams == null) {
            return;
        }
        JSONObject additional = getAdditionalParams();
        try {
            for (Map.Entry<String, String> entry : newAdditionalParams.entrySet()) {
                additional.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            NLog.e("Unable to add additional params " + e.getMessage());
        }
        mPrefs.edit().putString(ADDITIONAL_PARAMS, additional.toString()).commit();
    }

    /**
     * The attributes as sent to the server, with the package name.
     */
    public JSONObject toJson() {
        JSONObject app = new JSONObject();
        try {
            app.put("package_name", mContext.getPackageName());
            app.put(APP_NAME, getAppName());
            app.put(APP_VERSION, getAppVersion());
            app.put(ADDITIONAL_PARAMS, getAdditionalParams());
        } catch (JSONException e) {
            NLog.e("Unable to build app json " + e.getMessage());
        }
        return app;
    }

    /**
     * Stores the app attributes the server answered with.
     */
    public void saveFromServer(JSONObject app) {
        if (app == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : new String[]{APP_NAME, APP_VERSION, CREATED_ON, UPDATED_ON}) {
            if (app.has(key) && !app.isNull(key)) {
                editor.putString(key, app.optString(key));
            }
        }
        JSONObject additional = app.optJSONObject(ADDITIONAL_PARAMS);
        if (additional != null) {
            editor.putString(ADDITIONAL_PARAMS, additional.toString());
        }
        editor.commit();
    }
}
