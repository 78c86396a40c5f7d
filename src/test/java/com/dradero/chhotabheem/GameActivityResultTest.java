/*
 * Checks that an activity result sent to each of the two game activities reaches the listener on
 * the activity's result tracker, and records whether the SDK had logged its own verbose
 * onActivityResult line by the time that listener ran. deliverResult starts the activity,
 * registers the listener, starts a request with code 7 and feeds back RESULT_OK. sdkLoggedResult
 * scans Robolectric's captured log, and the two tests differ in what that log holds afterwards.
 */
package com.dradero.chhotabheem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dradero.beldatix.ActivityResultTracker;
import com.dradero.beldatix.IActivityWithResultTracker;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityResultTest {

    /** Starts the activity, sends it one result and returns what its tracker's listener saw. */
    private List<String> deliverResult(Class<? extends Activity> type) {
        // setup() takes the activity through create, start and resume, so the tracker exists
        // before a listener is added; the cast requires the activity to implement
        // IActivityWithResultTracker.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        final List<String> seen = new ArrayList<>();
        ((IActivityWithResultTracker) activity).getTracker().addListener(
            new ActivityResultTracker.Listener() {
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Each entry reads request/result/action/sdkLogged, e.g.
                    // 7/-1/com.example.PICKED/sdkLogged=false, since RESULT_OK is -1; the log is
                    // read while the listener runs, so the flag shows whether the SDK logged
                    // before the tracker.
                    seen.add(requestCode + "/" + resultCode + "/" + data.getAction()
                        + "/sdkLogged=" + sdkLoggedResult());
                }
            });
        Intent request = new Intent("com.example.PICK");
        activity.startActivityForResult(request, 7);
        // receiveResult matches the earlier startActivityForResult call by its intent and delivers
        // request code 7 with the result intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("com.example.PICKED"));
        return seen;
    }

    /**
     * True once any VERBOSE line starts with the SDK's onActivityResult prefix; the captured log
     * keeps growing within a test, so a later call also sees lines logged after the listener ran.
     */
    private static boolean sdkLoggedResult() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.type == Log.VERBOSE && item.msg.startsWith("onActivityResult() called with"))
                return true;
        return false;
    }

    @Test public void launcherActivityResultReachesTracker() {
        // NAZARASDK handles only subscription request codes and leaves no trace for others.
        assertEquals("[7/-1/com.example.PICKED/sdkLogged=false]",
            deliverResult(TLPNordedexActivity.class).toString());
    }

    /**
     * A false flag inside the listener but true afterwards shows the tracker hears the result
     * before the SDK logs it.
     */
    @Test public void mopubActivityResultReachesTrackerBeforeTheSdk() {
        assertEquals("[7/-1/com.example.PICKED/sdkLogged=false]",
            deliverResult(TlpNordedexMopubActivity.class).toString());
        assertEquals(true, sdkLoggedResult());
    }
}
