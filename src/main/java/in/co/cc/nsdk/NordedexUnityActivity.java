/*
 * Each override forwards one Android callback to the static NAZARASDK entry point of the same
 * name. Pause, resume, back and permission results reach the SDK after Unity's superclass
 * handling, while activity results reach it before. Only the permission result also hands over
 * this activity.
 */
package in.co.cc.nsdk;

import android.annotation.TargetApi;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that feeds its lifecycle, activity results and permission results to NAZARASDK.
 */
public class NordedexUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onPause() {
        super.onPause();
        NAZARASDK.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NAZARASDK.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NAZARASDK.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The SDK releases its callbacks before the superclass destroys the activity.
        NAZARASDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before UnityPlayerActivity's own handling.
        NAZARASDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runtime permission results only arrive from API 23; the annotation tells lint that level is
     * intended.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NAZARASDK.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
