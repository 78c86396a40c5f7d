/*
 * Runs a fixed list of application extensions around the Application lifecycle, keeping only the
 * ones that apply to the current process. onCreate looks up the process name, filters the
 * extensions, calls each kept extension's pre-super hook, then super.onCreate, then each
 * post-super hook. onTerminate calls super first and then each kept extension's terminate hook.
 * The filtered list is kept in a field so the terminate pass reaches the same extensions that were
 * created.
 */
package com.dradero.tlpgame;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.dradero.tlpgame_extended_application.IApplicationExtension;

import java.util.ArrayList;
import java.util.List;

public class ExtendedApplication extends MultiDexApplication {

    /**
     * Extensions are filtered before their `onCreate` methods are called,
     * so the `onTerminate` method is called only for those extensions that
     * passed the filter. The filtered extensions are stored for later.
     */
    private ArrayList<IApplicationExtension> filtered;

    /**
     * Starts empty, so unless entries are assigned, filtering returns an empty list and every hook
     * loop does nothing.
     */
    IApplicationExtension[] extensions = new IApplicationExtension[0];

    /**
     * Matches this process's pid against the running app processes and returns that entry's name;
     * returns null if the activity manager or the process list is missing, or if no entry matches.
     */
    private String getCurrentProcessName(Context context)
    {
        ActivityManager actManager =
            (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        if (actManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                actManager.getRunningAppProcesses();

            if (runningProcesses != null) {
                int pid = android.os.Process.myPid();

                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == pid)
                        return processInfo.processName;
                }
            }
        }

        return null;
    }

    private ArrayList<IApplicationExtension> filteredExtensions(
        String currentProcessName, IApplicationExtension[] extensions
    ) {
        ArrayList<IApplicationExtension>
            foundSpecific = new ArrayList<IApplicationExtension>(),
            foundNotSpecific = new ArrayList<IApplicationExtension>();

        String TAG = "ExtendedApplication";

        // An extension that names no processes applies everywhere; any other applies only when the
        // current name ends with one of its names. The labelled continue stops at the first match,
        // so an extension is added at most once.
        OUTER:
        for (
            IApplicationExtension extension : extensions
        ) {
            List<String>
                specificProcessNames = extension.specificProcessesNames();

            if (specificProcessNames.isEmpty()) {
                foundNotSpecific.add(extension);
            } else if (currentProcessName != null) {
                for (String processName : specificProcessNames) {
                    if (currentProcessName.endsWith(processName)) {
                        foundSpecific.add(extension);
                        continue OUTER;
                    }
                }
            }
        }

        // Specific matches replace the general ones entirely. For example, in process "app:push",
        // with one extension listing ":push" and two listing nothing, only the first is kept; in
        // process "app", nothing matches and the two general ones are kept.
        ArrayList<IApplicationExtension> filtered =
            foundSpecific.isEmpty() ? foundNotSpecific : foundSpecific;

        Log.d(TAG, "Extensions after filtering for process : " + currentProcessName);
        for (IApplicationExtension extension : filtered)
            Log.d(TAG, extension.toString());

        return filtered;
    }

    @Override
    public void onCreate() {
        String currentProcessName = getCurrentProcessName(this);
        this.filtered = filteredExtensions(currentProcessName, extensions);

        for (IApplicationExtension extension : this.filtered)
            extension.onCreatePreSuper(this);

        // The pre hooks run before the base Application setup and the post hooks after it, so an
        // extension can act on either side of it.
        super.onCreate();

        for (IApplicationExtension extension : this.filtered)
            extension.onCreatePostSuper(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationExtension extension : this.filtered)
            extension.onTerminate(this);
    }
}
