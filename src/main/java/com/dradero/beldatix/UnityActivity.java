package com.dradero.beldatix;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity whose results reach its ActivityResultTracker before the base class.
 */
public class UnityActivity extends UnityPlayerActivity implements IActivityWithResultTracker {
    private final ActivityResultTracker tracker = new ActivityResultTracker();

    public ActivityResultTracker getTracker() { return tracker; }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        tracker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
