/*
 * init keeps the context, write key and switches and opens the local event store; until it has
 * run, isActive is false and every static entry point returns early. Each logEvent form filters
 * the name through wants and passes it to addEvent, which builds a JSON payload with time, device
 * id and, inside a session, the session id, and inserts it as one row. uploadEventsTD checks the
 * network and queues upload on one background thread; upload reads all rows in insertion order,
 * posts them with the write key, and deletes exactly the rows it read once the server answers 2xx.
 * The session id and the first-run flag are the state that ties the session and first-launch calls
 * to addEvent.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityApplication;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TreasureData provider (own code, no SDK): each event is kept in a local SQLite table under the
 * configured database and its own table name, and uploadEventsTD sends everything kept to the
 * TreasureData collector in one JSON POST; rows are removed only once the collector accepts them.
 * Table events follow the nsdk_events/game_events switches given at init.
 */
public class TreasureDataAnalyticsManager extends AnalyticsCommon {

    /**
     * The name NordedexAnalytics lists this provider under; isActive asks checkIsEnabled with it.
     */
    public static final String NAME = "TREASUREDATA";
    private static final String PREFS = "nsdkTreasureData";
    /**
     * Written to true only after the first-launch event has been stored as a row.
     */
    private static final String KEY_FIRST_RUN_DONE = "first_run_done";
    private static final String DEFAULT_TABLE = "events";

    /**
     * The static entry points all act through this single instance.
     */
    private static TreasureDataAnalyticsManager sInstance = null;
    /** Where uploads go; when null, the "/treasuredata/events" route of the SDK's API server. */
    private static String sUploadUrl = null;
    /**
     * One thread, so uploads run one at a time; a second upload reads the table only after the
     * first has finished deleting what it sent.
     */
    private static final ExecutorService sUploader = Executors.newSingleThreadExecutor();

    private Context mContext = null;
    private String mWriteKey = null;
    private boolean mLog = false;
    /**
     * Null outside a session; while it is set, addEvent puts it on every event.
     */
    private String mSessionId = null;
    /**
     * Set by init from the provider's switches; wants reads them for every named event.
     */
    public boolean nsdk_events = true;
    public boolean game_events = true;
    /**
     * Null until init; addEvent and isActive both treat null as not initialized.
     */
    private EventStore mStore = null;

    public static TreasureDataAnalyticsManager getInstance() {
        if (null == sInstance) {
            sInstance = new TreasureDataAnalyticsManager();
        }
        return sInstance;
    }

    private TreasureDataAnalyticsManager() {
    }

    public static void setUploadUrl(String url) {
        sUploadUrl = url;
    }

    @Override
    public void init(Context c, String id, boolean enable, boolean nsdk_events, boolean game_events) {
        // The application context is kept so the singleton does not hold an Activity.
        mContext = c.getApplicationContext();
        mWriteKey = id;
        this.nsdk_events = nsdk_events;
        this.game_events = game_events;
        // The store is opened once; a later init call keeps it and only replaces key and switches.
        if (mStore == null) {
            mStore = new EventStore(mContext);
        }
        NLog.d("TreasureData init, database " + databaseName());
    }

    /**
     * True while TreasureData is among the enabled analytics and init has run.
     */
    private static boolean isActive() {
        // Both conditions are needed: init must have created the store, and NordedexAnalytics must
        // list this provider as enabled.
        return sInstance != null && sInstance.mStore != null
                && NordedexAnalytics.getInstance().checkIsEnabled(NAME);
    }

    private static String databaseName() {
        String db = NordedexAnalytics.getInstance().getTDDatabaseName(NAME);
        // An unset name falls back to "nsdk"; a set one is cleaned by sanitize.
        return TextUtils.isEmpty(db) ? "nsdk" : sanitize(db);
    }

    private static String defaultTable() {
        String table = NordedexAnalytics.getInstance().getTDTableName(NAME);
        return TextUtils.isEmpty(table) ? DEFAULT_TABLE : sanitize(table);
    }

    /**
     * TreasureData names are lower case letters, digits and underscores.
     */
    private static String sanitize(String name) {
        // Example: " My Game-DB " is trimmed to "My Game-DB", lowered to "my game-db", then
        // becomes "my_game_db".
        return name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
    }

    // ---------------------------------------------------------------- sessions

