/*
 * Tests install acquisition against the local API routes. One test sends a referrer broadcast
 * after API init, then checks that the install data and subscription flag are stored and that
 * sdkInstallReferrer posts the referrer once even when called twice. The other sets a store
 * installer and sends no referrer, then checks that nothing is stored or posted. Callbacks from
 * the SDK are written to seen in arrival order, and each test compares the whole list at the end.
 */
package in.co.cc.nsdk.acquisition;

import static in.co.cc.nsdk.SdkTests.await;
import static in.co.cc.nsdk.SdkTests.useThisApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.network.observers.InitApiObserver;

import localserver.ApiRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AcquisitionJobTest {

    /**
     * Built fresh for each test; the acquisition calls in both tests run after this activity has
     * started.
     */
    private Activity activity;
    /**
     * Holds one entry per listener call, in order, so the final toString check also confirms the
     * order of the callbacks.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Binds the static SDK instance to this test's Application before the old routes are
        // cleared and the base URL is pointed at a new set.
        useThisApplication();
        ApiRoutes.clear();
        NAZARASDK.URL.changeBaseURL(ApiRoutes.install());
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
    }

    @Test
    public void referrerBroadcastIsStoredAndSentOnce() {
        NAZARASDK.Acquisition.init(new AcquisitionListener() {
            public void onAcquisitionSource(boolean isFromUnknown, String installer) {
                seen.add("source unknown=" + isFromUnknown);
            }
        });
        NAZARASDK.Acquisition.NordedexInstallTacking.init(new InstallTrackListener() {
            public void onInstallTracked(HashMap<String, String> installData) {
                seen.add("tracked " + installData.get("utm_source"));
            }
        });
        // Robolectric's device has no ANDROID_ID; the game gives the device id param.
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVIE_ID", "device-7");
        NAZARASDK.addParams(params);
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            public void onApiInit(boolean status, String message) {
                seen.add("init " + status);
            }
        });
        // The referrer is broadcast only once API init has reported success.
        await(() -> seen.contains("init true"));

        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=partner_store&utm_medium=subscription"));
        // Running the looper delivers the broadcast to its receiver before the install data is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("partner_store", NAZARASDK.Acquisition.getInstallData().get("utm_source"));
        assertTrue(NAZARASDK.Util.checkAppSubscription());

        NAZARASDK.sdkInstallReferrer();
        // idleFor moves the looper clock forward five seconds, so work the SDK has delayed can
        // run; await then waits for the request to reach the routes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> ApiRoutes.INSTALL_REFERRERS.size() == 1);
        // The second call gets the same five seconds, plus a 300 ms real sleep and another idle,
        // so that a second request would have time to arrive before the count is checked.
        NAZARASDK.sdkInstallReferrer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ApiRoutes.INSTALL_REFERRERS.size());
        assertEquals("partner_store", ApiRoutes.INSTALL_REFERRERS.get(0).optString("utm_source"));
        // The order of the callbacks is fixed: the acquisition source first, then API init, then
        // install tracking once the referrer has been stored.
        assertEquals("[source unknown=true, init true, tracked partner_store]", seen.toString());
    }

    @Test
    public void storeInstallWithoutReferrerSendsNothing() {
        // With a store installer set, the acquisition callback reports unknown=false.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        NAZARASDK.Acquisition.init(new AcquisitionListener() {
            public void onAcquisitionSource(boolean isFromUnknown, String installer) {
                seen.add("source unknown=" + isFromUnknown);
            }
        });
        // A broadcast without a referrer keeps nothing.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        NAZARASDK.sdkInstallReferrer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals("[source unknown=false]", seen.toString());
        assertFalse(NAZARASDK.Acquisition.getSource());
        assertNull(NAZARASDK.Acquisition.getInstallData());
        assertFalse(NAZARASDK.Util.checkAppSubscription());
        assertTrue(ApiRoutes.INSTALL_REFERRERS.isEmpty());
    }

    /**
     * Turns an interrupt into an unchecked exception, so the test methods need no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
