package com.dradero.beldatix;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands every activity result the game activity gets on to the plugins that registered for them.
 */
public class ActivityResultTracker {

    /**
     * Implemented by a plugin that wants the activity's results.
     */
    public interface Listener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<Listener> listeners = new ArrayList<Listener>();

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Listeners are called in the order they were added.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Listener listener : listeners)
            listener.onActivityResult(requestCode, resultCode, data);
    }
}
