// Stand-in for the InMobi SDK's InMobiSdk: records the account id and consent it is given;
// not the real SDK.
package com.inmobi.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class InMobiSdk {

    public enum LogLevel { NONE, ERROR, DEBUG }

    private static String accountId;
    private static JSONObject consent;

    public static void setLogLevel(LogLevel level) {
    }

    public static void init(Context context, String account, JSONObject consentObject) {
        accountId = account;
        consent = consentObject;
    }

    /** True once init was given a non-empty account id; ad requests need it. */
    public static boolean isInitialized() {
        return !TextUtils.isEmpty(accountId);
    }

    public static JSONObject getConsent() {
        return consent;
    }
}