    public static void startSessionTD(Context context) {
        if (!isActive()) {
            NLog.e("TreasureData not enabled, no session started");
            return;
        }
        // A second start while a session is open is ignored, so the id and its start event are not
        // repeated.
        if (sInstance.mSessionId != null) {
            return;
        }
        // The id is set before the start event is added, so that event carries td_session_id too.
        sInstance.mSessionId = UUID.randomUUID().toString();
        HashMap<String, Object> event = new HashMap<>();
        event.put("td_session_event", "start");
        sInstance.addEvent(defaultTable(), event);
    }

    public static void endSessionTD(Context context) {
        if (!isActive() || sInstance.mSessionId == null) {
            return;
        }
        HashMap<String, Object> event = new HashMap<>();
        event.put("td_session_event", "end");
        // The end event is added before the id is cleared, so it still carries td_session_id;
        // later events carry none.
        sInstance.addEvent(defaultTable(), event);
        sInstance.mSessionId = null;
    }

    // ---------------------------------------------------------------- first run

    private static SharedPreferences prefs() {
        // Before init, the application's static context is used; with neither there are no prefs.
        Context c = sInstance != null && sInstance.mContext != null ? sInstance.mContext : NordedexUnityApplication.mContext;
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True until the first-launch event has been added on this install.
     */
    public static boolean checkFirstRun() {
        SharedPreferences sp = prefs();
        // Without prefs this returns false, so no first-launch event can be added.
        return sp != null && !sp.getBoolean(KEY_FIRST_RUN_DONE, false);
    }

    /**
     * Adds the first-launch event once per install; later calls add nothing.
     */
    public static void addFirstLaunchEvent(String tableName, Map<String, Object> eventData) {
        if (!isActive()) {
            NLog.e("TreasureData not enabled, first launch event dropped");
            return;
        }
        if (!checkFirstRun()) {
            NLog.d("TreasureData first launch event already added");
            return;
        }
        // Copied so td_first_run is not written into the caller's map; null gives an event with
        // only that flag.
        HashMap<String, Object> event = eventData == null ? new HashMap<String, Object>() : new HashMap<String, Object>(eventData);
        event.put("td_first_run", true);
        // The flag is set only when the row was stored, so a failed insert is tried again on a
        // later call; commit writes it synchronously.
        if (sInstance.addEvent(TextUtils.isEmpty(tableName) ? defaultTable() : sanitize(tableName), event)) {
            prefs().edit().putBoolean(KEY_FIRST_RUN_DONE, true).commit();
        }
    }

    // ---------------------------------------------------------------- upload

    /**
     * Sends every kept event in the background; when offline or refused they stay for the next call.
     */
    public static void uploadEventsTD() {
        if (!isActive()) {
            NLog.e("TreasureData not enabled, nothing uploaded");
            return;
        }
        final TreasureDataAnalyticsManager td = sInstance;
        // Returns before anything is queued, so all rows stay for a later call.
        if (!NetworkUtil.isConnected(td.mContext)) {
            NLog.e("TreasureData upload skipped: offline");
            return;
        }
        // The URL is chosen when the call is made, so a later setUploadUrl does not affect uploads
        // already queued.
        final String url = sUploadUrl != null ? sUploadUrl : NetworkConstants.BASE_URL + "/treasuredata/events";
        sUploader.execute(new Runnable() {
            @Override
            public void run() {
                td.upload(url);
            }
        });
    }

    private void upload(String url) {
        List<Long> ids = new ArrayList<>();
        JSONArray events = new JSONArray();
        try {
            String database = null;
            // Ordered by _id, which is insertion order, so events are sent in the order they were
            // added.
            Cursor cursor = mStore.getReadableDatabase().query(EventStore.TABLE,
                    new String[]{"_id", "database_name", "table_name", "payload"}, null, null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    // Overwritten on each row, so the body's top-level "database" is the last
                    // row's; every row also carries its own.
                    database = cursor.getString(1);
                    JSONObject row = new JSONObject();
                    row.put("database", cursor.getString(1));
                    row.put("table", cursor.getString(2));
                    // The stored text is parsed back so each event is nested JSON, not a quoted
                    // string; a payload that fails to parse ends the upload with all rows kept.
                    row.put("event", new JSONObject(cursor.getString(3)));
                    events.put(row);
                }
            } finally {
                cursor.close();
            }
            // An empty table sends no request.
            if (ids.isEmpty()) {
                NLog.d("TreasureData: no events to upload");
                return;
            }
            JSONObject body = new JSONObject();
            body.put("database", database);
            body.put("events", events);

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // The write key given to init is sent as a header, or an empty value when init had
            // none.
            conn.setRequestProperty("X-TD-Write-Key", mWriteKey == null ? "" : mWriteKey);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            // HttpURLConnection throws from getInputStream for status 400 and up, so those replies
            // are read from the error stream.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = read(in);
            conn.disconnect();
            // Only a 2xx deletes, and only the ids read above, so rows added while the request was
            // in flight stay for the next upload.
            if (code >= 200 && code < 300) {
                SQLiteDatabase db = mStore.getWritableDatabase();
                for (Long id : ids) {
                    db.delete(EventStore.TABLE, "_id = ?", new String[]{String.valueOf(id)});
                }
                NLog.d("TreasureData uploaded " + ids.size() + " events: " + reply);
            } else {
                NLog.e("TreasureData upload refused (" + code + "), events kept: " + reply);
            }
        } catch (Throwable e) {
            // Any failure, from the database, JSON or network, lands here and deletes nothing.
            NLog.e("TreasureData upload failed, events kept: " + e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // A connection can return no error stream; that counts as an empty reply.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    // ---------------------------------------------------------------- events

    private synchronized boolean addEvent(String table, Map<String, ?> params) {
        // Every logEvent form and both session calls end here, so this check covers calls made
        // before init.
        if (mStore == null) {
            NLog.e("TreasureData not initialized, event dropped");
            return false;
        }
        // A name made only of symbols is refused: "--" sanitizes to "__", which is empty once
        // underscores are removed.
        if (TextUtils.isEmpty(table) || TextUtils.isEmpty(sanitize(table).replace("_", ""))) {
            NLog.e("TreasureData event without a table name dropped");
            return false;
        }
        try {
            JSONObject payload = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        // A null value is stored as JSON null, so its key still appears in the
                        // event.
                        payload.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
                    }
                }
            }
            // Put after the caller's fields, so a caller's "time" key is replaced by the current
            // time in seconds.
            payload.put("time", System.currentTimeMillis() / 1000);
            payload.put("td_device_id", NAZARASDK.Util.getUserId());
            if (mSessionId != null) {
                payload.put("td_session_id", mSessionId);
            }
            ContentValues values = new ContentValues();
            values.put("database_name", databaseName());
            // Stored under the sanitized name, so "Level Up" and "level_up" share a table.
            values.put("table_name", sanitize(table));
            values.put("payload", payload.toString());
            // Milliseconds, kept in the row only; upload does not send it.
            values.put("created_at", System.currentTimeMillis());
            mStore.getWritableDatabase().insert(EventStore.TABLE, null, values);
            if (mLog) {
                NLog.d("TreasureData event " + sanitize(table) + " " + payload);
            }
            return true;
        } catch (Throwable e) {
            NLog.e("TreasureData event not kept: " + e);
            return false;
        }
    }

