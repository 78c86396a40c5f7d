/*
 * Checks Firebase-backed SDK jobs, each after a fresh app start: getting the FCM token and
 * registering it with the API, anonymous sign-in, and Performance Monitoring under its config
 * switch. Asynchronous work is awaited by polling. The poll sleeps so background threads can run,
 * and drains the main looper so their callbacks are delivered.
 */
package in.co.cc.nsdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.google.firebase.perf.FirebasePerformance;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import localserver.ApiRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** FCM token, push enable/disable, anonymous sign-in and Firebase Performance, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {

    /**
     * Polls at most 100 times, 50 ms apart, about five seconds in all, then fails if the condition
     * is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static Activity startApp() {
        Activity activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test public void initNsdkGetsTheTokenThenInitsTheApi() throws Exception {
        ApiRoutes.clear();
        // install returns the base URL of the local API routes, which were emptied first so PUSH
        // holds only this test's requests.
        String api = ApiRoutes.install();
        startApp();
        // Pointing the SDK at the local server after the start means the calls initNSDK makes
        // below go there.
        NAZARASDK.URL.changeBaseURL(api);
        // Robolectric's device has no ANDROID_ID; the game hands in the device id.
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // The key is passed exactly as spelled, "DEVIE_ID".
        params.put("DEVIE_ID", "device-push");
        NAZARASDK.addParams(params);
        final List<String> seen = new ArrayList<>();
        // The callback receives the init status, and the test waits for a true one before reading
        // the token.
        NAZARASDK.FirebaseNSDK.initNSDK((status, message) -> seen.add("init:" + status));
        waitFor(() -> seen.contains("init:true"));
        String token = NAZARASDK.FirebaseNSDK.getFCMTokenId();
        assertNotNull(token);
        // Exactly one push registration must reach the API, carrying the same token the SDK
        // reports.
        assertEquals(1, ApiRoutes.PUSH.size());
        assertEquals(token, ApiRoutes.PUSH.values().iterator().next().getString("fcm_token"));
    }

    @Test public void anAnonymousSignInGivesAUserId() throws Exception {
        Activity activity = startApp();
        // The main looper is drained after askPermission so its posted work has run before the
        // sign-in is checked.
        NAZARASDK.Util.askPermission(activity, granted -> { });
        shadowOf(Looper.getMainLooper()).idle();
        String uid = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
        assertFalse(uid.isEmpty());
        assertTrue(NAZARASDK.FirebaseNSDK.getFirebaseAuth().getCurrentUser().isAnonymous());
        // The same id is stored in SPManager, read with the SDK's own context because its
        // singletons keep the first test's application.
        assertEquals(uid, SPManager.getInstance(PushJobsTest.sdkContext()).getFirebaseAuthId());
    }

    @Test public void performanceMonitoringFollowsTheConfig() {
        Activity activity = startApp();
        // updateParams followed by reflectFromAppConfig(0) sets what FirebasePerformance.isEnabled
        // reports.
        NAZARASDK.AppConfig.updateParams("{\"fpm_model\":{\"enable\":true}}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        assertTrue(NAZARASDK.FirebasePerformance.isEnabled());
        NAZARASDK.FirebasePerformance.init(activity);
        assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        NAZARASDK.FirebasePerformance.enableFPM(false);
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());

        NAZARASDK.AppConfig.updateParams("{\"fpm_model\":{\"enable\":false}}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        // With the config off, enableFPM(true) must leave collection off, so the config outranks
        // the direct call.
        NAZARASDK.FirebasePerformance.enableFPM(true);
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
    }
}
