/*
 * Drives the referral module end to end: a referrer device shares a dynamic link, friend devices
 * open the game through it, and later starts of the referrer collect the points for each install
 * from the local ReferralRoutes server. Each device is a new TLPNordedexActivity given its own
 * ANDROID_ID by start, and each init call comes right after the start of the device it acts for.
 * ReferralRoutes.REFERRALS is the server state the awaits poll. It is cleared before any device
 * starts, so its size counts only this test's installs.
 */
package in.co.cc.nsdk.modules.firebase.referral;

import static in.co.cc.nsdk.SdkTests.await;
import static in.co.cc.nsdk.SdkTests.useThisApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import in.co.cc.nsdk.NAZARASDK;

import localserver.ReferralRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    /**
     * Device id of the referrer; the referral code the test expects, 11112222, is this string's
     * slice from index 4 to 12.
     */
    private static final String REFERRER = "aaaa11112222zzzz";
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dradero.chhotabheem&hl=en";

    @Test
    public void sharedLinkBringsTwoInstallsAndTheirPointsToTheReferrer() throws Exception {
        useThisApplication();
        ReferralRoutes.clear();
        Activity referrer = start(REFERRER, null);
        // referral_points is 50, so two installs should add up to 100 points and three to 150, as
        // the later awaits expect; referral_base_url sends the module's requests to the local
        // server that install() returns.
        NAZARASDK.AppConfig.updateParams("{\"referral\":{\"enable_new\":true,\"link_domain\":\"bheem.page.link\","
                + "\"package_name\":\"com.dradero.chhotabheem\",\"title\":\"Play Bheem\",\"message\":\"Join me\","
                + "\"play_store_url\":\"" + STORE + "\",\"utm_source\":\"referral\","
                + "\"referral_points\":\"50\",\"share_via\":\"email\",\"referral_base_url\":\"" + ReferralRoutes.install() + "\"}}");
        // Applies the params set just above; availability is asserted only after this.
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        assertTrue(NAZARASDK.ReferralFirebaseModule.isReferralAvailable());
        NAZARASDK.ReferralFirebaseModule.init(referrer);

        NAZARASDK.ReferralFirebaseModule.shareApp();
        // Idling the main looper runs anything shareApp queued, so the chooser is recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(referrer).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and its EXTRA_TEXT holds the
        // message and the link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken as everything after the first newline; with no newline, indexOf gives
        // -1 and the whole text is kept.
        String link = text.substring(text.indexOf('\n') + 1);
        assertTrue(link, link.startsWith("https://bheem.page.link/"));
        // The store URL keeps its own query, and the code joins it in the deep link.
        assertEquals(STORE + "&referralCode=11112222", FirebaseDynamicLinks.getInstance()
                .getDynamicLink(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).getResult().getLink().toString());
        // Checks that the progress bar's parent container is GONE after sharing. If no ProgressBar
        // exists, findProgressBar returns null and this line throws instead of failing the
        // assertion.
        assertEquals(View.GONE, ((View) findProgressBar(referrer.findViewById(android.R.id.content)).getParent()).getVisibility());

        // Two friends install from the link; each one's own code has no referrals (no points).
        Activity friend = start("bbbb33334444yyyy", link);
        NAZARASDK.ReferralFirebaseModule.init(friend);
        // Each await waits until the server has recorded the install before the next device
        // starts, so the counts 1 and 2 arrive in order.
        await(() -> ReferralRoutes.REFERRALS.size() == 1);
        NAZARASDK.ReferralFirebaseModule.init(start("cccc55556666xxxx", link));
        await(() -> ReferralRoutes.REFERRALS.size() == 2);
        assertFalse(NAZARASDK.ReferralFirebaseModule.isReferralPointsAvailable());

        // Starting the referrer's device again lets init pick up the two installs: 2 × 50 = 100
        // points.
        NAZARASDK.ReferralFirebaseModule.init(start(REFERRER, null));
        await(() -> NAZARASDK.ReferralFirebaseModule.getTotalReferralPoints() == 100);
        assertEquals(2, NAZARASDK.ReferralFirebaseModule.getTotalReferrerInstallCount());
        assertEquals("11112222", NAZARASDK.ReferralFirebaseModule.getUniqueReferrerCode());

        // Checks that find nothing new keep the points not yet taken; a third install adds its own.
        NAZARASDK.ReferralFirebaseModule.init(start(REFERRER, null));
        NAZARASDK.ReferralFirebaseModule.init(start("dddd77778888wwww", link));
        await(() -> ReferralRoutes.REFERRALS.size() == 3);
        NAZARASDK.ReferralFirebaseModule.init(start(REFERRER, null));
        // 3 installs × 50 = 150, including the points the earlier check left in place.
        await(() -> NAZARASDK.ReferralFirebaseModule.getTotalReferralPoints() == 150);
    }

    /**
     * The link becomes the intent's data only when it is non-null, so the referrer opens the game
     * without one. ANDROID_ID is written after setup(), so only code that runs after start
     * returns, such as init, sees the new device id.
     */
    private Activity start(String deviceId, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        Activity activity = Robolectric.buildActivity(TLPNordedexActivity.class, intent).setup().get();
        // Robolectric's device has no ANDROID_ID; each install here is a device of its own.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        return activity;
    }

    /**
     * Depth-first search that returns the first ProgressBar in child order, or null when the tree
     * has none.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findProgressBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