    private boolean wants(String table) {
        // Example: "exit_ads" contains an SDK name and follows nsdk_events, while "level_complete"
        // follows game_events.
        return isNsdkEvent(table) ? nsdk_events : game_events;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStartSession(Activity a, String key, String message) {
        // Sessions go through the same static methods as direct callers, so the session id is
        // shared.
        startSessionTD(a);
    }

    @Override
    public void onEndSession(Activity a, String message) {
        endSessionTD(a);
    }

    @Override
    public void logEvent(String eventId) {
        // Checked first so a null name never reaches wants, where it would throw.
        if (TextUtils.isEmpty(eventId)) {
            NLog.e("TreasureData event without a name dropped");
            return;
        }
        // A bare event name goes to the default table as an "event_name" field.
        if (wants(eventId)) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("event_name", eventId);
            addEvent(defaultTable(), event);
        }
    }

    /**
     * The first id names the table.
     */
    @Override
    public void logEvent(Map<String, String> paramMap, String... eventId) {
        // Only eventId[0] is read; it names the table and decides the switch.
        if (eventId != null && eventId.length > 0 && !TextUtils.isEmpty(eventId[0]) && wants(eventId[0])) {
            addEvent(eventId[0], paramMap);
        }
    }

    @Override
    public void enableLog(boolean enable) {
        mLog = enable;
    }

    @Override
    public void logEvent(String tablename, Map<String, String> event) {
        if (!TextUtils.isEmpty(tablename) && wants(tablename)) {
            // The table name picks both the switch and the table the event is kept under.
            addEvent(tablename, event);
        }
    }

    /**
     * The local table of events waiting for upload.
     */
    private static class EventStore extends SQLiteOpenHelper {
        static final String TABLE = "td_events";

        EventStore(Context context) {
            // The events live in their own database file, at version 1.
            super(context, "nsdk_treasuredata.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused, so the ids that upload deletes belong
            // only to rows it actually sent.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, database_name TEXT, "
                    + "table_name TEXT, payload TEXT, created_at INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
