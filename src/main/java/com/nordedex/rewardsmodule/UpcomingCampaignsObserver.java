package com.nordedex.rewardsmodule;

/**
 * Gets the campaigns of the game that have not started yet.
 */
public interface UpcomingCampaignsObserver {
    void onUpcomingCampaigns(boolean success, String response);
}
