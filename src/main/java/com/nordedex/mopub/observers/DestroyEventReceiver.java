package com.nordedex.mopub.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.NSDKUtils;

/**
 * Receives the app's own "<package>.DESTROY_EVENT", which DestroyEventService sends when the
 * app's task is removed, and ends the MoPub session as the game activity's onDestroy does, since
 * that may not run when the task is swiped away.
 */
public class DestroyEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NSDKUtils.log("e", "DestroyEventReceiver: " + (intent != null ? intent.getAction() : null));
        NSDKMoPub.MoPubMediation.onDestroy(null);
    }
}
