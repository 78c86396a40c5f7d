package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import in.co.cc.nsdk.utils.NLog;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the API server knows it: what Android reports, the additional params the game
 * adds, and the created/updated times the server answers with.
 */
public class DeviceManager extends StoredAttributes {

    private static final String PREF_NAME = "nsdkDevice";

    private static DeviceManager sInstance;

    private DeviceManager(Context applicationContext) {
        super(applicationContext, PREF_NAME, CREATED_ON, UPDATED_ON);
    }

    public static synchronized DeviceManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new DeviceManager(applicationContext);
        }
        return sInstance;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The first three digits of the network operator code; null without a mobile network.
     */
    public String getMcc() {
        String operator = getOperator();
        return operator == null ? null : operator.substring(0, 3);
    }

    public String getMnc() {
        String operator = getOperator();
        return operator == null ? null : operator.substring(3);
    }

    /**
     * Null where the app may not read it (no READ_PHONE_STATE, or Android 10 and later).
     */
    @SuppressWarnings("deprecation")
    public String getIMEI() {
        try {
            return telephony().getDeviceId();
        } catch (Throwable e) {
            NLog.d("IMEI not available: " + e.getMessage());
            return null;
        }
    }

    public String getIMSI() {
        try {
            return telephony().getSubscriberId();
        } catch (Throwable e) {
            NLog.d("IMSI not available: " + e.getMessage());
            return null;
        }
    }

    /**
     * The Google advertising id from Play services; null where Play services can't give it.
     */
    public String getAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            NLog.d("Advertising id not available: " + e.getMessage());
            return null;
        }
    }

    public JSONObject getAdditionalAttributes() {
        return additionalParams();
    }

    /**
     * The device as sent to the server.
     */
    public JSONObject toJson() {
        JSONObject device = new JSONObject();
        try {
            device.put("model", getModel());
            device.put("manufacturer", getManufacturer());
            device.put("os", getOs());
            device.put("mcc", getMcc());
            device.put("mnc", getMnc());
            device.put(ADDITIONAL_PARAMS, getAdditionalAttributes());
        } catch (JSONException e) {
            NLog.e("Unable to build device json " + e.getMessage());
        }
        return device;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private String getOperator() {
        try {
            String operator = telephony().getNetworkOperator();
            return operator != null && operator.length() > 3 ? operator : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
