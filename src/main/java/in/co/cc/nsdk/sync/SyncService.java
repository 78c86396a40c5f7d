/*
 * Unbound Android service that runs one sync pass per instance. onCreate points the SyncTask
 * singleton at this service and starts the sync. syncComplete moves to the main thread and stops
 * the service. onDestroy tears the task down. startService is the entry point for other code, and
 * it does nothing when the service is already running.
 */
package in.co.cc.nsdk.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

public class SyncService extends Service implements SyncObserver {
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before initiateSync, since SyncTask may report completion right away, for
        // example on a connectivity error. The main looper makes stopSelf run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        NLog.d("sync service onCreate");
        // Sync starts only here, not in onStartCommand, so repeat start commands on a live service
        // begin no second pass.
        SyncTask.getInstance(getApplicationContext(), this).initiateSync();
    }

    /**
     * Returns START_NOT_STICKY, so the service is not recreated after being killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NLog.d("sync service onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NLog.d("sync service onDestroy");
        // Cancels queued network requests and clears the task's observer, so late results no
        // longer reach this destroyed service.
        SyncTask.getInstance(getApplicationContext(), this).destroy();
        super.onDestroy();
    }

    @Override
    public void syncComplete(final SyncTask.SyncCompleteStatus status) {
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        syncCompleteUIThread(status);
                    }
                });
    }

    private void syncCompleteUIThread(final SyncTask.SyncCompleteStatus status) {
        NLog.d("syncComplete: " + status);
        // Every status ends the service, including ALREADY_SYNCING and
        // INTERNET_CONNECTIVITY_ERROR, so a failed pass waits for the next start.
        stopSelf();
    }

    @Override
    public void syncUpdate(final String title, final String message) {
        NLog.d("syncUpdate: " + title + ", " + message);
    }

    /**
     * Make service call.
     *
     * @return true if able to start service
     */
    public static boolean startService(Context context) {
        // Returns true once startService returns; false when it throws, for a null context or an
        // already running service.
        boolean ableToStart = false;
        if (context == null) {
            NLog.e("Context is null while starting the service");
        } else if (GeneralUtil.isServiceRunning(context, SyncService.class.getName())) {
            NLog.d("sync service already running");
        } else {
            // Start the service
            NLog.d("sync service started");
            try {
                context.startService(new Intent(context, SyncService.class));
                ableToStart = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ableToStart;
    }
}
