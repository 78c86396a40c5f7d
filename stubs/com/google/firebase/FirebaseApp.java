// Stand-in for Firebase's FirebaseApp: records that the default app was initialised; not the real SDK.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Firebase needs a context");
        }
        // The real initializeApp reads the app's options from its resources and gives null when
        // there are none; this stub needs no options.
        if (sDefault == null) {
            sDefault = new FirebaseApp(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            System.out.println("[Firebase] app initialised for " + context.getPackageName());
        }
        return sDefault;
    }

    public static FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
