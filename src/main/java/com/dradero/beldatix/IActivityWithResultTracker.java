package com.dradero.beldatix;

/**
 * An activity that a plugin can ask for its ActivityResultTracker.
 */
public interface IActivityWithResultTracker {
    ActivityResultTracker getTracker();
}
