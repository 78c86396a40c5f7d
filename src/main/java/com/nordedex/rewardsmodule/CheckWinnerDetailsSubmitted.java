package com.nordedex.rewardsmodule;

/**
 * Told whether the winner's contact details reached the rewards server.
 */
public interface CheckWinnerDetailsSubmitted {
    void onWinnerDetailsSubmitted(boolean success, String response);
}
