/*
 * Checks three SDK features right after the app starts: the TreasureData first-run event, Facebook
 * event logging under its enable switch, and AdGyde's startup settings. The TreasureData check
 * reads uploads through the shared uploadToTreasureData helper. The Facebook check flips a static
 * flag and restores it in finally.
 */
package in.co.cc.nsdk.analytics;

import static in.co.cc.nsdk.SdkTests.rowsIn;
import static in.co.cc.nsdk.SdkTests.uploadToTreasureData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adgyde.android.PAgent;
import com.dradero.chhotabheem.TLPNordedexActivity;
import com.facebook.appevents.AppEventsLogger;

import in.co.cc.nsdk.NAZARASDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TreasureDataFbAdGydeTest {

    @Before
    public void startApp() {
        // Only the side effects of setup are needed; the activity itself is not kept.
        Robolectric.buildActivity(TLPNordedexActivity.class).setup();
    }

    @Test
    public void firstRunEventIsAddedOnceAndUploaded() throws Exception {
        // A fresh start counts as a first run, and after addFirstEventTD it no longer does.
        assertTrue(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());
        Map<String, Object> data = new HashMap<>();
        data.put("source", "organic");

        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", data);
        // The second call with the same name adds nothing, so the upload holds a single row.
        NAZARASDK.Analytics.TreasureData.addFirstEventTD("First_Launch", data);
        assertFalse(NAZARASDK.Analytics.TreasureData.checkIfFirstRun());

        List<JSONObject> uploaded = uploadToTreasureData();
        // The row is found under the lowercased event name: First_Launch is stored as
        // first_launch.
        assertEquals(1, rowsIn(uploaded, "first_launch").size());
        JSONObject event = rowsIn(uploaded, "first_launch").get(0);
        // The database name sits on the uploaded object, while the params and the td_first_run
        // flag sit on the event row.
        assertEquals("game_db", uploaded.get(0).getString("database"));
        assertEquals("organic", event.getString("source"));
        assertTrue(event.getBoolean("td_first_run"));
        // The collector took it: the next upload does not send it again.
        assertTrue(rowsIn(uploadToTreasureData(), "first_launch").isEmpty());
    }

    @Test
    public void facebookEventOnlyWhileFacebookIsEnabled() {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("item name", "sword");
        AppEventsLogger.events.clear();

        // The space in the key "item name" arrives as an underscore, "item_name".
        NAZARASDK.FBSDK.logEvent("purchase", payload);
        assertEquals(1, AppEventsLogger.events.size());
        assertEquals("sword", AppEventsLogger.events.get(0).params.get("item_name"));

        // FBEnable is static, so it is reset in finally to keep later tests from running with
        // Facebook off.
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
        // These values are set on PAgent by the app's start alone; this test calls nothing else.
        assertEquals("ADGYDE_APP_KEY", PAgent.appKey);
        assertEquals("Organic", PAgent.channel);
        assertTrue(PAgent.debugEnabled);
    }
}
