package com.dradero.tlpgame;

import android.content.Intent;
import android.os.Bundle;

import com.dradero.tlpgame_extended_unity_activity.IUnityActivityExtension;
import com.dradero.beldatix.UnityActivity;

/**
 * Unity activity that passes each new intent on to its extensions.
 */
public class ExtendedUnityActivity extends UnityActivity {
    IUnityActivityExtension[] extensions =
        new IUnityActivityExtension[0];

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Quit any Unity player left over before a new one is created.
        // mUnityPlayer is part of UnityActivity.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Extensions see the intent only after the base class has handled it, in array order. The
     * array starts empty.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        for (IUnityActivityExtension extension : this.extensions)
            extension.onNewIntent(intent, this);
    }
}
