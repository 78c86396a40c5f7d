package com.nordedex.rewardsmodule;

/**
 * Told whether this player won a campaign of the given game.
 */
public interface IsWinnerObserver {
    void onIsWinner(boolean isWinner, String response);
}
