package com.nordedex.rewardsmodule;

/**
 * Told whether reaching the level won the gift of a level-based campaign.
 */
public interface LevelBaseWinnerObserver {
    void onLevelBaseWinner(boolean isWinner, String response);
}
