/*
 * Hosts the Unity player and relays its lifecycle, back-press, activity-result and permission
 * callbacks to NSDKMoPub and its MoPubMediation, and starts DestroyEventService once on create.
 * Flurry is initialised in onCreate only when NSDKApplication.flurryAppKey is set. A session is
 * then opened in onStart and closed in onStop, each guarded by isSessionActive so a repeated start
 * or stop is skipped.
 */
package com.nordedex.mopub;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.nordedex.mopub.observers.DestroyEventService;
import com.nordedex.mopub.utils.NSDKUtils;
import com.unity3d.player.UnityPlayerActivity;

public class NzMoPubUnityActivity extends UnityPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service sends the destroy event when the app's task is removed. It is started here,
        // in the foreground: Android 8 and later refuse a start from a process in the background.
        startService(new Intent(this, DestroyEventService.class));

        // With a null key Flurry is never initialised, but onStart and onStop still query it
        // inside their try blocks.
        if(NSDKApplication.flurryAppKey != null) {
            NSDKUtils.log("e", "NSDKApplication.flurryAppKey is set");
            FlurryAgent.init(this, NSDKApplication.flurryAppKey);
        } else {
            NSDKUtils.log("e", "NSDKApplication.flurryAppKey is null");
        }
    }

    @Override
    protected void onStart() {
        // Any exception from Flurry is printed and swallowed, so super.onStart still runs.
        try {
            if (!FlurryAgent.isSessionActive()) {
                FlurryAgent.onStartSession(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The base stop runs first; the Flurry session ends and mediation is told afterwards.
        super.onStop();
        try {
            if (FlurryAgent.isSessionActive()) {
                FlurryAgent.onEndSession(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NSDKMoPub.MoPubMediation.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NSDKMoPub.MoPubMediation.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NSDKMoPub.MoPubMediation.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NSDKMoPub.MoPubMediation.onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // Mediation is torn down before the base destroy, while the activity is still valid.
        NSDKMoPub.MoPubMediation.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NSDKUtils.log("v", "NordedexUnityActivity onActivityResult requestCode " + requestCode +
            " resultCode " + resultCode);
        // NSDKMoPub sees the result before the Unity base activity does.
        NSDKMoPub.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        NSDKUtils.log("v", "NordedexUnityActivity onRequestPermissionsResult requestCode " + requestCode);
        // Here the base class handles permissions first; NSDKMoPub also gets this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NSDKMoPub.onRequestPermissionsResult(requestCode, permissions, grantResults,
            this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
