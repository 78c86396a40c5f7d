/*
 * Stand-in for the MoPub SDK's MoPub entry class: accepts the location settings, starts "the SDK"
 * (reports initialization finished on the main thread), keeps the GDPR state and forwards the
 * activity lifecycle to the lifecycle listeners of the loaded rewarded custom events; not the
 * real SDK.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MoPub {

    public enum LocationAwareness { NORMAL, TRUNCATED, DISABLED }

    private static PersonalInfoManager personalInfoManager;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static final Set<LifecycleListener> lifecycleListeners = new LinkedHashSet<>();

    public static void setLocationAwareness(LocationAwareness awareness) {
    }

    public static void setLocationPrecision(int precision) {
    }

    /**
     * Keeps the activity (rewarded ads are loaded with it) and tells the
     * listener on the main thread that the SDK is ready.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        if (personalInfoManager == null) {
            personalInfoManager = new PersonalInfoManager();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }

    /**
     * Null until initializeSdk has run.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static boolean canCollectPersonalInformation() {
        return personalInfoManager != null && personalInfoManager.canCollectPersonalInformation();
    }

    /**
     * The activity the SDK was started with, or the last one that reported its lifecycle.
     */
    public static Activity getActivity() {
        return activity.get();
    }

    /**
     * Used by the stand-in's rewarded-video manager for the custom events it loads.
     */
    public static void addLifecycleListener(LifecycleListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    public static void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    private static List<LifecycleListener> track(Activity a) {
        if (a == null) {
            return new ArrayList<>();
        }
        activity = new WeakReference<>(a);
        return new ArrayList<>(lifecycleListeners);
    }

    public static void onCreate(Activity a) {
        for (LifecycleListener l : track(a)) l.onCreate(a);
    }

    public static void onStart(Activity a) {
        for (LifecycleListener l : track(a)) l.onStart(a);
    }

    public static void onPause(Activity a) {
        for (LifecycleListener l : track(a)) l.onPause(a);
    }

    public static void onResume(Activity a) {
        for (LifecycleListener l : track(a)) l.onResume(a);
    }

    public static void onRestart(Activity a) {
        for (LifecycleListener l : track(a)) l.onRestart(a);
    }

    public static void onStop(Activity a) {
        for (LifecycleListener l : track(a)) l.onStop(a);
    }

    public static void onDestroy(Activity a) {
        for (LifecycleListener l : track(a)) l.onDestroy(a);
        if (a != null) {
            activity = new WeakReference<>(null);
        }
    }

    public static void onBackPressed(Activity a) {
        for (LifecycleListener l : track(a)) l.onBackPressed(a);
    }
}
