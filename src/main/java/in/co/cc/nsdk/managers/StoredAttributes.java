package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the user, app and device records share: their preferences, the created/updated times the
 * server answers with, and the additional params the game adds.
 */
public abstract class StoredAttributes {

    static final String CREATED_ON = "created_on";
    static final String UPDATED_ON = "updated_on";
    static final String ADDITIONAL_PARAMS = "additional_params";

    final Context mContext;
    final SharedPreferences mPrefs;
    /** The keys of a server answer that are stored, besides the additional params. */
    private final String[] mServerKeys;

    StoredAttributes(Context applicationContext, String prefName, String... serverKeys) {
        mContext = applicationContext;
        mPrefs = applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mServerKeys = serverKeys;
    }

    public String getCreatedOnTime() {
        return mPrefs.getString(CREATED_ON, null);
    }

    public String getUpdatedOnTime() {
        return mPrefs.getString(UPDATED_ON, null);
    }

    JSONObject additionalParams() {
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
        JSONObject additional = additionalParams();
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
     * Stores the record the server answered with.
     */
    public void saveFromServer(JSONObject answer) {
        if (answer == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : mServerKeys) {
            if (answer.has(key) && !answer.isNull(key)) {
                editor.putString(key, answer.optString(key));
            }
        }
        JSONObject additional = answer.optJSONObject(ADDITIONAL_PARAMS);
        if (additional != null) {
            editor.putString(ADDITIONAL_PARAMS, additional.toString());
        }
        editor.commit();
    }
}
