package com.dradero.chhotabheem;

import android.content.Intent;

import com.dradero.beldatix.ActivityResultTracker;
import com.dradero.beldatix.IActivityWithResultTracker;

import in.co.cc.nsdk.NordedexUnityActivity;

public class TLPNordedexActivity extends NordedexUnityActivity implements IActivityWithResultTracker {
    private final ActivityResultTracker tracker = new ActivityResultTracker();

    public ActivityResultTracker getTracker() { return tracker; }

    @Override protected void onActivityResult(
        int requestCode, int resultCode, Intent data
    ) {
        // The tracker sees every result before the Nordedex base activity does, and both always
        // receive identical arguments.
        tracker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
