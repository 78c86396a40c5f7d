/*
 * Stores each profile field under its own key in the "nsdkUser" preferences through the
 * StoredAttributes base. The game's update setters write at once with commit. toJson reads back
 * the PROFILE fields that are set, plus the additional params, to build what is sent. The
 * inherited saveFromServer stores the keys from serverKeys: the profile fields plus the nordedex
 * id and the two times. A server answer can therefore overwrite what the game set.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.utils.NLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: what the game sets (sent by updateUserDetails) and what the server answers
 * (the user's id and its created/updated times), kept in preferences.
 */
public class UserManager extends StoredAttributes {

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
    /** The fields the game sets and sends. */
    private static final String[] PROFILE = {FIRST_NAME, LAST_NAME, EMAIL, AGE, GENDER, CITY, ADDRESS, PHONE, PROFILE_PIC, GAME_INTERESTS};

    private static UserManager sInstance;

    private UserManager(Context applicationContext) {
        // serverKeys must be static because it runs inside the super call, before the instance
        // exists.
        super(applicationContext, PREF_NAME, serverKeys());
    }

    private static String[] serverKeys() {
        // copyOf pads the array with nulls: PROFILE has 10 entries, so the array has 13, and
        // indexes 10, 11 and 12 are filled just below.
        String[] keys = Arrays.copyOf(PROFILE, PROFILE.length + 3);
        keys[PROFILE.length] = NORDEDEX_ID;
        keys[PROFILE.length + 1] = CREATED_ON;
        keys[PROFILE.length + 2] = UPDATED_ON;
        return keys;
    }

    public static synchronized UserManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // As in the other managers, the instance is rebuilt only when the application context
        // differs.
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new UserManager(applicationContext);
        }
        return sInstance;
    }

    public void updateFirstName(String firstName) {
        // A null value removes the key, so getFirstName returns null again and toJson leaves the
        // field out.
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
        // No setter exists for this key; only saveFromServer writes it.
        return mPrefs.getString(NORDEDEX_ID, null);
    }

    public JSONObject getAdditionalParams() {
        return additionalParams();
    }

    /** The profile as sent to the server: the fields set so far and the additional params. */
    public JSONObject toJson() {
        JSONObject user = new JSONObject();
        try {
            // Keys follow PROFILE order and unset keys are skipped; the nordedex id and the
            // created/updated times are never sent.
            for (String key : PROFILE) {
                String value = mPrefs.getString(key, null);
                if (value != null) {
                    user.put(key, value);
                }
            }
            // Always present: an empty object when nothing is stored or the stored text does not
            // parse.
            user.put(ADDITIONAL_PARAMS, getAdditionalParams());
        } catch (JSONException e) {
            NLog.e("Unable to build user json " + e.getMessage());
        }
        return user;
    }

    /**
     * Each setter commits on its own, so several updates in a row mean several synchronous writes.
     */
    private void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }
}
