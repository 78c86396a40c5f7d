/*
 * Drives the SDK's API layer against the local ApiRoutes server. Before each test the SyncTask
 * singleton is reset, the test application is applied, the routes are cleared and the base URL is
 * pointed at them. initInstall supplies a device id and FCM token, runs apiInit, and waits for
 * success; every test except the error test calls it first. Calls that take an observer report
 * through seen and are awaited one at a time. Calls without one, and persisted calls, are queued
 * for a started SyncService, whose run runStartedSyncService plays out. The assertions read the
 * server's maps (USERS, EVENTS, PUSH and others) and the request lines that LocalServer logs.
 */
package in.co.cc.nsdk.network;

import static in.co.cc.nsdk.SdkTests.await;
import static in.co.cc.nsdk.SdkTests.useThisApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.sync.SyncTask;

import localserver.ApiRoutes;
import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's API calls from the app's start against the local API server (ApiRoutes).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    /**
     * Callback results; initInstall clears it, so indexes in each test start at 0 after init.
     */
    final List<String> seen = new ArrayList<>();
    Application app;

    @Before
    public void pointAtLocalServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field sync = SyncTask.class.getDeclaredField("sInstance");
        sync.setAccessible(true);
        // Setting the static SyncTask.sInstance to null forces a fresh instance, instead of
        // keeping one built for an earlier test's Application.
        sync.set(null, null);
        useThisApplication();
        ApiRoutes.clear();
        // The base URL is changed after the routes are cleared, so every request from here on goes
        // to an empty local server.
        NAZARASDK.URL.changeBaseURL(ApiRoutes.install());
    }

    /** Plays Android's part for a started SyncService: creates it, waits for stopSelf, destroys it. */
    void runStartedSyncService() {
        // Idles first, so a service start queued on the main looper is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips starts of other services; if no SyncService start was recorded, started becomes
        // null and getComponent throws.
        while (!SyncService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Only create() is called on the service; the test then waits until the service calls
        // stopSelf.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create();
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Drops any further starts so the next pass begins with an empty list of started services.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop repeated starts of the same pass
        }
    }

    String initInstall() {
        // Robolectric's device has no ANDROID_ID; the game overrides the device id param.
        HashMap<String, String> params = new HashMap<>();
        // A device id is given here; the error test skips this step and gets "device_id missing".
        params.put("DEVIE_ID", "device-1");
        NAZARASDK.addParams(params);
        if (NAZARASDK.FirebaseNSDK.getFCMTokenId() == null) {
            // The Firebase stand-in's token went to an earlier test's Application (static state).
            NAZARASDK.FirebaseNSDK.setFCMTokenId("fcm-token");
        }
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            public void onApiInit(boolean status, String message) {
                seen.add("init " + status + " " + message);
            }
        });
        // Waits for the exact success message, so a failed init leaves the await to time out.
        await(() -> seen.contains("init true init ok"));
        seen.clear();
        // The returned nordedex id is the key into the server's USERS, PUSH and APP_IDS maps.
        return NAZARASDK.User.getNordedexId();
    }

    @Test
    public void apiInitIssuesTokensThenApiCreateSendsTheProfile() throws Exception {
        // Nothing has been initialised yet, since initInstall runs only on the next line.
        assertFalse(NAZARASDK.Util.isApiInited());
        String userId = initInstall();
        assertTrue(NAZARASDK.Util.isApiInited());
        // APP_IDS maps each nordedex id to the user id the server issued for it.
        assertEquals(ApiRoutes.APP_IDS.get(userId), NAZARASDK.Util.getUserId());
        // The referral code is taken from the user id the server issued.
        assertEquals(NAZARASDK.Util.getUserId().substring(4, 12), NAZARASDK.ReferralFirebaseModule.getUniqueReferrerCode());
        // The FCM token reached the server's PUSH record during init.
        assertEquals(NAZARASDK.FirebaseNSDK.getFCMTokenId(), ApiRoutes.PUSH.get(userId).getString("fcm_token"));

        NAZARASDK.User.updateFirstName("Asha");
        // The first name is set before apiCreate, so the created profile carries it.
        NAZARASDK.Api.apiCreate((status, message) -> seen.add("create " + status + " " + message));
        await(() -> seen.size() == 1);
        assertEquals("create true user created", seen.get(0));
        assertEquals("Asha", ApiRoutes.USERS.get(userId).getString("first_name"));
        // The stored flag shows the create-user call has been made.
        assertTrue(SPManager.getInstance(app).isApiCreateUserCall());
    }

    @Test
    public void profileAppAttributesReferrerEventAndPushReachTheServer() throws Exception {
        String userId = initInstall();
        NAZARASDK.User.updateEmail("asha@example.org");
        NAZARASDK.Api.updateUserDetails((status, response) -> seen.add("update " + status));
        await(() -> seen.size() == 1);
        NAZARASDK.Api.getUserProfile((status, response) -> seen.add("profile " + status));
        await(() -> seen.size() == 2);
        NAZARASDK.Api.getAppAttributes((status, response) -> seen.add("app " + status));
        await(() -> seen.size() == 3);
        NAZARASDK.App.updateVersion("1.01");
        NAZARASDK.Api.updateAppAttributes((status, response) -> seen.add("updateApp " + status));
        await(() -> seen.size() == 4);
        // In the expected list, the first getAppAttributes fails and this one succeeds after
        // updateAppAttributes.
        NAZARASDK.Api.getAppAttributes((status, response) -> seen.add("app " + status));
        await(() -> seen.size() == 5);
        // The delete, both referrer calls and the push enable are not awaited one by one; the test
        // waits for all nine results and checks these four with containsAll, in any order.
        NAZARASDK.Api.deleteAppAttributes((status, response) -> seen.add("delete " + status));
        HashMap<String, String> referrer = new HashMap<>();
        referrer.put("utm_source", "store");
        NAZARASDK.Api.sendInstallReferrer(referrer, (status, response) -> seen.add("referrer " + status));
        // An empty referrer map is expected to report false, while the map with utm_source reports
        // true.
        NAZARASDK.Api.sendInstallReferrer(new HashMap<String, String>(), (status, response) -> seen.add("referrer " + status));
        NAZARASDK.FirebaseNSDK.enable((success, isEnable, error) -> seen.add("push " + success + " " + isEnable));
        await(() -> seen.size() == 9);
        assertEquals("[update true, profile true, app false, updateApp true, app true]", seen.subList(0, 5).toString());
        assertTrue(seen.toString(), seen.containsAll(java.util.Arrays.asList("delete true", "referrer true", "referrer false", "push true true")));
        assertEquals("asha@example.org", ApiRoutes.USERS.get(userId).getString("email"));
        assertEquals("asha@example.org", NAZARASDK.User.getEmail());
        assertEquals("1.01", NAZARASDK.App.getAppVersion());
        // deleteAppAttributes removed the user's entry from the server.
        assertFalse(ApiRoutes.APP_ATTRIBUTES.containsKey(userId));
        assertEquals("store", ApiRoutes.INSTALL_REFERRERS.get(0).getString("utm_source"));
        assertTrue(ApiRoutes.PUSH.get(userId).getBoolean("enabled"));

        // Without an observer the update, like Event.event, goes through the persisted queue.
        NAZARASDK.User.updateCity("Pune");
        NAZARASDK.Api.updateUserDetails(null);
        NAZARASDK.Event.event(NAZARASDK.Event.getEventBuilder().setEventName("level_up").addParam("level", 3).build());
        NAZARASDK.FirebaseNSDK.disable();
        // The observerless update, the event and the disable are all handled during this service
        // pass.
        runStartedSyncService();
        // The push state is polled rather than checked at once; optBoolean gives false when
        // "enabled" is absent.
        await(() -> !ApiRoutes.PUSH.get(userId).optBoolean("enabled"));
        assertEquals("Pune", ApiRoutes.USERS.get(userId).getString("city"));
        // Index 0 is the only event this test sends, with its level param of 3.
        assertEquals(3, ApiRoutes.EVENTS.get(0).getJSONObject("event_params").getInt("level"));
        assertFalse(SPManager.getInstance(app).getEnabledNotification());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallSucceeds() {
        String userId = initInstall();
        // Expires the server-side access tokens so the next call must refresh first.
        ApiRoutes.expireAccessTokens();
        // Only requests logged after this point are examined.
        int before = LocalServer.requests().size();
        NAZARASDK.Api.getUserProfile((status, response) -> seen.add("profile " + status));
        await(() -> seen.size() == 1);
        assertEquals("profile true", seen.get(0));
        List<String> requests = LocalServer.requests().subList(before, LocalServer.requests().size());
        int refresh = requests.indexOf("POST /api/v1/token/refresh");
        // The refresh comes after the first users/me call, and the last users/me call comes after
        // the refresh, so the call was retried with a new token.
        assertTrue(requests.toString(), refresh > requests.indexOf("GET /api/v1/users/me")
                && requests.lastIndexOf("GET /api/v1/users/me") > refresh);
        // Refreshing the token leaves the user's nordedex id unchanged.
        assertEquals(userId, NAZARASDK.User.getNordedexId());
    }

    @Test
    public void offlinePersistedRequestsAreSentInPriorityOrderWhenTheNetworkReturns() throws Exception {
        initInstall();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the online network info so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline, so the persisted calls below stay in the queue.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Priorities are 1 for "low", 5 for the user update and 3 for "mid".
        NAZARASDK.Persist.Event.event(NAZARASDK.Event.getEventBuilder().setEventName("low").build(), 1);
        NAZARASDK.User.updateCity("Pune");
        NAZARASDK.Persist.updateUserDetails(5);
        NAZARASDK.Persist.Event.event(NAZARASDK.Event.getEventBuilder().setEventName("mid").build(), 3);
        shadowOf(Looper.getMainLooper()).idle();
        // While offline, no sync service is started.
        assertNull(shadowOf(app).getNextStartedService());

        // Back online: the first event sent ("mid") gets a server error.
        ApiRoutes.failNext("/events", 1);
        shadowOf(cm).setActiveNetworkInfo(online);
        int before = LocalServer.requests().size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStartedSyncService();
        List<String> requests = LocalServer.requests();
        // Requests go out highest priority first (5, 3, 1), and the failed "mid" is not retried in
        // the same pass.
        assertEquals("[PUT /api/v1/users/me, POST /api/v1/events, POST /api/v1/events]",
                requests.subList(before, requests.size()).toString());
        assertEquals("Pune", ApiRoutes.USERS.get(NAZARASDK.User.getNordedexId()).getString("city"));
        // Only "low" was stored on the server during the first pass.
        assertEquals(1, ApiRoutes.EVENTS.size());
        assertEquals("low", ApiRoutes.EVENTS.get(0).getString("event_name"));

        // The next pass retries the failed one, once, and empties the queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runStartedSyncService();
        assertEquals(2, ApiRoutes.EVENTS.size());
        assertEquals("mid", ApiRoutes.EVENTS.get(1).getString("event_name"));
        // getTopRequest is null once the queue is empty.
        assertNull(MySQLiteHelper.getInstance(app).getTopRequest());
    }

    @Test
    public void callsBeforeInitAndBadInputGetTheServersError() {
        // An empty base URL is set here, yet the two calls below still get the not-inited error.
        NAZARASDK.URL.changeBaseURL("");
        NAZARASDK.Api.apiCreate((status, message) -> seen.add("create " + status + " " + message));
        NAZARASDK.Api.getUserProfile((status, response) -> seen.add("profile " + status));
        await(() -> seen.size() == 2);
        // apiCreate reports the not-inited message, and getUserProfile reports only false.
        assertEquals("[create false Api not inited: call apiInit first, profile false]", seen.toString());

        NAZARASDK.Api.apiInit((status, message) -> seen.add("init " + status + " " + message));
        await(() -> seen.size() == 3);
        // apiInit without a device id param fails with "device_id missing".
        assertEquals("init false device_id missing", seen.get(2));
    }
}
