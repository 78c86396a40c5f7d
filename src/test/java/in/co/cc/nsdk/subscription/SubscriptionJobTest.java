/*
 * Runs the SDK's subscription flow under Robolectric against the billing service with one listed
 * product. It checks three cases: an unpaid user, a paid user, and a config that is limited to
 * another device. Before each test, setUp builds an activity and clears the subscribed flag. Each
 * test then passes a subscription config to start, which initialises the SDK and drains the main
 * looper, and reads the dialog and subscription state afterwards. Ownership lives in the billing
 * service's static owned set, which setPaid edits by reflection and unpay empties after every
 * test, so no test inherits another's purchase.
 */
package in.co.cc.nsdk.subscription;

import static in.co.cc.nsdk.SdkTests.useThisApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dradero.chhotabheem.TLPNordedexActivity;

import in.co.cc.nsdk.NAZARASDK;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

    private static final String SKU = "premium_monthly";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        useThisApplication();
        // This price is the text the unpaid test looks for in the offer dialog; products is a
        // static map, so adding the same sku before every test just overwrites the entry.
        InAppBillingService.addProduct(SKU, "Rs 99.00");
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        NAZARASDK.GoogleSubscription.setUserSubscribe(false);
    }

    /** Test code alone makes the user paid: it puts the sku into the stand-in's owned set. */
    @SuppressWarnings("unchecked")
    private static void setPaid(boolean paid) throws Exception {
        // owned is a private static field, so reflection is the only way in, and get(null) needs
        // no instance.
        java.lang.reflect.Field field = InAppBillingService.class.getDeclaredField("owned");
        field.setAccessible(true);
        java.util.Set<String> owned = (java.util.Set<String>) field.get(null);
        if (paid) {
            owned.add(SKU);
        } else {
            owned.remove(SKU);
        }
    }

    @After
    public void unpay() throws Exception {
        setPaid(false);
    }

    private void start(String subscription) {
        NAZARASDK.AppConfig.updateParams("{\"subscription\":" + subscription + "}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        NAZARASDK.initializeNSDK(activity);
        // Idling the main looper runs whatever initialisation posted there, so any dialog and the
        // subscription flag are settled before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidUserIsOfferedTheStorePriceAndThePurchaseDoesNotComplete() {
        start("{\"enable_new\":true,\"subscriptionID\":\"" + SKU + "\",\"is_subscription\":true,\"gratify_value\":\"500\"}");
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("Rs 99.00"));

        // The sku is listed but not owned, so getBuyIntent answers billing unavailable and
        // pressing buy leaves the user unsubscribed.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        // A purchase screen result the store does not back up changes nothing.
        NAZARASDK.onActivityResult(3444, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertFalse(NAZARASDK.GoogleSubscription.isUserSubscribe());
        assertEquals("500", CheckUserSubscription.getInstance().getGratify_value());
    }

    @Test
    public void paidUserIsSubscribedWithoutAnOffer() throws Exception {
        setPaid(true);
        start("{\"enable_new\":true,\"subscriptionID\":\"" + SKU + "\",\"is_subscription\":true}");
        assertTrue(NAZARASDK.GoogleSubscription.isUserSubscribe());
        // getPurchases now lists the sku, and the test expects that alone to subscribe the user
        // without showing any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void testOnlyConfigLeavesOtherDevicesAlone() {
        // enable_device_id names a device other than the one the test runs on, so subscriptions
        // are expected to stay off and no dialog to appear.
        start("{\"enable_new\":true,\"test_enable\":true,\"enable_device_id\":\"some-test-device\",\"subscriptionID\":\"" + SKU + "\"}");
        assertFalse(NAZARASDK.GoogleSubscription.isSubscriptionAvailable());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
