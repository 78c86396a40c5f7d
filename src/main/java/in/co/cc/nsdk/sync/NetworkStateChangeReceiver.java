/*
 * Starts the sync service whenever this receiver gets a broadcast and the device reports a
 * connection. Otherwise it only logs.
 */
package in.co.cc.nsdk.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.d("Network state change observer");
        // A null context also skips the start, because SyncService.startService needs a context to
        // launch the service.
        if (context != null && NetworkUtil.isConnected(context)) {
            NLog.d("Network state change observer positive");
            SyncService.startService(context);
        } else {
            NLog.d("Network state change observer negative");
        }
    }
}
