// Stand-in for the AdGyde SDK's InstallReceiver: prints the install referrer it is handed; not the
// real SDK.
package com.adgyde.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            System.out.println("[AdGyde] install referrer " + referrer);
        }
    }
}
