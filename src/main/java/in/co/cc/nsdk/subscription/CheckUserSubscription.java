/*
 * Copies the config's subscription values in through enable, decides through isEnabled whether the
 * feature applies to this app version and user, and through init asks SubscriptionBase whether the
 * store lists the product as owned, keeping the answer in isUserSubscribe. enable must run before
 * init, since init passes subscriptionID, license_key and debug on, and SubscriptionBase reads
 * is_subscription from this instance to choose "subs" or "inapp". The dialogs log analytics events
 * and send the purchase outcome to the caller's listener. onActivityResult and onDestroy reach
 * SubscriptionBase through peek, so they never create an instance.
 */
package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;

import java.util.HashMap;

/**
 * Holds the config's subscription section, the user's subscribed flag for this run, and the
 * subscribe and congratulations dialogs. The flag follows the store's answers.
 */
public class CheckUserSubscription {

    private static final String TAG = "SUBSCRIPTION";
    /**
     * Every analytics event from this class goes under this one name; the "action" entry tells
     * them apart.
     */
    private static final String EVENT = "nordedex_google_subscription";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CheckUserSubscription sInstance;

    public boolean enable_new;
    public String enable_version;
    public String enable_device_id;
    public boolean test_enable;
    public String subscriptionID;
    public boolean debug;
    public String license_key;
    public boolean is_subscription;
    public String gratify_value;

    private boolean isUserSubscribe;
    private CheckSubscriptionCallback mCallback;

    public static CheckUserSubscription getInstance() {
        if (sInstance == null) {
            sInstance = new CheckUserSubscription();
        }
        return sInstance;
    }

    /**
     * Only the fields assigned below are kept on the instance.
     */
    public void enable(boolean enable_new, String enable_version, String enable_device_id, boolean test_enable,
                       String subscriptionID, String subscriptionURL, String redir_app_package, boolean debug,
                       String app_secret, String license_key, boolean is_subscription, String gratify_value) {
        this.enable_new = enable_new;
        this.enable_version = enable_version;
        this.enable_device_id = enable_device_id;
        this.test_enable = test_enable;
        this.subscriptionID = subscriptionID;
        this.debug = debug;
        this.license_key = license_key;
        this.is_subscription = is_subscription;
        this.gratify_value = gratify_value;
    }

    /**
     * On when the config turns it on, for the listed app versions (";"-separated, empty = all),
     * and, while test_enable is set, only on the listed device ids.
     */
    public boolean isEnabled() {
        if (!enable_new) {
            return false;
        }
        // An empty enable_version skips the version check, so every app version passes; otherwise
        // the current version must be in the list.
        if (!TextUtils.isEmpty(enable_version) && !ForceUpdateManager.listContains(enable_version, NAZARASDK.Util.getAppVersion())) {
            return false;
        }
        // The version check has already passed here; with test_enable on, the value compared
        // against enable_device_id is the one NAZARASDK.Util.getUserId returns.
        if (test_enable) {
            return ForceUpdateManager.listContains(enable_device_id, NAZARASDK.Util.getUserId());
        }
        return true;
    }

    /**
     * False until init gets an answer from the store; each later answer overwrites it.
     */
    public boolean getUserSubscribe() {
        return isUserSubscribe;
    }

    public void setUserSubscribe(boolean isUserSubscribe) {
        this.isUserSubscribe = isUserSubscribe;
    }

    public void setContext(Activity activity) {
    }

    /**
     * Asks the store whether the user owns the subscription and tells the callback.
     */
    public void init(Activity activity, CheckSubscriptionCallback callback) {
        // Kept in a field so onDestroy can clear it; an answer arriving after that still sets the
        // flag but calls nobody.
        mCallback = callback;
        // getInstance(activity) also records the activity that SubscriptionBase uses for the
        // package name.
        SubscriptionBase.getInstance(activity).initGoogleSubscription(subscriptionID, license_key, debug,
                new InitSubscriptionObserver() {
                    @Override
                    public void onSuccess() {
                        // The flag is set before the callback runs, so the callback can already
                        // read getUserSubscribe.
                        setUserSubscribe(true);
                        if (mCallback != null) {
                            mCallback.onSubscriptionChecked(true);
                        }
                    }

                    @Override
                    public void onFailure() {
                        setUserSubscribe(false);
                        if (mCallback != null) {
                            mCallback.onSubscriptionChecked(false);
                        }
                    }
                });
    }

    /**
     * The offer with the store's price; Subscribe starts the purchase, Not now declines.
     */
    public void showDialog(final Activity activity, String price, final SubscriptionDialogListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "SUBSCRIPTION_DIALOG_SHOWN");
        param.put("price", price);
        // Logged before the dialog is built; price may be empty here.
        TDLogEvent(param);
        // A null or empty price gives the message without a price.
        String message = TextUtils.isEmpty(price) ? "Subscribe to play without limits."
                : "Subscribe to play without limits for " + price + ".";
        new AlertDialog.Builder(activity)
                .setTitle("Subscription")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Wraps listener so each outcome is logged before being passed on; success
                        // may come later, from handleActivityResult once the store's screen
                        // returns.
                        SubscriptionBase.getInstance(activity).subscribe(activity, new SubscriptionDialogListener() {
                            @Override
                            public void onSuccess(String msg) {
                                HashMap<String, String> p = new HashMap<>();
                                p.put("action", "SUBSCRIPTION_SUCCESS");
                                TDLogEvent(p);
                                listener.onSuccess(msg);
                            }

                            @Override
                            public void onError(String msg) {
                                HashMap<String, String> p = new HashMap<>();
                                p.put("action", "SUBSCRIPTION_FAILED");
                                p.put("message", msg);
                                TDLogEvent(p);
                                listener.onError(msg);
                            }
                        });
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> p = new HashMap<>();
                        p.put("action", "SUBSCRIPTION_DECLINED");
                        TDLogEvent(p);
                        // A decline reaches the listener as onError, so the message is the only
                        // thing that tells it apart from a failed purchase.
                        listener.onError("User declined");
                    }
                })
                .show();
    }

    public void showCongratulationsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Congratulations")
                .setMessage("You are now subscribed.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * With debug on, the event is also printed at error level under TAG.
     */
    public void TDLogEvent(HashMap<String, String> param) {
        if (debug) {
            Log.e(TAG, "TDLogEvent " + param);
        }
        NAZARASDK.Analytics.TDLogEvent(EVENT, param);
    }

    /** What a subscriber is given, as the config says. */
    public String getGratify_value() {
        return gratify_value;
    }

    /**
     * The activity must pass its results here for a started purchase to report back; request codes
     * SubscriptionBase does not use are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SubscriptionBase base = SubscriptionBase.peek();
        if (base != null) {
            base.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /** Drops the callback and the store connection. */
    public void onDestroy() {
        // After dispose SubscriptionBase has no service, so subscribe reports "Billing not
        // available" until init runs again.
        mCallback = null;
        SubscriptionBase base = SubscriptionBase.peek();
        if (base != null) {
            base.dispose();
        }
    }
}
