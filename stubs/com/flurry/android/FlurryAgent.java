// Stand-in for the Flurry SDK's FlurryAgent: records what it is sent (init, sessions, events with
// their parameters); not the real SDK.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One event as Flurry received it. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static String apiKey;
    private static String sessionId;
    private static int sessionCounter;

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        if (context == null || key == null || key.isEmpty()) {
            System.out.println("[Flurry] init refused: context or api key missing");
            return;
        }
        apiKey = key;
        System.out.println("[Flurry] init key=" + key);
    }

    /**
     * This and the two log switches below are ignored here, unlike FlurryAgent, which sets the
     * reported version and its logging with them.
     */
    public static void setVersionName(String name) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static boolean isSessionActive() {
        return sessionId != null;
    }

    public static void onStartSession(Context context) {
        onStartSession(context, apiKey);
    }

    public static void onStartSession(Context context, String key) {
        if (key != null && apiKey == null) {
            apiKey = key;
        }
        if (apiKey == null) {
            System.out.println("[Flurry] session not started: not initialised");
            return;
        }
        sessionCounter++;
        sessionId = apiKey + "-" + System.currentTimeMillis() + "-" + sessionCounter;
        System.out.println("[Flurry] session started " + sessionId);
    }

    public static void onEndSession(Context context) {
        if (sessionId != null) {
            System.out.println("[Flurry] session ended " + sessionId);
        }
        sessionId = null;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void onEvent(String name) {
        record(name, null);
    }

    public static void onEvent(String name, Map<String, String> params) {
        record(name, params);
    }

    public static void logEvent(String name, Map<String, String> params) {
        record(name, params);
    }

    /**
     * Events stay in the static events list and are printed, unlike FlurryAgent, which queues them
     * for upload to Flurry.
     */
    private static void record(String name, Map<String, String> params) {
        if (apiKey == null) {
            System.out.println("[Flurry] event dropped (not initialised): " + name);
            return;
        }
        if (name == null || name.isEmpty()) {
            System.out.println("[Flurry] event dropped: empty name");
            return;
        }
        Event e = new Event(name, params == null ? new HashMap<String, String>() : new HashMap<String, String>(params));
        events.add(e);
        System.out.println("[Flurry] event " + e);
    }
}
