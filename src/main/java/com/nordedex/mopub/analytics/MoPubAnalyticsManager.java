/*
 * A lazily created singleton whose logEvent takes an event id, a parameter map and a table name
 * and discards all three.
 */
package com.nordedex.mopub.analytics;

import java.util.Map;

public class MoPubAnalyticsManager {
    private static MoPubAnalyticsManager sInstance;

    private MoPubAnalyticsManager() {

    }

    public static MoPubAnalyticsManager getInstance() {
        if(sInstance == null) {
            sInstance = new MoPubAnalyticsManager();
        }
        return sInstance;
    }

    public void logEvent(final String pEventId, final Map<String, String> pMap, final String tableName) {

    }
}
