package com.nordedex.rewardsmodule;

/**
 * Gets the rank rewards of a leaderboard campaign.
 */
public interface LeaderboardRewardsObserver {
    void onLeaderboardRewards(boolean success, String response);
}
