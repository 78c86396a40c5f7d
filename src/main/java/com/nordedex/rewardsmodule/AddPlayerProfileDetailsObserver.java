package com.nordedex.rewardsmodule;

/**
 * Told whether the player's name, email and phone were stored by the rewards server.
 */
public interface AddPlayerProfileDetailsObserver {
    void onPlayerProfileAdded(boolean success, String response);
}
