/*
 * A started, unbindable service that exists to learn when the user swipes the app's task away. At
 * that point it sends a package-scoped broadcast named after the app's package. The activity
 * starts it on create, and the base onStartCommand keeps it sticky. Every callback also logs its
 * name.
 */
package com.nordedex.mopub.observers;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nordedex.mopub.utils.NSDKUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Each callback logs at error level and otherwise keeps the base Service behaviour, except
 * onTaskRemoved, which also sends the app's DESTROY_EVENT broadcast.
 */
public class DestroyEventService extends Service {
    /**
     * The system creates the instance, so this constructor runs once for each new service object,
     * including sticky restarts.
     */
    public DestroyEventService() {
        NSDKUtils.log("e", "DestroyEventService: constructor");
    }

    @Override
    public void onCreate() {
        NSDKUtils.log("e", "DestroyEventService: onCreate");

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        NSDKUtils.log("e", "DestroyEventService: onStart");

        // The base onStartCommand calls this deprecated onStart, so each start logs both messages.
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        NSDKUtils.log("e", "DestroyEventService: onStartCommand "
                + (intent != null ? intent.getDataString() : null));

        // Service's default return is a sticky mode, so a killed process may get the service back.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        NSDKUtils.log("e", "DestroyEventService: onDestroy");

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NSDKUtils.log("e", "DestroyEventService: onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        NSDKUtils.log("e", "DestroyEventService: onLowMemory");

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level is passed on but not logged.
        NSDKUtils.log("e", "DestroyEventService: onTrimMemory");

        super.onTrimMemory(level);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        NSDKUtils.log("e", "DestroyEventService: onBind");

        // With a null binder, bindService clients get no interface; the service works only through
        // startService.
        return null;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        NSDKUtils.log("e", "DestroyEventService: onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(final Intent intent) {
        NSDKUtils.log("e", "DestroyEventService: onRebind");

        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NSDKUtils.log("e", "DestroyEventService: onTaskRemoved");
        // For package "com.example.game" the action is "com.example.game.DESTROY_EVENT";
        // setPackage limits delivery to receivers inside this app.
        sendBroadcast(new Intent(getPackageName() + ".DESTROY_EVENT").setPackage(getPackageName()));

        // The system calls onTaskRemoved only while this service is running, which is why it must
        // already be started.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(final FileDescriptor fd, final PrintWriter writer, final String[] args) {
        NSDKUtils.log("e", "DestroyEventService: dump");

        super.dump(fd, writer, args);
    }
}
