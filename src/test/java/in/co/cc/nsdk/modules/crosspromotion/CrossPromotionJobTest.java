/*
 * Checks cross-promotion from config to carousel. A local route serves two campaigns for game-7,
 * the SDK fetches them at initializeNSDK, and showCP opens a carousel activity that loads the
 * campaign image and logs its events. Both tests share start, which writes the crosspromotions
 * config for a given game and waits for the SDK's debug log of the fetched data. The waits advance
 * the main looper clock and also sleep, because image answers reach the main thread after a delay.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.dradero.chhotabheem.TLPNordedexActivity;

import in.co.cc.nsdk.NAZARASDK;

import localserver.CrossPromoRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionJobTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The manager's static base URL is pointed at the local routes before the app starts, so
        // the first fetch goes there.
        CrossPromoManager.baseUrl = CrossPromoRoutes.install();
        CrossPromoRoutes.clear();
        // The config asks for the level_end spot, which only the summer campaign, with
        // com.example.promothree, uses.
        CrossPromoRoutes.addCampaign("game-7", "spring", "main_menu", "com.example.promoone", "com.example.promotwo");
        CrossPromoRoutes.addCampaign("game-7", "summer", "level_end", "com.example.promothree");
        activity = Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
    }

    private void start(final String gameId) throws Exception {
        // sdk_debug true makes the manager write the fetched data under the log tag that the wait
        // below watches.
        NAZARASDK.AppConfig.updateParams("{\"crosspromotions\":[{\"enable\":true,\"game_id\":\"" + gameId + "\","
                + "\"ad_spot_id\":\"level_end\",\"ad_type\":\"Image\",\"sdk_debug\":true}]}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        NAZARASDK.initializeNSDK(activity);
        // The answer has reached the main thread once the manager logs it (sdk_debug).
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("CrossPromo_CROSS_PROMO_DATA").isEmpty();
            }
        });
        // The request list must hold the game id, which shows the fetch was made for this game.
        assertTrue(CrossPromoRoutes.REQUESTS.contains(gameId));
    }

    @Test
    public void campaignsFetchedAndCarouselReportsItsEvents() throws Exception {
        start("game-7");
        assertTrue(NAZARASDK.CrossPromotion.isCPReady());

        NAZARASDK.CrossPromotion.showCP();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The carousel is started with the config's ad spot as its AdSpotId extra.
        assertEquals("level_end", intent.getStringExtra("AdSpotId"));
        // Robolectric only records started intents, so the carousel activity is built from that
        // intent here.
        ActivityController<CrossPromoViewPagerImageActivity> controller =
                Robolectric.buildActivity(CrossPromoViewPagerImageActivity.class, intent).setup();
        final CrossPromoViewPagerImageActivity carousel = controller.get();
        final ImageView image = (ImageView) carousel.findViewById(
                carousel.getResources().getIdentifier("cross_promo_image", "id", carousel.getPackageName()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // The image fetched is the one for the level_end campaign's package.
        assertTrue(CrossPromoRoutes.REQUESTS.contains("image com.example.promothree.png"));

        image.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promothree",
                shadowOf(carousel).getNextStartedActivity().getDataString());
        // The closed event is logged as the carousel goes through pause, stop and destroy.
        controller.pause().stop().destroy();

        // Only CrossPromo log lines starting with "Event :: " count, and they must appear in the
        // order shown, clicked, closed.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrossPromo")) {
            if (item.msg.startsWith("Event :: ")) events.add(item.msg);
        }
        assertEquals("[Event :: shown, Event :: clicked, Event :: closed]", events.toString());
    }

    @Test
    public void gameWithoutCampaignsIsNotReady() throws Exception {
        start("game-unknown");
        // No campaign is registered for this game id, so cross-promotion never becomes ready.
        assertFalse(NAZARASDK.CrossPromotion.isCPReady());
    }

    /**
     * Runs up to 200 rounds of advancing the main looper clock 50 ms and sleeping 50 ms, about ten
     * seconds. assertNotNull then gets "" once the condition holds and null otherwise, which fails
     * the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            // Image answers are batched on the main thread for 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(condition.call() ? "" : null);
    }
}
