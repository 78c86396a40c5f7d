/*
 * Callback that an activity extension receives with each new intent, together with the activity.
 */
package com.dradero.tlpgame_extended_unity_activity;

import android.app.Activity;
import android.content.Intent;

public interface IUnityActivityExtension {
    void onNewIntent(Intent intent, Activity context);
}
