package in.co.cc.nsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;

import localserver.TreasureDataRoutes;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What several job tests share. */
public final class SdkTests {

    private SdkTests() {
    }

    /** NAZARASDK outlives each test's Application (static): point it at this one. */
    public static void useThisApplication() throws Exception {
        Field sdk = NAZARASDK.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        ((NAZARASDK) sdk.get(null)).setContext(RuntimeEnvironment.getApplication());
        NAZARASDK.addParams(NAZARASDK.getAllParams());
    }

    /** Uploads what TreasureData keeps, and a last marker, and returns the rows the collector got. */
    public static List<JSONObject> uploadToTreasureData() {
        TreasureDataAnalyticsManager.setUploadUrl(TreasureDataRoutes.install());
        TreasureDataRoutes.received.clear();
        NAZARASDK.Analytics.TDLogEvent("upload_marker");
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
        await(() -> rowsIn(new ArrayList<>(TreasureDataRoutes.received), "upload_marker").size() == 1);
        return new ArrayList<>(TreasureDataRoutes.received);
    }

    /** The events of the rows in this table. */
    public static List<JSONObject> rowsIn(List<JSONObject> rows, String table) {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject row : rows) {
            if (table.equals(row.optString("table"))) {
                events.add(row.optJSONObject("event"));
            }
        }
        return events;
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
