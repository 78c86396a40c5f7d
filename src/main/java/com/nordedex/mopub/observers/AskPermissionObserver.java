package com.nordedex.mopub.observers;

/**
 * Told how a permission request ended: true when everything was already granted or the request
 * (code 125) was answered with every permission granted, false otherwise.
 */
public interface AskPermissionObserver {
    void onAskPermission(boolean status);
}
