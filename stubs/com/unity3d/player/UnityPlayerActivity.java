// Stand-in for the Unity engine's UnityPlayerActivity: an Activity that shows a stand-in UnityPlayer; not the real engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    /** The new intent becomes the activity's intent, so the game reads the latest one. */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override protected void onDestroy() {
        if (mUnityPlayer != null)
            mUnityPlayer.quit();
        super.onDestroy();
    }
}
