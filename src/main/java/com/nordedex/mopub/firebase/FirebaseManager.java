/*
 * A lazily created singleton that keeps the context given to initFireBaseAnalytics in a static
 * field, replacing any earlier one.
 */
package com.nordedex.mopub.firebase;

import android.content.Context;

public class FirebaseManager {
    private static FirebaseManager sInstance;

    private static Context mContext = null;

    private FirebaseManager() {

    }

    public static FirebaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseManager();
        }
        return sInstance;
    }

    public void initFireBaseAnalytics(final Context pContext) {
        mContext = pContext;
    }
}
