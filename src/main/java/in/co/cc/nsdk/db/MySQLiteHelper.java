/*
 * Keeps queued server requests in one SQLite table so they outlive the process, and hands them
 * back one row at a time. A send pass starts with whiteListAllRequests, then calls getTopRequest
 * over and over. After each attempt the row must either be removed with deleteEntry or be marked
 * with incrementRetryIndex; otherwise getTopRequest returns the same row again. getTopRequest
 * returns null once the table is empty or every row has failed in this pass. Header and param maps
 * are stored as JSON text and read back as string maps.
 */
package in.co.cc.nsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The persisted request queue. Requests are handed out highest priority first, then oldest
 * first; a request that failed in the current sync pass is skipped until the next pass
 * white-lists it again.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising the version runs onUpgrade, which drops the table and loses every queued request.
     */
    private static final String DATABASE_NAME = "nsdk_requests.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_REQUESTS = "requests";
    private static final String COL_ID = "id";
    private static final String COL_URL = "url";
    private static final String COL_REQUEST_TYPE = "request_type";
    /**
     * Headers and params hold JSON objects written by toJson; a null map is stored as SQL NULL and
     * read back as null.
     */
    private static final String COL_HEADERS = "headers";
    private static final String COL_PARAMS = "params";
    private static final String COL_JSON_DATA = "json_data";
    /**
     * Within one priority, the lower timestamp (the older request) is handed out first.
     */
    private static final String COL_TIMESTAMP = "timestamp";
    private static final String COL_PRIORITY = "priority";
    private static final String COL_API_INDEX = "api_index";
    private static final String COL_RETRIES = "retries";
    /**
     * Set to 1 by incrementRetryIndex and reset to 0 by whiteListAllRequests; getTopRequest only
     * picks rows that hold 0.
     */
    private static final String COL_FAILED_THIS_SESSION = "failed_this_session";

    private static MySQLiteHelper sInstance;

    private final Context mContext;

    private MySQLiteHelper(Context applicationContext) {
        super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = applicationContext;
    }

    /**
     * Builds a new helper whenever the caller's application context differs from the stored one,
     * so the helper only ever holds an application context, never an activity.
     */
    public static synchronized MySQLiteHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new MySQLiteHelper(applicationContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The request id is the primary key, which is what lets insertRequest replace an earlier
        // row with the same id.
        db.execSQL("CREATE TABLE " + TABLE_REQUESTS + " ("
                + COL_ID + " TEXT PRIMARY KEY, "
                + COL_URL + " TEXT, "
                + COL_REQUEST_TYPE + " INTEGER, "
                + COL_HEADERS + " TEXT, "
                + COL_PARAMS + " TEXT, "
                + COL_JSON_DATA + " TEXT, "
                + COL_TIMESTAMP + " INTEGER, "
                + COL_PRIORITY + " INTEGER, "
                + COL_API_INDEX + " TEXT, "
                + COL_RETRIES + " INTEGER DEFAULT 0, "
                + COL_FAILED_THIS_SESSION + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);
        onCreate(db);
    }

    /**
     * Stores the request (observers are not stored); a request with the same id is replaced.
     */
    public void insertRequest(CommonRequest request) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, request.getId());
        values.put(COL_URL, request.getUrl());
        values.put(COL_REQUEST_TYPE, request.getRequestType());
        values.put(COL_HEADERS, toJson(request.getHeaders()));
        values.put(COL_PARAMS, toJson(request.getParam()));
        // The JSON body is stored as its string form and handed back through setJsonData.
        values.put(COL_JSON_DATA, request.getJsonData() == null ? null : request.getJsonData().toString());
        values.put(COL_TIMESTAMP, request.getTimeStamp());
        values.put(COL_PRIORITY, request.getPriority());
        values.put(COL_API_INDEX, request.getApiIndex());
        values.put(COL_RETRIES, request.getRetries());
        // A request stored while already marked failed stays out of getTopRequest until the next
        // whiteListAllRequests.
        values.put(COL_FAILED_THIS_SESSION, request.isFailedThisSession() ? 1 : 0);
        // CONFLICT_REPLACE overwrites the whole row, retries and failed flag included, with this
        // request's values.
        getWritableDatabase().insertWithOnConflict(TABLE_REQUESTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        NLog.d("Request stored " + request.getApiIndex() + " priority " + request.getPriority());
    }

    /**
     * Starts a pass: every stored request may be sent again.
     */
    public void whiteListAllRequests() {
        ContentValues values = new ContentValues();
        values.put(COL_FAILED_THIS_SESSION, 0);
        // A null where clause applies the update to every row.
        getWritableDatabase().update(TABLE_REQUESTS, values, null, null);
    }

    /**
     * The next request to send in this pass, or null when none is left.
     */
    public CommonRequest getTopRequest() {
        // Example: rows (priority 0, timestamp 100) and (priority 1, timestamp 200) give the
        // priority 1 row first, even though it is newer; the limit of 1 returns only that row.
        Cursor cursor = getReadableDatabase().query(TABLE_REQUESTS, null, COL_FAILED_THIS_SESSION + " = ?",
                new String[]{"0"}, null, null, COL_PRIORITY + " DESC, " + COL_TIMESTAMP + " ASC", "1");
        try {
            if (!cursor.moveToFirst()) {
                // Reached when the table is empty or every row is marked failed for this pass.
                return null;
            }
            CommonRequest request = new CommonRequest();
            request.setId(cursor.getString(cursor.getColumnIndexOrThrow(COL_ID)));
            request.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(COL_URL)));
            request.setRequestType(cursor.getInt(cursor.getColumnIndexOrThrow(COL_REQUEST_TYPE)));
            request.setHeaders(fromJson(cursor.getString(cursor.getColumnIndexOrThrow(COL_HEADERS))));
            request.setParam(fromJson(cursor.getString(cursor.getColumnIndexOrThrow(COL_PARAMS))));
            String jsonData = cursor.getString(cursor.getColumnIndexOrThrow(COL_JSON_DATA));
            // SQL NULL leaves the body unset instead of passing null on.
            if (jsonData != null) {
                request.setJsonData(jsonData);
            }
            request.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIMESTAMP)));
            request.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(COL_PRIORITY)));
            request.setApiIndex(cursor.getString(cursor.getColumnIndexOrThrow(COL_API_INDEX)));
            request.setRetries(cursor.getInt(cursor.getColumnIndexOrThrow(COL_RETRIES)));
            // The row was chosen because its flag is 0, and it is flagged as persisted because it
            // already lives in the table.
            request.setIsFailedThisSession(false);
            request.setIsPersist(true);
            return request;
        } finally {
            // The finally block closes the cursor on every path, including the early null return.
            cursor.close();
        }
    }

    public void deleteEntry(String id) {
        // An id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_REQUESTS, COL_ID + " = ?", new String[]{id});
    }

    /**
     * Counts one more failed attempt and keeps the request out of the rest of this pass.
     */
    public void incrementRetryIndex(String id) {
        // The count is raised inside SQL, so no read is needed first; an unknown id changes no
        // row.
        getWritableDatabase().execSQL("UPDATE " + TABLE_REQUESTS + " SET " + COL_RETRIES + " = " + COL_RETRIES + " + 1, "
                + COL_FAILED_THIS_SESSION + " = 1 WHERE " + COL_ID + " = ?", new Object[]{id});
    }

    private static String toJson(Map<String, String> map) {
        // A null map stays null, so fromJson later returns null rather than an empty map.
        return map == null ? null : new JSONObject(map).toString();
    }

    /**
     * A stored null gives null; unreadable JSON is logged and gives the entries read before the
     * error, which is an empty map when the text does not parse at all.
     */
    private static HashMap<String, String> fromJson(String json) {
        if (json == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            NLog.e("Stored map unreadable: " + json);
        }
        return map;
    }
}
