/*
 * Wraps PreferenceUtils for the access and refresh tokens, with one instance per application
 * context. A server answer comes in through updateTokens(JSONObject), which copies the keys
 * present into a map and calls the map overload, so both paths store only the tokens given.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The API server's access and refresh tokens, kept in the SDK preferences.
 */
public class TokenManager {

    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";

    private static TokenManager sInstance;

    private final Context mContext;

    private TokenManager(Context applicationContext) {
        mContext = applicationContext;
    }

    public static synchronized TokenManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The instance is replaced when called with a different application context; otherwise the
        // same one is reused.
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new TokenManager(applicationContext);
        }
        return sInstance;
    }

    public String getAccessToken() {
        return PreferenceUtils.getAccessToken(mContext);
    }

    public String getRefreshToken() {
        return PreferenceUtils.getRefreshToken(mContext);
    }

    /**
     * Stores the "access_token" and "refresh_token" given; a token not given stays as it was.
     */
    public void updateTokens(HashMap<String, String> params) {
        if (params == null) {
            return;
        }
        // containsKey is checked rather than a null value, so a key mapped to null is still passed
        // on, as null.
        if (params.containsKey(ACCESS_TOKEN)) {
            PreferenceUtils.setAccessToken(mContext, params.get(ACCESS_TOKEN));
        }
        if (params.containsKey(REFRESH_TOKEN)) {
            PreferenceUtils.setRefreshToken(mContext, params.get(REFRESH_TOKEN));
        }
    }

    /**
     * Stores the tokens of a server answer's "token" object.
     */
    public void updateTokens(JSONObject token) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A null token throws a NullPointerException here at the first has call.
        if (token.has(ACCESS_TOKEN)) {
            params.put(ACCESS_TOKEN, token.optString(ACCESS_TOKEN));
        }
        if (token.has(REFRESH_TOKEN)) {
            params.put(REFRESH_TOKEN, token.optString(REFRESH_TOKEN));
        }
        updateTokens(params);
    }

    public void clearTokens() {
        // Both tokens are set to null; what is then stored is up to PreferenceUtils.
        PreferenceUtils.setAccessToken(mContext, null);
        PreferenceUtils.setRefreshToken(mContext, null);
    }
}
