package in.co.cc.nsdk.network;

import android.content.Context;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers every API request carries, and cancelling of the queued requests.
 */
public class NetworkHelper {

    /**
     * The app secret (the "x-nordedex-app-secret-key" param given to NAZARASDK.init), the package
     * name, the device id param, and the current access token when there is one.
     */
    public static Map<String, String> getGenericHeader(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        HashMap<String, String> params = PreferenceUtils.getParams(context);
        String secret = params.get(NetworkConstants.HEADER_APP_SECRET);
        if (secret != null) {
            headers.put(NetworkConstants.HEADER_APP_SECRET, secret);
        }
        String deviceId = params.get("DEVIE_ID");
        if (deviceId != null) {
            headers.put(NetworkConstants.HEADER_DEVICE_ID, deviceId);
        }
        headers.put(NetworkConstants.HEADER_PACKAGE, context.getPackageName());
        headers.put("Accept", "application/json");
        String accessToken = TokenManager.getsInstance(context).getAccessToken();
        if (accessToken != null) {
            headers.put(NetworkConstants.HEADER_AUTHORIZATION, "Bearer " + accessToken);
        }
        return headers;
    }

    /**
     * Cancels the stored (persisted) requests that are queued or in flight; their observers get
     * no answer. Calls made directly by the game are left running.
     */
    public static void destroyAllRequests(Context context) {
        VolleyHelper.getInstance(context).cancelPersistedRequests();
    }
}
