package com.nordedex.rewardsmodule;

/**
 * Told whether this player won a campaign of the game; response holds the server's winner record.
 */
public interface CheckIfWinnerObserver {
    void onCheckIfWinner(boolean isWinner, String response);
}
