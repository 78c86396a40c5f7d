// Stand-in for Firebase Performance Monitoring's FirebasePerformance: keeps whether performance
// collection is on; not the real SDK (nothing is measured or sent).
package com.google.firebase.perf;

public class FirebasePerformance {

    private static FirebasePerformance sInstance;
    private boolean collectionEnabled = true;

    public static synchronized FirebasePerformance getInstance() {
        if (sInstance == null) {
            sInstance = new FirebasePerformance();
        }
        return sInstance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
        System.out.println("[FirebasePerformance] collection " + (enable ? "on" : "off"));
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }
}
