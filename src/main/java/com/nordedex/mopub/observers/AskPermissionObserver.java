package com.nordedex.mopub.observers;

/**
 * Told how a permission request ended: true when everything was already granted or the request
 * (code 125) has been answered, false for a result under another request code.
 */
public interface AskPermissionObserver {
    void onAskPermission(boolean status);
}
