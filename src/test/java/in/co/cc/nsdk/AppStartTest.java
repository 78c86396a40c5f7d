/*
 * Covers what the Application sets up when it starts and what a game reads first. Each test starts
 * from a freshly initialised SDK bound to this test's Application, because the SDK keeps its
 * instance in the static field sInstance. The tests check the ids, secret, version and config read
 * from resources; that a missing app_secret aborts startup; how params merge across restarts;
 * app-config parsing; utility and permission handling; and funnel events reaching the TreasureData
 * collector.
 */
package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;

import com.dradero.chhotabheem.R;
import com.dradero.chhotabheem.TLPNordedexActivity;
import com.nordedex.mopub.NSDKApplication;
import com.nordedex.mopub.NSDKMoPub;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.utils.NLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's start sets up (resources, params, config, flags, both activities), and what the
 * game reads first: params, app config, Util, and the MoPub layer's events.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Builds a map from alternating keys and values; for example, map("level", "7", "coins",
     * "120") gives {level=7, coins=120}. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when the last key is read.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The SDK keeps its first context in a static field: start it again on this test's Application. */
    @Before public void bindSdkToThisApplication() throws Exception {
        // setAccessible lets the test clear the field whatever its access modifier is; after it is
        // cleared, onCreate builds the SDK again from this Application.
        java.lang.reflect.Field instance = NAZARASDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test public void applicationStartsTheSdkFromItsResourcesAndBothActivitiesRun() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("interstitial-ad-unit", NSDKApplication.interstitialId);
        assertEquals("rewarded-video-ad-unit", NSDKApplication.rewardedVideoId);
        assertEquals("APP_SECRET", NAZARASDK.getAllParams().get("x-nordedex-app-secret-key"));
        assertEquals("1.00", NAZARASDK.App.getAppVersion());
        assertEquals("https://gateway.example/api/v1", NetworkConstants.BASE_URL);
        // The third entry of the parsed analytics list carries the key "[DEFAULT]".
        assertEquals("[DEFAULT]", NAZARASDK.AppConfig.getAppConfig().analytics.get(2).key);
        assertTrue(NAZARASDK.Crashlytics.isCrash());
        assertEquals("true", NordedexUnityApplication.permission_dialog);

        Activity launcher = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        Activity mopub = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup().get();
        assertFalse(launcher.isFinishing() || mopub.isFinishing());
        assertEquals(app.getPackageName(), NAZARASDK.Util.getGamePackage());
        // Play services' advertising id: one id for the device.
        assertNotNull(NAZARASDK.Device.getAdvertisingId());
        assertEquals(NAZARASDK.Device.getAdvertisingId(), NAZARASDK.Device.getAdvertisingId());
    }

    /**
     * Starting an Application whose resources lack app_secret must end in
     * Resources.NotFoundException.
     */
    @Test(expected = Resources.NotFoundException.class)
    public void applicationWithoutAppSecretFailsToStart() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // Returns 0, which Android uses to mean "no such resource", only for the name
        // "app_secret"; every other lookup goes to the real resources.
        final Resources withoutSecret = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override public int getIdentifier(String name, String type, String pkg) {
                return "app_secret".equals(name) ? 0 : real.getIdentifier(name, type, pkg);
            }
        };
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection to give
        // this new Application a base context that serves withoutSecret.
        NordedexUnityApplication application = new NordedexUnityApplication();
        java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(application, new android.content.ContextWrapper(app) {
            @Override public Resources getResources() {
                return withoutSecret;
            }

            // Returning this keeps lookups made through the application context on the altered
            // resources rather than the real Application's.
            @Override public Context getApplicationContext() {
                return this;
            }
        });
        application.onCreate();
    }

    @Test public void paramsAreAddedReadClearedAndKeptAcrossARestart() throws Exception {
        NAZARASDK.addParams(map("level", "7", "coins", "120"));
        // Passing null leaves the params already added in place, as the next assertion shows.
        NAZARASDK.addParams(null);
        assertEquals("7", NAZARASDK.getAllParams().get("level"));

        // A new start of the SDK reads the params stored by the last one.
        java.lang.reflect.Field instance = NAZARASDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The restart merges the stored params with the ones passed in: level becomes "8" from the
        // new call, and coins keeps its stored "120".
        NAZARASDK.init(RuntimeEnvironment.getApplication(), map("level", "8"));
        assertEquals("8", NAZARASDK.getAllParams().get("level"));
        assertEquals("120", NAZARASDK.getAllParams().get("coins"));

        NAZARASDK.clearAllParams();
        assertTrue(NAZARASDK.getAllParams().isEmpty());
    }

    @Test public void appConfigUpdateReachesGameConfigAndLeaderboards() {
        String config = "{\"game\":{\"lives\":3,\"speed\":1.5,\"name\":\"bheem\"},"
                + "\"leaderboard\":[{\"name\":\"weekly\",\"id\":\"LB_W\",\"title\":\"Weekly\"},"
                + "{\"name\":\"all\",\"id\":\"LB_A\",\"title\":\"All time\"}]}";
        // After an update with an empty string, the config still contains "analytics", so it is
        // not cleared.
        NAZARASDK.AppConfig.updateParams("");
        assertTrue(NAZARASDK.AppConfig.getAppConfigString().contains("analytics"));

        NAZARASDK.AppConfig.updateParams(config);
        // After the update, the game object is read back both as getGameConfig and as
        // getGameConfigString, with its fields in their original order.
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        assertEquals(config, NAZARASDK.AppConfig.getAppConfigString());
        assertEquals("{\"lives\":3,\"speed\":1.5,\"name\":\"bheem\"}", NAZARASDK.AppConfig.getGameConfig());
        assertEquals("{\"lives\":3,\"speed\":1.5,\"name\":\"bheem\"}", NAZARASDK.AppConfig.getGameConfigString());
        // Leaderboards are matched by their "name" field: "all" gives the id LB_A and "weekly"
        // gives the title Weekly; a name that is not listed gives null.
        assertEquals("LB_A", NAZARASDK.AppConfig.getLeaderboradID("all"));
        assertEquals("Weekly", NAZARASDK.AppConfig.getLeaderboradTitle("weekly"));
        assertNull(NAZARASDK.AppConfig.getLeaderboradID("monthly"));
    }

    @Test public void utilResourcesLoggerAndPermissionResults() throws Exception {
        // Util.getUserId returns whatever ANDROID_ID holds.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", NAZARASDK.Util.getUserId());
        assertTrue(NAZARASDK.Util.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(NAZARASDK.Util.getCurrentTime().matches("\\d{2}:\\d{2}:\\d{2}"));
        assertTrue(NAZARASDK.Util.getLifeTimeSessionNumber() >= 0);
        // encrypt must hide the plain text, and decrypt must return it exactly, for example
        // "score=42".
        String secret = NAZARASDK.encrypt("score=42");
        assertFalse(secret.contains("score"));
        assertEquals("score=42", NAZARASDK.decrypt(secret));
        assertEquals(R.string.app_name, NAZARASDK.Resource.getApplicationResourceId("app_name", "string"));
        // A name that is not in the app's resources gives 0 rather than an exception.
        assertEquals(0, NAZARASDK.Resource.getApplicationResourceId("no_such_name", "string"));

        // Once file logging is on, a single NLog.e call has to leave the log file non-empty.
        NAZARASDK.Logger.enableFileLogging(true);
        NLog.e("file logging check");
        assertTrue(NLog.getLogFile().length() > 0);

        // The game's first ask keeps its activity and counts a lifetime session.
        Activity activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        // isOnline is false before the first askPermission call and true after it; that same call
        // also raises the lifetime session count by one.
        assertFalse(NAZARASDK.Util.isOnline());
        int sessions = NAZARASDK.Util.getLifeTimeSessionNumber();
        List<Boolean> answers = new ArrayList<>();
        // answers collects every result the SDK reports back to the game, so the denial further
        // down can be checked.
        NAZARASDK.Util.askPermission(activity, answers::add);
        assertEquals(sessions + 1, NAZARASDK.Util.getLifeTimeSessionNumber());
        assertFalse(NAZARASDK.Util.hasAllPermissionGranted());
        assertTrue(NAZARASDK.Util.isOnline());
        assertEquals("1.0", NAZARASDK.Util.getAppVersion());
        // Sets the install time to 259,200,000 ms (3 × 24 × 3600 × 1000) plus one more minute in
        // the past, so getLifeTimeDay gives 3 without sitting exactly on a day boundary; the 1000L
        // keeps the product in long arithmetic.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000;
        assertEquals(3, NAZARASDK.Util.getLifeTimeDay());
        assertNotNull(NAZARASDK.Util.getLocalIPAddress());

        // A denial without rationale is stored as "never ask again", and the game is told not granted.
        String perm = android.Manifest.permission.RECORD_AUDIO;
        // The denied result is delivered for request code 125, for RECORD_AUDIO alone.
        activity.onRequestPermissionsResult(125, new String[]{perm}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is recorded in the "NEVER_ASK_PERMISSION" preferences, keyed by the
        // permission name.
        assertTrue(activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).getBoolean(perm, false));
        assertFalse(answers.contains(true));
    }

    @Test public void moPubLayerFunnelEventsGoToTreasureData() throws Exception {
        NSDKMoPub.NzLogEvent("level_start", map("level", "1"));
        NSDKMoPub.logFunnelEvent(map("action", "opp_check", "spot_name", "menu"));
        // Running the main looper first lets any logging that the two calls posted finish before
        // the upload collects events.
        shadowOf(Looper.getMainLooper()).idle();
        // uploadToTreasureData waits until its own marker row arrives; rowsIn then picks out the
        // event objects by table name: "level_start" for NzLogEvent and "mopub_ads_funnel" for
        // logFunnelEvent.
        List<JSONObject> uploaded = SdkTests.uploadToTreasureData();
        assertEquals("1", SdkTests.rowsIn(uploaded, "level_start").get(0).getString("level"));
        assertEquals("opp_check", SdkTests.rowsIn(uploaded, "mopub_ads_funnel").get(0).getString("action"));
    }
}
