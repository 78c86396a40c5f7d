package in.co.cc.nsdk.fcm.payload;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that store objects as JSON (Gson). The push code keeps each posted
 * notification's payload here under its notification id.
 */
public class ComplexPreferences {

    private static ComplexPreferences sComplexPreferences;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    /** One instance per process; the name and mode of the first call are kept. */
    public static synchronized ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        if (sComplexPreferences == null) {
            sComplexPreferences = new ComplexPreferences(context.getApplicationContext(), name, mode);
        }
        return sComplexPreferences;
    }

    public void putObject(String key, Object object) {
        if (key == null || object == null) {
            return;
        }
        preferences.edit().putString(key, gson.toJson(object)).commit();
    }

    /** Returns null when nothing is stored under the key or the stored JSON does not parse. */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public void removeObject(String key) {
        preferences.edit().remove(key).commit();
    }
}
