// Stand-in for the Facebook SDK's AppEventsLogger: records the app events it is sent with their
// parameters; not the real SDK.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventsLogger {

    /** One app event as Facebook received it. */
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

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("AppEventsLogger needs a context");
        }
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook sdk must be initialized before calling newLogger");
        }
        return new AppEventsLogger();
    }

    /**
     * Only the initialisation check runs here; AppEventsLogger also logs the app's activation.
     */
    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook sdk must be initialized before calling activateApp");
        }
    }

    public void logEvent(String name) {
        logEvent(name, null);
    }

    /**
     * Events stay in the static events list and are printed, unlike AppEventsLogger, which queues
     * them for upload to Facebook.
     */
    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty()) {
            System.out.println("[Facebook] event dropped: empty name");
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
        System.out.println("[Facebook] event " + e);
    }
}
