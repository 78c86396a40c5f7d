package com.nordedex.rewardsmodule;

/**
 * Told whether the score was stored; response holds the player's rank.
 */
public interface ScorePostObserver {
    void onScorePosted(boolean success, String response);
}
