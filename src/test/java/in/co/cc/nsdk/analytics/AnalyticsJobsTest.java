package in.co.cc.nsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Analytics as the app starts it: the initial config enables Flurry, TreasureData and Firebase.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    private Activity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        FlurryAgent.events.clear();
        FirebaseAnalytics.events.clear();
    }

    private static List<String> names(List<?> events) {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (Object e : events) {
                names.add(e.toString().split(" ")[0]);
            }
        }
        return names;
    }

    private static HashMap<String, String> map(String k, String v) {
        HashMap<String, String> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    @Test
    public void eventsReachExactlyTheEnabledProviders() {
        assertTrue(NAZARASDK.Analytics.isEnabled());
        assertTrue(NAZARASDK.Analytics.checkEnabled("treasuredata"));
        int kept = TreasureDataAnalyticsManager.getPendingCount();

        NAZARASDK.Analytics.TDLogEvent("level_up", map("level", "3"));
        NAZARASDK.Analytics.FlurryLogEvent("shop_open", map("tab", "coins"));
        NAZARASDK.Analytics.logEvent(map("score", "10"), "round_end");

        assertEquals("level_up", FlurryAgent.events.get(0).name);
        assertEquals("3", FlurryAgent.events.get(0).params.get("level"));
        assertEquals("coins", FlurryAgent.events.get(1).params.get("tab"));
        assertEquals("round_end", FlurryAgent.events.get(2).name);
        assertEquals("[level_up, round_end]", names(FirebaseAnalytics.events).toString());
        assertEquals("3", FirebaseAnalytics.events.get(0).params.get("level"));
        assertEquals("10", FirebaseAnalytics.events.get(1).params.get("score"));
        assertEquals(kept + 2, TreasureDataAnalyticsManager.getPendingCount());

        // a server config with only Flurry on, and SDK events switched off for it
        String before = NAZARASDK.AppConfig.getAppConfigString();
        try {
            switchedConfig();
        } finally {
            NAZARASDK.AppConfig.updateParams(before);
            NAZARASDK.AppConfig.reflectFromAppConfig(0);
        }
    }

    private void switchedConfig() {
        NAZARASDK.AppConfig.updateParams("{\"analytics\":[{\"name\":\"FLURRY\",\"enable\":true,\"key\":\"K2\","
                + "\"nsdk_events\":false,\"game_events\":true},{\"name\":\"FIREBASE\",\"enable\":false}]}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        FlurryAgent.events.clear();
        FirebaseAnalytics.events.clear();
        int kept = TreasureDataAnalyticsManager.getPendingCount();
        NAZARASDK.Analytics.TDLogEvent("boss_defeated", map("boss", "ogre"));
        NAZARASDK.Analytics.TDLogEvent("exit_ads", map("Action", "ShowAd"));

        assertEquals("[boss_defeated]", names(FlurryAgent.events).toString());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertEquals(kept, TreasureDataAnalyticsManager.getPendingCount());
        assertFalse(NAZARASDK.Analytics.checkEnabled("FIREBASE"));
    }

    @Test
    public void sessionsStartAndStop() {
        NAZARASDK.Analytics.startSession(activity);
        assertTrue(FlurryAgent.isSessionActive());
        assertNotNull(TreasureDataAnalyticsManager.getSessionId());

        NAZARASDK.Analytics.stopSession(activity);
        assertFalse(FlurryAgent.isSessionActive());
        assertNull(TreasureDataAnalyticsManager.getSessionId());
    }

    @Test
    public void disableAllAnalyticsStopsEveryProvider() {
        NAZARASDK.Analytics.disableAllAnalytics();
        int kept = TreasureDataAnalyticsManager.getPendingCount();

        NAZARASDK.Analytics.TDLogEvent("level_up", map("level", "4"));
        NAZARASDK.Analytics.FlurryLogEvent("shop_open");
        NAZARASDK.Analytics.startSession(activity);

        assertFalse(NAZARASDK.Analytics.isEnabled());
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertEquals(kept, TreasureDataAnalyticsManager.getPendingCount());
    }

    @Test
    public void emptyOrNullEventNameIsDroppedQuietly() {
        int kept = TreasureDataAnalyticsManager.getPendingCount();
        NAZARASDK.Analytics.TDLogEvent("", map("a", "b"));
        NAZARASDK.Analytics.logEvent(map("a", "b"), (String) null);

        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertEquals(kept, TreasureDataAnalyticsManager.getPendingCount());
        NAZARASDK.Analytics.TDLogEvent("still_works");
        assertEquals("[still_works]", names(FlurryAgent.events).toString());
    }
}
