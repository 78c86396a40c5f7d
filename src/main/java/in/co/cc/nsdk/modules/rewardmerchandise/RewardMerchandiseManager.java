package in.co.cc.nsdk.modules.rewardmerchandise;

import android.app.Activity;
import android.util.Log;

import com.nordedex.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nordedex.rewardsmodule.CampaignAvailabilityObserver;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.GetPlayerProfileObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.RMUtils;
import com.nordedex.rewardsmodule.RewardsInitFetch;
import com.nordedex.rewardsmodule.ScorePostObserver;
import com.nordedex.rewardsmodule.UpcomingCampaignsObserver;

/**
 * Entry point of the Reward Merchandise module; forwards calls to {@link RewardsInitFetch}.
 */
public class RewardMerchandiseManager {

    /**
     * Shared instance. init writes the fetcher into this instance, not into `this`, so every
     * caller works through the object returned by getInstance.
     */
    private static RewardMerchandiseManager sInstance;

    private String gameId = null;
    private boolean debug = false;

    private static Activity mContext;
    private RewardsInitFetch rewardsInitFetch;

    /**
     * Created lazily on the first call and then reused for every caller.
     */
    public static RewardMerchandiseManager getInstance()
    {
        if (sInstance == null) {
            sInstance = new RewardMerchandiseManager();
        }
        return sInstance;
    }


