package in.co.cc.nsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import in.co.cc.nsdk.AdGydeManager;
import in.co.cc.nsdk.acquisition.InstallTrackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the store's install-referrer broadcast (com.android.vending.INSTALL_REFERRER), keeps
 * its "referrer" string, and reads it back as key/value pairs. NAZARASDK.sdkInstallReferrer sends
 * it once and then marks it as sent here.
 */
public class ManageInstallReceiver extends BroadcastReceiver {

    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String PREFS = "nsdk_install_referrer";
    private static final String KEY_REFERRER = "csi_referrer";
    private static final String KEY_TRACKING = "install_analytics";
    private static final String INSTALL_SEND = "INSTALL_SEND";

    private static ManageInstallReceiver sInstance;
    private static InstallTrackListener sListener;

    public static ManageInstallReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ManageInstallReceiver();
        }
        return sInstance;
    }

    /**
     * The listener hears of every referrer stored from now on.
     */
    public void init(InstallTrackListener iListener) {
        sListener = iListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        NLog.d("Install referrer received: " + referrer);
        if (!TextUtils.isEmpty(referrer)) {
            prefs(context).edit().putString(KEY_REFERRER, referrer).apply();
            if (sListener != null) {
                sListener.onInstallTracked((HashMap<String, String>) retrieveCSIReferrer(context));
            }
        }
        // AdGyde reads the same broadcast for its own attribution.
        try {
            AdGydeManager.getInstance().installTracking(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored referrer as its key/value pairs (e.g. utm_source=x&utm_medium=y), with the whole
     * string under "referrer"; null when no referrer was received.
     */
    public static Map<String, String> retrieveCSIReferrer(Context context) {
        if (context == null) {
            return null;
        }
        String referrer = prefs(context).getString(KEY_REFERRER, null);
        if (TextUtils.isEmpty(referrer)) {
            return null;
        }
        HashMap<String, String> data = new HashMap<>();
        Uri uri = Uri.parse("nsdk://referrer?" + referrer);
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            data.put(name, value == null ? "" : value);
        }
        data.put("referrer", referrer);
        return data;
    }

    /**
     * "INSTALL_SEND" under "install_analytics" once the referrer was sent; "" for a key not set.
     */
    public String getInstallTracking(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public void setInstallTracking(boolean isSent, Context context) {
        prefs(context).edit().putString(KEY_TRACKING, isSent ? INSTALL_SEND : "").apply();
    }

    /**
     * True when the app came through a subscription campaign: the stored referrer's utm_medium is
     * "subscription".
     */
    public static boolean checkAppSubscription(Context context) {
        Map<String, String> data = retrieveCSIReferrer(context);
        return data != null && "subscription".equalsIgnoreCase(data.get("utm_medium"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
