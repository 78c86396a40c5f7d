package com.nordedex.rewardsmodule;

/**
 * Told whether the game has a running campaign; message is the server's campaigns reply or the error.
 */
public interface CampaignAvailabilityObserver {
    void onCampaignAvailable(boolean success, String message);
}
