/*
 * Runs the reward-merchandise calls against the local RewardsRoutes server. setUp points RMUtils
 * at that server and seeds three campaigns dated from today: a running leaderboard, a level
 * campaign that starts today, and a leaderboard that starts in ten days. It then builds the
 * activity and sets the player's device id. Each SDK call's callback adds a "name ok" entry to
 * seen, and the local await blocks until seen reaches a count, so the calls run strictly one after
 * another. The final list and the winner details stored on the server are checked at the end.
 */
package in.co.cc.nsdk.modules.rewardmerchandise;

import in.co.cc.nsdk.SdkTests;
import static in.co.cc.nsdk.SdkTests.useThisApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.nordedex.rewardsmodule.RMUtils;

import in.co.cc.nsdk.NAZARASDK;

import localserver.RewardsRoutes;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardMerchandiseJobTest {

    private Activity activity;
    /**
     * Callback results in call order; the local await counts its entries.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        useThisApplication();
        String url = RewardsRoutes.install();
        // Both server URLs go to the same local server.
        RMUtils.setServerUrls(url, url);
        // Cleared after install and before seeding, so only this test's three campaigns exist.
        RewardsRoutes.clear();
        // Dates are built from today, so lb-1 runs from yesterday to six days ahead and lb-2
        // starts ten days ahead, whenever the test runs.
        LocalDate today = LocalDate.now();
        RewardsRoutes.addCampaign("lb-1", "game-9", "Weekly leaderboard", "leaderboard", today.minusDays(1).toString(),
                today.plusDays(6).toString(), new JSONArray("[{\"rank\":1,\"gift\":\"T-shirt\"},{\"rank\":2,\"gift\":\"Cap\"}]"));
        RewardsRoutes.addCampaign("lv-1", "game-9", "Level gifts", "level", today.toString(), today.plusDays(30).toString(),
                new JSONArray("[{\"gift_id\":\"g1\",\"level\":\"5\",\"name\":\"Mug\",\"quantity\":1}]"));
        RewardsRoutes.addCampaign("lb-2", "game-9", "Next month", "leaderboard", today.plusDays(10).toString(),
                today.plusDays(40).toString(), new JSONArray("[{\"rank\":1,\"gift\":\"Bag\"}]"));
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        // Robolectric's device has no ANDROID_ID, the player's id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void campaignsScoresAndWinnersGoThroughTheRewardsServer() throws Exception {
        NAZARASDK.RewardMerchandise.init(activity, "game-9", true, false, (ok, r) -> seen.add("campaigns " + ok));
        // Each numbered await waits for that many callbacks, so a call starts only after the one
        // before it has answered.
        await(1);
        assertTrue(NAZARASDK.RewardMerchandise.isCampaignsAvailable());
        assertTrue(NAZARASDK.RewardMerchandise.getCampaignsResponse().contains("lb-1"));

        // The expected result here is false, since addPlayerProfileDetails has not yet stored a
        // profile.
        NAZARASDK.RewardMerchandise.getPlayerProfile((ok, r) -> seen.add("profile " + ok));
        await(2);
        NAZARASDK.RewardMerchandise.addPlayerProfileDetails("Asha", "asha@example.org", "9999999999", (ok, r) -> seen.add("add " + ok));
        await(3);
        NAZARASDK.RewardMerchandise.submitScore("Bheem Run", "1200", "Asha", "weekly", (ok, r) -> seen.add("score " + ok));
        await(4);
        NAZARASDK.RewardMerchandise.checkIsUserWinner((ok, r) -> seen.add("winner " + ok));
        await(5);
        NAZARASDK.RewardMerchandise.submitWinnerDetails((ok, r) -> seen.add("details " + ok));
        await(6);
        NAZARASDK.RewardMerchandise.isUserWinner("game-9", (ok, r) -> seen.add("is winner " + ok));
        await(7);
        NAZARASDK.RewardMerchandise.getLeaderboardRewards("lb-1", (ok, r) -> seen.add("lb rewards " + ok));
        await(8);
        NAZARASDK.RewardMerchandise.getLevelBaseRewards("lv-1", (ok, r) -> seen.add("level rewards " + ok));
        await(9);
        // The campaign, gift id g1 and level "5" match the gift seeded in lv-1.
        NAZARASDK.RewardMerchandise.checkIfUserIsLevelBaseWinner("lv-1", "g1", "5", (ok, r) -> seen.add("level win " + ok));
        await(10);
        NAZARASDK.RewardMerchandise.submitWinnerRewardsDetails("lv-1", "level", "Asha", "asha@example.org", "", (ok, r) -> seen.add("level details " + ok));
        await(11);
        NAZARASDK.RewardMerchandise.getUpcomingCampaigns((ok, r) -> seen.add("upcoming " + ok));
        await(12);

        // All twelve callbacks fire once each, in call order; only the profile fetch fails.
        assertEquals("[campaigns true, profile false, add true, score true, winner true, details true,"
                + " is winner true, lb rewards true, level rewards true, level win true,"
                + " level details true, upcoming true]", seen.toString());
        // Index 0 is the first winner entry the server recorded; its email is the one given
        // earlier for Asha.
        assertEquals("asha@example.org", RewardsRoutes.WINNERS.get(0).getJSONObject("details").getString("email"));
    }

    @Test
    public void missingGameIdFindsNoCampaign() {
        // With an empty game id the callback also records whether the response text mentions
        // "game_id missing", so the expected entry is "campaigns false true".
        NAZARASDK.RewardMerchandise.init(activity, "", true, true, (ok, r) -> seen.add("campaigns " + ok + " " + r.contains("game_id missing")));
        await(1);
        assertEquals("[campaigns false true]", seen.toString());
        assertFalse(NAZARASDK.RewardMerchandise.isCampaignsAvailable());
    }

    /**
     * Uses >= so an extra callback cannot make the wait hang; polling is done by SdkTests.await.
     */
    private void await(final int count) {
        SdkTests.await(() -> seen.size() >= count);
    }
}
