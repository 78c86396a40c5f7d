package in.co.cc.nsdk.subscription;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the store's billing service for the one configured product: whether the user owns it,
 * its price, and the purchase. Whether the user is subscribed is always the store's answer.
 */
public class SubscriptionBase {

    /** Request code of the store's purchase screen. */
    public static final int PURCHASE_REQUEST = 3444;
    /** Request code of the store's subscription page. */
    public static final int MANAGE_REQUEST = 5485;
    private static final String TAG = "SUBSCRIPTION";
    private static final int API_VERSION = 3;

    private static SubscriptionBase sInstance;

    private Activity mActivity;
    private InAppBillingService mService;
    private String mSku;
    private boolean mDebug;
    private SubscriptionDialogListener mPurchaseListener;

    public interface IABPriceListener {
        void onResponse(String data);
    }

    public static SubscriptionBase getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new SubscriptionBase();
        }
        if (activity != null) {
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    /** The instance if one was made, without making one. */
    static SubscriptionBase peek() {
        return sInstance;
    }

    /**
     * Connects to the billing service, then asks it whether the user owns subscriptionID.
     */
    public void initGoogleSubscription(String subscriptionID, String licenseKey, boolean debug, InitSubscriptionObserver observer) {
        mSku = subscriptionID;
        mDebug = debug;
        mService = InAppBillingService.bind(mActivity);
        if (mService == null || mSku == null || mSku.isEmpty()
                || mService.isBillingSupported(API_VERSION, packageName(), productType()) != InAppBillingService.RESULT_OK) {
            log("billing not available for " + mSku);
            observer.onFailure();
            return;
        }
        if (isOwned()) {
            observer.onSuccess();
        } else {
            observer.onFailure();
        }
    }

    /** Asks the store whether the user owns the product now. */
    public boolean isOwned() {
        if (mService == null) {
            return false;
        }
        Bundle owned = mService.getPurchases(packageName(), productType());
        ArrayList<String> skus = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_ITEM_LIST);
        return owned.getInt(InAppBillingService.RESPONSE_CODE) == InAppBillingService.RESULT_OK
                && skus != null && skus.contains(mSku);
    }

    /** The store's price of the product, or "" when the store does not list it. */
    public void getSkuPrice(IABPriceListener listener) {
        String price = "";
        if (mService != null) {
            List<String> skus = Collections.singletonList(mSku);
            ArrayList<String> details = mService.getSkuDetails(packageName(), productType(), skus)
                    .getStringArrayList(InAppBillingService.DETAILS_LIST);
            try {
                if (details != null && !details.isEmpty()) {
                    price = new JSONObject(details.get(0)).optString("price", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        log("price of " + mSku + " = " + price);
        listener.onResponse(price);
    }

    /**
     * Starts the purchase. The store's screen answers through onActivityResult (PURCHASE_REQUEST);
     * a product the user already owns counts as bought, every other answer as not bought.
     */
    public void subscribe(Activity activity, SubscriptionDialogListener listener) {
        if (mService == null) {
            listener.onError("Billing not available");
            return;
        }
        Bundle buy = mService.getBuyIntent(packageName(), mSku, productType());
        int code = buy.getInt(InAppBillingService.RESPONSE_CODE);
        log("buy " + mSku + " response " + code);
        if (code == InAppBillingService.RESULT_ITEM_ALREADY_OWNED) {
            listener.onSuccess("Already subscribed");
        } else if (code == InAppBillingService.RESULT_OK && buy.getParcelable(InAppBillingService.BUY_INTENT) != null) {
            mPurchaseListener = listener;
            try {
                PendingIntent pending = buy.getParcelable(InAppBillingService.BUY_INTENT);
                activity.startIntentSenderForResult(pending.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
            } catch (Exception e) {
                mPurchaseListener = null;
                listener.onError("Purchase could not start");
            }
        } else {
            listener.onError("Purchase not completed (" + code + ")");
        }
    }

    /**
     * Result of the store's screens. Whatever the screen returned, the store is asked again, and
     * only a product it lists as owned counts as bought.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST && requestCode != MANAGE_REQUEST) {
            return false;
        }
        SubscriptionDialogListener listener = mPurchaseListener;
        mPurchaseListener = null;
        boolean owned = isOwned();
        log("activity result " + requestCode + "/" + resultCode + " owned " + owned);
        if (listener != null) {
            if (owned) {
                listener.onSuccess("Subscribed");
            } else {
                listener.onError("Purchase not completed");
            }
        }
        return true;
    }

    public void dispose() {
        mPurchaseListener = null;
        mService = null;
        mActivity = null;
    }

    private String productType() {
        return CheckUserSubscription.getInstance().is_subscription ? "subs" : "inapp";
    }

    private String packageName() {
        return mActivity != null ? mActivity.getPackageName() : null;
    }

    private void log(String msg) {
        if (mDebug) {
            Log.e(TAG, msg);
        }
    }
}
