package in.co.cc.nsdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adgyde.android.PAgent;
import com.dradero.chhotabheem.TLPNordedexActivity;
import com.facebook.appevents.AppEventsLogger;

import in.co.cc.nsdk.NAZARASDK;

import localserver.TreasureDataRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TreasureDataFbAdGydeTest {

    @Before
    public void startApp() {
        Robolectric.buildActivity(TLPNordedexActivity.class).setup();
    }

    private static JSONObject receivedIn(String table) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (TreasureDataRoutes.received) {
                for (JSONObject row : TreasureDataRoutes.received) {
                    if (table.equals(row.getString("table"))) {
                        return row;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void firstRunEventIsAddedOnceAndUploaded() throws Exception {
        TreasureDataAnalyticsManager.setUploadUrl(TreasureDataRoutes.install());
        assertTrue(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        Map<String, Object> data = new HashMap<>();
        data.put("source", "organic");
        int kept = TreasureDataAnalyticsManager.getPendingCount();

        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", data);
        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", data);
        assertFalse(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        assertEquals(kept + 1, TreasureDataAnalyticsManager.getPendingCount());

        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        JSONObject row = receivedIn("first_launch");
        assertEquals("game_db", row.getString("database"));
        assertEquals("organic", row.getJSONObject("event").getString("source"));
        assertTrue(row.getJSONObject("event").getBoolean("td_first_run"));
        long end = System.currentTimeMillis() + 5000;
        while (TreasureDataAnalyticsManager.getPendingCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, TreasureDataAnalyticsManager.getPendingCount());
    }

    @Test
    public void facebookEventOnlyWhileFacebookIsEnabled() {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("item name", "sword");
        AppEventsLogger.events.clear();

        NAZARASDK.FBSDK.logEvent("purchase", payload);
        assertEquals(1, AppEventsLogger.events.size());
        assertEquals("sword", AppEventsLogger.events.get(0).params.get("item_name"));

        NAZARASDK.FBSDK.FBEnable = false;
        try {
            NAZARASDK.FBSDK.logEvent("purchase", payload);
            assertEquals(1, AppEventsLogger.events.size());
        } finally {
            NAZARASDK.FBSDK.FBEnable = true;
        }
    }

    @Test
    public void adGydeStartedFromTheAppsSwitch() {
        assertEquals("ADGYDE_APP_KEY", PAgent.appKey);
        assertEquals("Organic", PAgent.channel);
        assertTrue(PAgent.debugEnabled);
    }
}
