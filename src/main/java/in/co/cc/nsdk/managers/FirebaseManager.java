/*
 * Keeps the SDK's Firebase state in one lazily created instance plus a few static fields. Static
 * methods store and read the FCM token in the default shared preferences. initFirebasePush fetches
 * the token asynchronously and passes it to an observer, which is kept statically for later
 * refreshes. initFireBaseAuth sets the application context and the Auth instance that the listener
 * methods, fbAnonymousSignIn and getFirebaseUserId rely on. Each signed-in user id is written to
 * SPManager, so it can still be read later without Auth. Events go to a static Analytics instance,
 * and logFirebaseEvent drops them until initFireBaseAnalytics has run.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.utils.NLog;

/**
 * Holds the SDK's Firebase parts: the FCM token (kept in the default preferences), Firebase Auth
 * with its anonymous user, and the Firebase Analytics instance that push events are logged to.
 */
public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    private static final String FCM_TOKEN_KEY = "NSDK_FCM_TOKEN";

    /**
     * Static, so it outlives the instance; it is null until initFireBaseAnalytics sets it, which
     * is why logFirebaseEvent checks it first.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by initFirebasePush and read back through getmFCMListener; it always holds the last
     * observer given, including null.
     */
    private static FCMTokenObserver mFCMListener;
    private static FirebaseManager sInstance;

    /**
     * Set by initFireBaseAuth, or by initFireBaseAnalytics when still null; setCurrentFCMToken and
     * every SPManager call depend on it.
     */
    private Context mContext;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * The first call creates the instance and later calls return it; it takes no context, so each
     * Firebase part gets one from its own init call.
     */
    public static FirebaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseManager();
        }
        return sInstance;
    }

    private FirebaseManager() {
    }

    // ------------------------------------------------------------------------------
    // FCM token

    public static void setFirebaseInstanceId(Context context, String token) {
        if (context == null) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously and its result is ignored; a null token removes the key, so
        // getFirebaseInstanceId returns null again.
        sp.edit().putString(FCM_TOKEN_KEY, token).commit();
    }

    /** The stored FCM token, or null before one was got. */
    public static String getFirebaseInstanceId(Context context) {
        if (context == null) return null;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN_KEY, null);
    }

    public static FCMTokenObserver getmFCMListener() {
        return mFCMListener;
    }

    /**
     * Asks Firebase for this install's FCM token and hands it to the observer, which is kept so
     * that a later token refresh can be passed to it too.
     */
    public void initFirebasePush(final FCMTokenObserver observer) {
        // Stored before the request is made, so the observer is kept even when the request throws.
        mFCMListener = observer;
        try {
            // Exceptions thrown while starting the request are caught below; a task that fails
            // later is handled inside onComplete.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure the error is only logged: the observer is not called and nothing
                    // is stored.
                    if (!task.isSuccessful()) {
                        NLog.e("FCM token not available: " + task.getException());
                        return;
                    }
                    // The token is not stored here; the observer receives it, and storing it is
                    // left to setCurrentFCMToken.
                    String token = task.getResult().getToken();
                    Log.e(TAG, "FCM token received");
                    if (observer != null) {
                        observer.onFCMTokenRefreshed(token);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext is null until initFireBaseAuth or initFireBaseAnalytics has run, and the static
     * setter then returns without storing.
     */
    public void setCurrentFCMToken(String token) {
        setFirebaseInstanceId(mContext, token);
    }

    // ------------------------------------------------------------------------------
    // Firebase Auth

    public void initFireBaseAuth(Context context, String appName) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        try {
            mAuth = FirebaseAuth.getInstance();
            // Creating the listener does not register it; it gets changes only after
            // addAuthStateListener.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        Log.e(TAG, "onAuthStateChanged: signed in " + user.getUid());
                        // Each signed-in state stores the uid again, which getFirebaseUserId falls
                        // back on later.
                        SPManager.getInstance(mContext).setFirebaseAuthId(user.getUid());
                    } else {
                        Log.e(TAG, "onAuthStateChanged: signed out");
                    }
                }
            };
            Log.e(TAG, "Firebase Auth ready for " + appName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public FirebaseAuth getFirebaseAuthInstance() {
        return mAuth;
    }

    public void addAuthStateListener() {
        // Does nothing until initFireBaseAuth has set both the Auth instance and the listener.
        if (mAuth != null && mAuthListener != null) {
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    public void removeAuthStateListener() {
        if (mAuth != null && mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /** Signs in anonymously unless a user is signed in already; the user id is then stored. */
    public void fbAnonymousSignIn() {
        if (mAuth == null) {
            NLog.e("Firebase Auth not initialised, no anonymous sign-in");
            return;
        }
        // A user who is already signed in gets its uid stored again with no network call.
        if (mAuth.getCurrentUser() != null) {
            SPManager.getInstance(mContext).setFirebaseAuthId(mAuth.getCurrentUser().getUid());
            return;
        }
        // Asynchronous: the uid is stored only on success, and a failure is only logged.
        mAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    String uid = task.getResult().getUser().getUid();
                    Log.e(TAG, "signInAnonymously: success " + uid);
                    SPManager.getInstance(mContext).setFirebaseAuthId(uid);
                } else {
                    NLog.e("signInAnonymously: failure " + task.getException());
                }
            }
        });
    }

    /** The signed-in user's id, else the one stored at the last sign-in, else an empty string. */
    public String getFirebaseUserId() {
        if (mAuth != null && mAuth.getCurrentUser() != null) {
            return mAuth.getCurrentUser().getUid();
        }
        // mContext is null when neither init method has run, so the stored id is skipped.
        if (mContext != null) {
            String stored = SPManager.getInstance(mContext).getFirebaseAuthId();
            if (stored != null) return stored;
        }
        return "";
    }

    // ------------------------------------------------------------------------------
    // Firebase Analytics

    public void initFireBaseAnalytics(Context context) {
        // Keeps the context already set by initFireBaseAuth rather than replacing it.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        // Passes the caller's context as given, not the application context kept in mContext.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    public void logFirebaseEvent(String eventName, Bundle params) {
        if (mFirebaseAnalytics == null) {
            NLog.e("Firebase Analytics not initialised, event dropped: " + eventName);
            return;
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }
}
