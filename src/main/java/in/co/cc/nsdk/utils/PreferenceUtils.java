/*
 * Stores the SDK params, both API tokens and the app id in one private SharedPreferences file.
 * Each method goes through prefs, which uses the application context. Writes use commit, which
 * writes synchronously, so a read straight after a write sees the new value. The params are one
 * JSON string, so updateParams reads, merges and rewrites the whole map.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Keeps the SDK params (a map of strings, stored as JSON) and the API tokens and app id in
 * SharedPreferences.
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "nsdkPreferences";
    private static final String KEY_PARAMS = "NSDK_PARAMS";
    private static final String KEY_ACCESS_TOKEN = "NSDK_ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "NSDK_REFRESH_TOKEN";
    private static final String KEY_APP_ID = "NSDK_APP_ID";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored params; an empty map when nothing (or something unreadable) is stored.
     */
    public static HashMap<String, String> getParams(Context context) {
        HashMap<String, String> params = null;
        String json = prefs(context).getString(KEY_PARAMS, null);
        if (json != null) {
            try {
                // When the stored value cannot be parsed it is left as it is; the next
                // updateParams then overwrites it with only the params it is given.
                params = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Throwable e) {
                NLog.e("Stored params unreadable: " + e);
            }
        }
        return params != null ? params : new HashMap<String, String>();
    }

    /**
     * Adds the given params to the stored ones; a key given again gets the new value.
     */
    public static void updateParams(Context context, HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        HashMap<String, String> stored = getParams(context);
        // For example, stored {a:1, b:2} plus {b:3, c:4} gives {a:1, b:3, c:4}; no key is removed
        // here, only clearAllParams drops them.
        stored.putAll(params);
        prefs(context).edit().putString(KEY_PARAMS, new Gson().toJson(stored)).commit();
    }

    public static void clearAllParams(Context context) {
        prefs(context).edit().remove(KEY_PARAMS).commit();
    }

    public static void setAccessToken(Context context, String token) {
        // A null token removes the key, so getAccessToken returns null again.
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, token).commit();
    }

    public static String getAccessToken(Context context) {
        // Null when no token has been stored.
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setRefreshToken(Context context, String token) {
        prefs(context).edit().putString(KEY_REFRESH_TOKEN, token).commit();
    }

    public static String getRefreshToken(Context context) {
        return prefs(context).getString(KEY_REFRESH_TOKEN, null);
    }

    public static void setAppId(Context context, String appId) {
        prefs(context).edit().putString(KEY_APP_ID, appId).commit();
    }

    public static String getAppId(Context context) {
        return prefs(context).getString(KEY_APP_ID, null);
    }
}