    /**
     * Call this method to initialize Reward Merchandise.
     *
     * @param activity  - Activity
     * @param isLiveMode - Boolean value, runs in sandbox mode if false
     * @return true if initialization succeeded
     */
    public boolean init(Activity activity, boolean isLiveMode) {
        // Returns false unless an Activity is given and enable() has set a game id. Any exception
        // while building the fetcher is printed and also gives false.
        boolean success = false;
        if (activity != null && isEnabled()) {
            try {
                mContext = activity;
                // The live or sandbox base URL is set before the fetcher is built with the game id
                // from enable().
                RMUtils.setBaseUrlToLive(isLiveMode);
                sInstance.rewardsInitFetch = new RewardsInitFetch(activity, sInstance.gameId);
                // Logging follows the debug flag passed to enable() at the time init runs.
                RMUtils.showLog(sInstance.debug);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("RewardMerchandise Init failed");
        }
        return success;
    }
    /**
     * Call this method to initialize Reward Merchandise and get notified about campaign availability.
     *
     * @param activity            - Activity
     * @param isLiveMode           - Boolean value, runs in sandbox mode if false
     * @param mListener - Campaign availability observer
     * @return true if initialization succeeded
     */
    public boolean init(Activity activity, boolean isLiveMode, CampaignAvailabilityObserver mListener) {
        boolean success = false;
        if (activity != null && isEnabled()) {
            try {
                mContext = activity;
                RMUtils.setBaseUrlToLive(isLiveMode);
                // The wrapper forwards the result to mListener, which must be non-null or the
                // callback throws when it fires.
                sInstance.rewardsInitFetch = new RewardsInitFetch(activity, sInstance.gameId, new CampaignAvailabilityObserver() {
                    @Override
                    public void onCampaignAvailable(boolean success, String message) {
                        mListener.onCampaignAvailable(success,message);
                    }
                });
                RMUtils.showLog(sInstance.debug);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("RewardMerchandise Init failed");
        }
        return success;
    }
    /**
     * Call this method to submit Winner details.
     *
     * @param mListener - Base Observer
     */

    public void submitWinnerDetails( CheckWinnerDetailsSubmitted mListener){
        // Every forwarding method needs a prior successful init. Before that the fetcher is null
        // and the call throws NullPointerException.
        rewardsInitFetch.submitWinnerDetails(mListener);
    }

    /**
     * Call this method to check if user is winner or not.
     *
     * @param mListener - Base Observer
     */

    public void checkIsUserWinner(CheckIfWinnerObserver mListener) {
        rewardsInitFetch.checkIfUserIsWinner(mListener);
    }
    /**
     * When you need to check if campaigns are available or not
     *
     * @return true/false
     */
    public boolean isCampaignsAvailable() {
        // Static call on RewardsInitFetch, so it does not go through this instance's fetcher.
        return RewardsInitFetch.isCampaignsAvailable();
    }

    /**
     * Returns the campaigns response.
     */
    public String getCampaignsResponse() {
        return RewardsInitFetch.getCampaignsResponse();
    }


    /**
     * You can check if user is winner or not.
     *
     * @param gameId
     * @param isWinnerObserver
     */
    public void isUserWinner(String gameId, IsWinnerObserver isWinnerObserver) {
        rewardsInitFetch.isUserWinner(gameId, isWinnerObserver);
    }

    /**
     * You can check if user is winner or not when the campaign is level base.
     *
     * @param campaignId
     * @param giftId
     * @param levelId
     * @param levelBaseWinnerObserver
     */
    public void checkIfUserIsLevelBaseWinner(String campaignId, String giftId, String levelId, LevelBaseWinnerObserver levelBaseWinnerObserver) {
        rewardsInitFetch.checkIfUserIsLevelBaseWinner(campaignId, giftId, levelId, levelBaseWinnerObserver);
    }

    /**
     * You can get the leaderboard rewards by passing the campaign ID.
     *
     * @param campaignId
     * @param leaderboardRewardsObserver
     */
    public void getLeaderboardRewards(String campaignId, LeaderboardRewardsObserver leaderboardRewardsObserver) {
        rewardsInitFetch.getLeaderboardRewards(campaignId, leaderboardRewardsObserver);
    }

    /**
     * You can get all the level base rewards of the campaign by passing the campaign ID.
     *
     * @param campaignId
     * @param levelBaseRewardsObserver
     */
    public void getLevelBaseRewards(String campaignId, LevelBaseRewardsObserver levelBaseRewardsObserver) {
        rewardsInitFetch.getLevelBaseRewards(campaignId, levelBaseRewardsObserver);
    }

    /**
     * You can submit winner details.
     *
     * @param campaignId
     * @param typeGame
     * @param username
     * @param email
     * @param mobile
     * @param checkWinnerDetailsSubmitted
     */
    public void submitWinnerRewardsDetails(String campaignId, String typeGame, String username, String email, String mobile, CheckWinnerDetailsSubmitted checkWinnerDetailsSubmitted) {
        rewardsInitFetch.submitWinnerRewardsDetails(campaignId, typeGame, username, email, mobile, checkWinnerDetailsSubmitted);
    }

    /**
     * Submits a user score.
     *
     * @param gameName
     * @param score
     * @param userName
     * @param tag
     * @param scorePostObserver
     */
    public void submitScore(String gameName, String score, String userName, String tag, ScorePostObserver scorePostObserver) {
        rewardsInitFetch.submitScore(gameName, score, userName, tag, scorePostObserver);
    }

    public void getPlayerProfile(GetPlayerProfileObserver iListener) {
        rewardsInitFetch.getPlayerProfile(iListener);
    }

    public void addPlayerProfileDetails(String name, String email, String phone, AddPlayerProfileDetailsObserver iListener) {
        rewardsInitFetch.addPlayerProfileDetails(name, email, phone, iListener);
    }

    /**
     * Get all upcoming campaigns details.
     *
     * @param iListener
     */
    public void getUpcomingCampaigns(UpcomingCampaignsObserver iListener) {
        rewardsInitFetch.getUpcomingCampaigns(iListener);
    }

    /**
     * A non-null game id is what enables the module. debug also makes MyLog write to the Android error
     * log.
     */
    public void enable(String gameId, boolean debug) {
        this.gameId = gameId;
        this.debug = debug;
    }

    /**
     * Only the game id is cleared. Later init calls fail, but a fetcher built by an earlier init
     * stays, and the forwarding methods keep working.
     */
    public void disable() {
        gameId = null;
    }

    public boolean isEnabled() {
        return gameId != null;
    }

    /**
     * Always prints to standard output. It also logs as an error, but only when debug is on.
     */
    private void MyLog(String log){
        System.out.println("===== myLog RewardMerchandise "+log);
        if (debug)
            Log.e("RewardMerchandise", log);
    }
}
