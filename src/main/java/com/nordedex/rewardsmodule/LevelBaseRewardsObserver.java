package com.nordedex.rewardsmodule;

/**
 * Gets the level gifts of a level-based campaign.
 */
public interface LevelBaseRewardsObserver {
    void onLevelBaseRewards(boolean success, String response);
}
