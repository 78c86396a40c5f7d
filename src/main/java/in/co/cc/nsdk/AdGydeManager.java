/*
 * Lazily created singleton around the AdGyde agent. init starts the agent with the app key and
 * channel, flushes it and sets debug mode; installTracking hands an install broadcast to the
 * library's own receiver.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adgyde.android.InstallReceiver;
import com.adgyde.android.PAgent;

public class AdGydeManager {

    private static AdGydeManager sInstance = null;

    public static AdGydeManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdGydeManager();
        }
        return sInstance;
    }


    public void init(Application aApplication, String adgyde_appkey, String adgyde_channel, String adgyde_debug) {

/*
         Parameter 1 - Application
         Parameter 2 - App key - Unique key which identifies each app
         Parameter3 - channel
 */
        PAgent.init(aApplication, adgyde_appkey, adgyde_channel);
        Log.e("Pepper", "adgyde_appKey " + adgyde_appkey );
        PAgent.flush();
        // Debug mode is on only when the string is exactly "true". Any other value, including
        // "True", leaves it off.
        PAgent.setDebugEnabled(adgyde_debug.equals("true"));
    }

    public void installTracking(Context context, Intent intent){
        // The receiver is created and called directly rather than registered, so the intent is
        // handled at once on the caller's thread.
        InstallReceiver receiver = new InstallReceiver();
        receiver.onReceive(context, intent);
    }
}
