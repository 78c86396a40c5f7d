/*
 * Drives the SDK's analytics front end from a started app and checks which providers each call
 * reaches. It reads the events recorded on the Flurry and Firebase classes and the rows that
 * uploadToTreasureData returns. Each test starts the activity first, which loads the initial
 * config, then clears the Flurry and Firebase records so list indexes count from zero. One test
 * swaps in a narrower server config and puts the saved config string back in a finally block,
 * because the SDK keeps that config in static state shared across the run.
 */
package in.co.cc.nsdk.analytics;

import static in.co.cc.nsdk.SdkTests.rowsIn;
import static in.co.cc.nsdk.SdkTests.uploadToTreasureData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;

import org.json.JSONObject;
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
        // Building and setting up the activity runs the app's start, which enables the providers
        // the tests then assert on.
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        // Cleared after startup so events logged while the app starts do not shift the get(0),
        // get(1) and get(2) indexes used below.
        FlurryAgent.events.clear();
        FirebaseAnalytics.events.clear();
    }

    /**
     * Reduces each recorded event to the text before the first space of its toString; for example,
     * a string starting "level_up " gives "level_up". The list's lock is held while iterating, so
     * entries added under that same lock cannot arrive mid-loop.
     */
    private static List<String> names(List<?> events) {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (Object e : events) {
                names.add(e.toString().split(" ")[0]);
            }
        }
        return names;
    }

    /**
     * Builds a one-entry map, the params form that the SDK's log methods take.
     */
    private static HashMap<String, String> map(String k, String v) {
        HashMap<String, String> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    @Test
    public void eventsReachExactlyTheEnabledProviders() throws Exception {
        assertTrue(NAZARASDK.Analytics.isEnabled());
        assertTrue(NAZARASDK.Analytics.checkEnabled("treasuredata"));

        // TDLogEvent reaches Flurry, Firebase and TreasureData, FlurryLogEvent reaches only
        // Flurry, and logEvent reaches all three. So Flurry holds three events in call order and
        // Firebase holds two.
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
        // an event without parameters reaches Firebase with its date, time and device id
        NordedexAnalytics.getInstance().logEvent("menu_open");
        // Firebase index 2 is menu_open, the fourth call, and its date param must equal the SDK's
        // current-date string.
        assertEquals(NAZARASDK.Util.getCurrentDate(), FirebaseAnalytics.events.get(2).params.get("date"));
        List<JSONObject> uploaded = uploadToTreasureData();
        assertEquals("3", rowsIn(uploaded, "level_up").get(0).getString("level"));
        assertEquals("10", rowsIn(uploaded, "round_end").get(0).getString("score"));
        // FlurryLogEvent must add no TreasureData row.
        assertTrue(rowsIn(uploaded, "shop_open").isEmpty());

        // a server config with only Flurry on, and SDK events switched off for it
        String before = NAZARASDK.AppConfig.getAppConfigString();
        // The saved string is put back and reapplied in finally, so a failing assertion inside
        // switchedConfig still leaves the initial config for the check below and for later tests.
        try {
            switchedConfig();
        } finally {
            NAZARASDK.AppConfig.updateParams(before);
            NAZARASDK.AppConfig.reflectFromAppConfig(0);
        }
        // TreasureData has no entry in the switched config, so boss_defeated, logged while it was
        // off, must not show up in an upload made after the original config is back.
        assertFalse(uploadToTreasureData().toString().contains("ogre"));
    }

    /**
     * Applies a config with Flurry on for game events but off for SDK events and with Firebase
     * off, then logs one event of each kind and checks where each lands.
     */
    private void switchedConfig() {
        NAZARASDK.AppConfig.updateParams("{\"analytics\":[{\"name\":\"FLURRY\",\"enable\":true,\"key\":\"K2\","
                + "\"nsdk_events\":false,\"game_events\":true},{\"name\":\"FIREBASE\",\"enable\":false}]}");
        // reflectFromAppConfig applies the params stored by updateParams; the records are cleared
        // after it so only the two events below are counted.
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        FlurryAgent.events.clear();
        FirebaseAnalytics.events.clear();
        NAZARASDK.Analytics.TDLogEvent("boss_defeated", map("boss", "ogre"));
        // With nsdk_events false, this exit_ads event with Action ShowAd must stay out of Flurry,
        // while boss_defeated gets through.
        NAZARASDK.Analytics.TDLogEvent("exit_ads", map("Action", "ShowAd"));

        assertEquals("[boss_defeated]", names(FlurryAgent.events).toString());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        assertFalse(NAZARASDK.Analytics.checkEnabled("FIREBASE"));
    }

    @Test
    public void sessionsStartAndStop() throws Exception {
        // startSession opens a Flurry session, and the TDLogEvent between start and stop is the
        // event that must carry the TreasureData session id.
        NAZARASDK.Analytics.startSession(activity);
        assertTrue(FlurryAgent.isSessionActive());
        NAZARASDK.Analytics.TDLogEvent("in_session");

        NAZARASDK.Analytics.stopSession(activity);
        assertFalse(FlurryAgent.isSessionActive());
        // TreasureData: an event in the session carries its id, an event after it none.
        List<JSONObject> uploaded = uploadToTreasureData();
        assertTrue(rowsIn(uploaded, "in_session").get(0).has("td_session_id"));
        // The upload_marker row must lack td_session_id, so stopSession has to end the
        // TreasureData session as well as the Flurry one.
        assertFalse(rowsIn(uploaded, "upload_marker").get(0).has("td_session_id"));
    }

    @Test
    public void disableAllAnalyticsStopsEveryProvider() throws Exception {
        // Every call below is made while analytics is off, and none of them may add a record to
        // Flurry or Firebase.
        NAZARASDK.Analytics.disableAllAnalytics();

        NAZARASDK.Analytics.TDLogEvent("level_up", map("level", "4"));
        NAZARASDK.Analytics.FlurryLogEvent("shop_open");
        NAZARASDK.Analytics.startSession(activity);

        assertFalse(NAZARASDK.Analytics.isEnabled());
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        // Switched on again by the config, TreasureData has kept nothing from that time.
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        assertFalse(uploadToTreasureData().toString().contains("level_up"));
    }

    @Test
    public void emptyOrNullEventNameIsDroppedQuietly() throws Exception {
        // An empty name and a null name must both be dropped without throwing; the cast selects
        // the logEvent overload whose name argument is a String.
        NAZARASDK.Analytics.TDLogEvent("", map("a", "b"));
        NAZARASDK.Analytics.logEvent(map("a", "b"), (String) null);

        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(FirebaseAnalytics.events.isEmpty());
        // A later valid event must still reach Flurry and yield exactly one TreasureData row, and
        // no row may carry the dropped events' "a":"b" param.
        NAZARASDK.Analytics.TDLogEvent("still_works");
        assertEquals("[still_works]", names(FlurryAgent.events).toString());
        List<JSONObject> uploaded = uploadToTreasureData();
        assertEquals(1, rowsIn(uploaded, "still_works").size());
        assertFalse(uploaded.toString().contains("\"a\":\"b\""));
    }
}
