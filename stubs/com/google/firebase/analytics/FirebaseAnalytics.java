// Stand-in for Firebase Analytics' FirebaseAnalytics: records the events it is sent with their
// parameters; not the real SDK.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** One event as Firebase Analytics received it. */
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
    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("FirebaseAnalytics needs a context");
        }
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Both setters ignore their arguments here, unlike the real SDK, which attaches the user id
     * and user properties to later events.
     */
    public void setUserId(String id) {
    }

    public void setUserProperty(String name, String value) {
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            System.out.println("[FirebaseAnalytics] event dropped: empty name");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, String.valueOf(params.get(key)));
            }
        }
        Event e = new Event(name, map);
        events.add(e);
        System.out.println("[FirebaseAnalytics] event " + e);
    }
}
