package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: what the game sets (sent by updateUserDetails) and what the server answers
 * (the user's id and its created/updated times), kept in preferences.
 */
public class UserManager {

    private static final String PREF_NAME = "nsdkUser";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String AGE = "age";
    private static final String GENDER = "gender";
    private static final String CITY = "city";
    private static final String ADDRESS = "address";
    private static final String PHONE = "phone";
    private static final String PROFILE_PIC = "profile_pic";
    private static final String GAME_INTERESTS = "game_interests";
    private static final String NORDEDEX_ID = "nordedex_id";
    private static final String CREATED_ON = "created_on";
    private static final String UPDATED_ON = "updated_on";
    private static final String ADDITIONAL_PARAMS = "additional_params";
    /** The fields the game sets and sends. */
    private static final String[] PROFILE = {FIRST_NAME, LAST_NAME, EMAIL, AGE, GENDER, CITY, ADDRESS, PHONE, PROFILE_PIC, GAME_INTERESTS};

    private static UserManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private UserManager(Context applicationContext) {
        mContext = applicationContext;
        mPrefs = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new UserManager(applicationContext);
        }
        return sInstance;
    }

    public void updateFirstName(String firstName) {
        put(FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return mPrefs.getString(FIRST_NAME, null);
    }

    public void updateLastName(String lastName) {
        put(LAST_NAME, lastName);
    }

    public String getLastName() {
        return mPrefs.getString(LAST_NAME, null);
    }

    public void updateEmail(String email) {
        put(EMAIL, email);
    }

    public String getEmail() {
        return mPrefs.getString(EMAIL, null);
    }

    public void updateAge(String age) {
        put(AGE, age);
    }

    public String getAge() {
        return mPrefs.getString(AGE, null);
    }

    public void updateGender(String gender) {
        put(GENDER, gender);
    }

    public String getGender() {
        return mPrefs.getString(GENDER, null);
    }

    public void updateCity(String city) {
        put(CITY, city);
    }

    public String getCity() {
        return mPrefs.getString(CITY, null);
    }

    public void updateAddress(String address) {
        put(ADDRESS, address);
    }

    public String getAddress() {
        return mPrefs.getString(ADDRESS, null);
    }

    public void updatePhone(String phone) {
        put(PHONE, phone);
    }

    public String getPhone() {
        return mPrefs.getString(PHONE, null);
    }

    public void updateProfilePic(String profilePic) {
        put(PROFILE_PIC, profilePic);
    }

    public String getProfilePic() {
        return mPrefs.getString(PROFILE_PIC, null);
    }

    public void updateGameInterests(String gameInterests) {
        put(GAME_INTERESTS, gameInterests);
    }

    public String getGameInterests() {
        return mPrefs.getString(GAME_INTERESTS, null);
    }

    /**
     * The user's id on the server; null until the server has answered with a user.
     */
    public String getNordedexId() {
        return mPrefs.getString(NORDEDEX_ID, null);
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

    /** Adds the given params to the stored ones; a key given again gets the new value. */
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
        put(ADDITIONAL_PARAMS, additional.toString());
    }

    /** The profile as sent to the server: the fields set so far and the additional params. */
    public JSONObject toJson() {
        JSONObject user = new JSONObject();
        try {
            for (String key : PROFILE) {
                String value = mPrefs.getString(key, null);
                if (value != null) {
                    user.put(key, value);
                }
            }
            user.put(ADDITIONAL_PARAMS, getAdditionalParams());
        } catch (JSONException e) {
            NLog.e("Unable to build user json " + e.getMessage());
        }
        return user;
    }

    /** Stores the user the server answered with. */
    public void saveFromServer(JSONObject user) {
        if (user == null) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : PROFILE) {
            if (user.has(key)) {
                editor.putString(key, user.optString(key));
            }
        }
        for (String key : new String[]{NORDEDEX_ID, CREATED_ON, UPDATED_ON}) {
            if (user.has(key)) {
                editor.putString(key, user.optString(key));
            }
        }
        JSONObject additional = user.optJSONObject(ADDITIONAL_PARAMS);
        if (additional != null) {
            editor.putString(ADDITIONAL_PARAMS, additional.toString());
        }
        editor.commit();
    }

    private void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }
}
