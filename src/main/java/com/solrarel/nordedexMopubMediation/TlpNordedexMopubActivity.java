/*
 * Mediation Unity activity that exposes an ActivityResultTracker. Every activity result goes to
 * the tracker first, then the same arguments go to the base activity.
 */
package com.solrarel.nordedexMopubMediation;

import android.content.Intent;

import com.nordedex.mopub.NzMoPubUnityActivity;
import com.dradero.beldatix.ActivityResultTracker;
import com.dradero.beldatix.IActivityWithResultTracker;

public class TlpNordedexMopubActivity extends NzMoPubUnityActivity implements IActivityWithResultTracker {
    private final ActivityResultTracker tracker = new ActivityResultTracker();

    public ActivityResultTracker getTracker() { return tracker; }

    @Override protected void onActivityResult(
        int requestCode, int resultCode, Intent data
    ) {
        tracker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
