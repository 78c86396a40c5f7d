/*
 * Stand-in for Google Play's in-app billing service (the Play Store side of a purchase): not the
 * real service. It keeps a product list, and it answers UNPAID: it lists no purchases and a buy
 * request does not complete (billing unavailable). Nothing here makes a user paid.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    private static final InAppBillingService sService = new InAppBillingService();
    /** sku -> price, as the store lists the app's products. */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** skus this user owns: always empty here. */
    private static final Set<String> owned = new HashSet<>();

    private InAppBillingService() {
    }

    /** Stands in for binding to the Play Store's billing service. */
    public static InAppBillingService bind(Context context) {
        return context == null ? null : sService;
    }

    /** Lists a product in the store, as the developer console does. */
    public static synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("subs".equals(type) || "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Details (productId, type, price as JSON) of the listed skus; unknown skus are left out. */
    public synchronized Bundle getSkuDetails(String packageName, String type, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", products.get(sku)).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(DETAILS_LIST, details);
        return bundle;
    }

    /** No purchase completes here: an owned sku answers "already owned", any other "unavailable". */
    public synchronized Bundle getBuyIntent(String packageName, String sku, String type) {
        Bundle bundle = new Bundle();
        if (!products.containsKey(sku)) {
            bundle.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
        } else {
            bundle.putInt(RESPONSE_CODE, owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE);
        }
        return bundle;
    }

    /** The skus the user owns. */
    public synchronized Bundle getPurchases(String packageName, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<>(owned));
        return bundle;
    }
}
