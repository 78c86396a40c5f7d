/*
 * A singleton per application context over one preference file. The setters write each attribute
 * with a synchronous commit, the getters read it back, and toJson collects them with the package
 * name for ApiManager's requests.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.utils.NLog;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app attributes (name, version, additional params) sent by updateAppAttributes, and the
 * created/updated times the server answers with, kept in preferences.
 */
public class AppManager extends StoredAttributes {

    private static final String PREF_NAME = "nsdkApp";
    private static final String APP_NAME = "app_name";
    private static final String APP_VERSION = "app_version";

    private static AppManager sInstance;

    private AppManager(Context applicationContext) {
        // Hands StoredAttributes the file name and the keys it covers.
        super(applicationContext, PREF_NAME, APP_NAME, APP_VERSION, CREATED_ON, UPDATED_ON);
    }

    public static synchronized AppManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new AppManager(applicationContext);
        }
        return sInstance;
    }

    public void updateVersion(String appVersion) {
        // commit writes synchronously and returns once the value is on disk.
        mPrefs.edit().putString(APP_VERSION, appVersion).commit();
    }

    public String getAppVersion() {
        // Null when no version was ever stored.
        return mPrefs.getString(APP_VERSION, null);
    }

    public void updateAppName(String appName) {
        mPrefs.edit().putString(APP_NAME, appName).commit();
    }

    public String getAppName() {
        return mPrefs.getString(APP_NAME, null);
    }

    /**
     * The attributes as sent to the server, with the package name.
     */
    public JSONObject toJson() {
        JSONObject app = new JSONObject();
        try {
            app.put("package_name", mContext.getPackageName());
            // A null name or version is left out of the JSON, since put with a null value removes
            // the key.
            app.put(APP_NAME, getAppName());
            app.put(APP_VERSION, getAppVersion());
            // Comes from StoredAttributes, under its ADDITIONAL_PARAMS key.
            app.put(ADDITIONAL_PARAMS, additionalParams());
        } catch (JSONException e) {
            NLog.e("Unable to build app json " + e.getMessage());
        }
        return app;
    }
}
