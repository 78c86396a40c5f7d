/*
 * Checks two behaviours of ExtendedUnityActivity over UnityPlayerActivity: a UnityPlayer already
 * sitting in the base class's private mUnityPlayer field before create is quit once and replaced,
 * and a new intent reaches each extension only after the base class has made it the activity's
 * intent. CountingPlayer counts quit calls so the first test can see the leftover was shut down.
 * Reflection plants the leftover in the private field and reads back the new player.
 */
package com.dradero.tlpgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradero.tlpgame_extended_unity_activity.IUnityActivityExtension;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtendedUnityActivityTest {

    /**
     * Counts quit() and still calls through to the base implementation.
     */
    static class CountingPlayer extends UnityPlayer {
        int quits;
        CountingPlayer(Context context) { super(context); }
        @Override public void quit() { quits++; super.quit(); }
    }

    @Test public void leftoverPlayerIsQuitBeforeANewOneIsCreated() throws Exception {
        ActivityController<ExtendedUnityActivity> controller =
            Robolectric.buildActivity(ExtendedUnityActivity.class);
        // The field is private to UnityPlayerActivity, so getDeclaredField must be called on that
        // class, not on the subclass.
        Field field = UnityPlayerActivity.class.getDeclaredField("mUnityPlayer");
        field.setAccessible(true);
        CountingPlayer leftover = new CountingPlayer(controller.get());
        // Planted after the activity object is built but before setup(), so onCreate finds it
        // there.
        field.set(controller.get(), leftover);

        controller.setup();

        // Exactly one quit across create, start and resume; assertNotSame shows a new player took
        // the field.
        assertEquals(1, leftover.quits);
        assertNotSame(leftover, field.get(controller.get()));
    }

    @Test public void newIntentReachesExtensionsAfterTheBaseClass() {
        ActivityController<ExtendedUnityActivity> controller =
            Robolectric.buildActivity(ExtendedUnityActivity.class).setup();
        final List<Intent> seen = new ArrayList<>();
        // Replaced after setup, so only the coming newIntent reaches this extension.
        controller.get().extensions = new IUnityActivityExtension[] {
            new IUnityActivityExtension() {
                public void onNewIntent(Intent intent, Activity context) {
                    seen.add(intent);
                    // The base class has already made it the activity's intent.
                    seen.add(context.getIntent());
                }
            }
        };
        Intent intent = new Intent("com.example.OPEN");

        // The extension records both the argument and getIntent(); both must be the very intent
        // passed here.
        controller.newIntent(intent);

        assertEquals(2, seen.size());
        assertSame(intent, seen.get(0));
        assertSame(intent, seen.get(1));
    }
}
