package com.nordedex.rewardsmodule;

/**
 * Gets the player's stored profile, or success false when the server has none.
 */
public interface GetPlayerProfileObserver {
    void onPlayerProfile(boolean success, String response);
}
