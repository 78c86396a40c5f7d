/*
 * Sends FCM data messages to the SDK's push entry point and checks the notifications it posts,
 * along with their images, actions, timing and Firebase events. Each push is built as a map by
 * push or plain, and its JSON points images at a local media server. The tests read the posted
 * notifications back through the SDK's own NotificationManager and judge each image by the colour
 * of its first pixel. Events are counted from the recorded Firebase list. Work the SDK posts to
 * the main looper is run with idle, and work that finishes elsewhere is awaited with waitFor.
 */
package in.co.cc.nsdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dradero.chhotabheem.TLPNordedexActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;
import localserver.LocalServer;
import localserver.MediaRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Push jobs, each from the app's start: the game hands FCM data messages to NAZARASDK.FirebaseNSDK.sendFCMPush. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Base URL of the local media routes, ending in /media/, on which every image URL is built.
     */
    private String media;
    /**
     * The NotificationManager of the SDK's context, which is the one the SDK posts to.
     */
    private NotificationManager nm;

    /**
     * The context the SDK posts with. Robolectric keeps static fields between tests in one run, so
     * after the first test the SDK's singletons still hold the first test's application.
     */
    static Context sdkContext() throws Exception {
        // Reads the private static sInstance by reflection, since it is the only way here to reach
        // the context the instance holds.
        java.lang.reflect.Field f = NAZARASDK.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        return ((NAZARASDK) f.get(null)).getContext();
    }

    @Before public void start() throws Exception {
        // LocalServer.start returns the server's base URL, and /media/ is appended for the media
        // routes.
        media = LocalServer.start() + "/media/";
        MediaRoutes.install();
        // Cleared so events from earlier tests are not counted.
        FirebaseAnalytics.events.clear();
        Robolectric.buildActivity(TLPNordedexActivity.class).setup().get();
        idle();
        // Taken from sdkContext rather than the new activity, so it is the manager the SDK posts
        // to even after the first test.
        nm = (NotificationManager) sdkContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 100 times, 50 ms apart, then fails; it serves for pushes that idle alone does
     * not post.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds an advanced, show-now push. For example, push("b1", ...) gets title T-b1, subtitle
     * S-b1 and a green 40x40 large-icon URL; the given layout, type and raw showcase objects are
     * spliced into advancedAttributes, with refreshInterval "1". A null id leaves messageId out,
     * though the title still reads T-null.
     */
    private Map<String, String> push(String id, String type, String layout, String showcase) {
        Map<String, String> p = new HashMap<>();
        if (id != null) p.put("messageId", id);
        p.put("displayWhen", "NOW");
        p.put("advanced", "true");
        p.put("type", "promo");
        p.put("campaignId", "c7");
        p.put("decoration", "{\"title\":\"T-" + id + "\",\"subtitle\":\"S-" + id + "\",\"sound\":{\"type\":\"default\",\"value\":\"\"},"
            + "\"largeIcon\":{\"type\":\"url\",\"value\":\"" + media + "image/icon.png?color=00ff00&w=40&h=40\"}}");
        p.put("advancedAttributes", "{\"layout\":\"" + layout + "\",\"notificationType\":\"" + type + "\",\"refreshInterval\":\"1\",\"showcase\":[" + showcase + "]}");
        return p;
    }

    /** A plain (not advanced) push: only its decoration is shown. */
    private Map<String, String> plain(String id) {
        Map<String, String> p = push(id, "basic", "default", "{}");
        // Setting advanced to false and inserting empty smallIcon and bigIcon objects before
        // largeIcon in the decoration string produce the plain form.
        p.put("advanced", "false");
        p.put("decoration", p.get("decoration").replace("\"largeIcon\"", "\"smallIcon\":{},\"bigIcon\":{},\"largeIcon\""));
        return p;
    }

    /**
     * Builds the JSON field for a showcase item: image("ff0000") gives
     * "image":"<media>image/ff0000.png?color=ff0000", which the tests expect to read back in that
     * colour.
     */
    private String image(String color) {
        return "\"image\":\"" + media + "image/" + color + ".png?color=" + color + "\"";
    }

    /**
     * Returns the first posted notification whose title equals the given one, or null;
     * String.valueOf turns a missing title into "null".
     */
    private Notification find(String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    /**
     * Returns the big picture's top-left pixel as six hex digits with alpha masked off, so opaque
     * red 0xffff0000 gives "ff0000"; returns null when there is no picture.
     */
    private static String picture(Notification n) {
        Bitmap b = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        return b == null ? null : String.format("%06x", b.getPixel(0, 0) & 0xffffff);
    }

    /**
     * Counts recorded Firebase events with this name whose nz_msg_id param equals the message id.
     */
    private static int eventCount(String name, String msgId) {
        int count = 0;
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.events) {
            if (e.name.equals(name) && msgId.equals(e.params.get("nz_msg_id"))) count++;
        }
        return count;
    }

    @Test public void basicBannerTextAndAnimationPushesArePostedWithTheirImages() {
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("b1", "basic", "default", "{" + image("ff0000") + "}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("b2", "banner", "banner", "{" + image("0000ff") + "}"));
        // A text push has no picture and shows its subtitle as big text.
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("b3", "text", "default", "{}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("b4", "animation", "animated_banner",
            "{\"sequence\":\"2\"," + image("00ffff") + "},{\"sequence\":\"1\"," + image("ffff00") + "}"));
        idle();

        assertEquals("ff0000", picture(find("T-b1")));
        assertEquals("S-b1", find("T-b1").extras.get(Notification.EXTRA_TEXT));
        assertEquals("0000ff", picture(find("T-b2")));
        assertNull(picture(find("T-b3")));
        assertEquals("S-b3", String.valueOf(find("T-b3").extras.get(Notification.EXTRA_BIG_TEXT)));
        // frames follow their sequence and move on by themselves every refreshInterval
        assertEquals("ffff00", picture(find("T-b4")));
        // Sequence "1" is the ffff00 frame even though it is listed second, so it shows first; a
        // one-second clock advance, matching refreshInterval "1", brings in the 00ffff frame.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("00ffff", picture(find("T-b4")));
        // the large icon comes from its URL, not the launcher icon
        Bitmap icon = ((android.graphics.drawable.Icon) find("T-b1").extras.getParcelable(Notification.EXTRA_LARGE_ICON)).getBitmap();
        assertEquals(0x00ff00, icon.getPixel(0, 0) & 0xffffff);
        // One Firebase event is logged per push, and the first carries campaignId c7 as
        // campaign_id.
        assertEquals(4, FirebaseAnalytics.events.size());
        assertEquals("c7", FirebaseAnalytics.events.get(0).params.get("campaign_id"));
    }

    @Test public void carouselMovesToItsNextAndPreviousImage() throws Exception {
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("c1", "animation", "carousel",
            "{\"sequence\":\"1\",\"caption\":\"red\"," + image("ff0000") + "},{\"sequence\":\"2\",\"caption\":\"blue\"," + image("0000ff") + "}"));
        idle();
        // A carousel notification is titled with its current item's caption, so find looks up
        // "red" rather than T-c1.
        Notification n = find("red");
        assertEquals("ff0000", picture(n));
        // actions[1] steps forward and actions[0] steps back.
        n.actions[1].actionIntent.send();        // Next
        idle();
        assertEquals("0000ff", picture(find("blue")));
        find("blue").actions[0].actionIntent.send();  // Previous
        idle();
        find("red").actions[0].actionIntent.send();   // Previous from the first wraps to the last
        idle();
        assertNotNull(find("blue"));
        // All three steps replaced the notification rather than adding new ones.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test public void openingAndDiscardingSendTheirEventsAndButtonsOpenTheirLinks() throws Exception {
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("o1", "basic", "default", "{" + image("ff0000") + "}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("o2", "banner", "banner", "{" + image("0000ff") + ",\"buttons\":[{\"bText\":\"Go\","
            + "\"bTextColour\":\"#ff0000\",\"bgColour\":\"#000000\",\"deepLink\":{\"type\":\"external\",\"value\":\"http://127.0.0.1/offer\"}}]}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("o3", "basic", "default", "{" + image("00ff00") + "}"));
        idle();

        // A tap opens the app's activity with exactly CLEAR_TOP and NEW_TASK, logs one open event
        // for o1 and removes the notification.
        find("T-o1").contentIntent.send();
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TLPNordedexActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
        assertEquals(1, eventCount("nz_notification_open", "o1"));
        assertNull(find("T-o1"));

        // The button's external deepLink opens as an ACTION_VIEW intent on its URL.
        find("T-o2").actions[0].actionIntent.send();
        idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/offer", view.getDataString());

        // Swiping away fires deleteIntent, which must log one discard event for o3 and remove the
        // notification.
        find("T-o3").deleteIntent.send();
        idle();
        assertEquals(1, eventCount("nz_notification_discard", "o3"));
        assertNull(find("T-o3"));

        // Two plain pushes back to back: a tap on the first is reported under its own id.
        NAZARASDK.FirebaseNSDK.sendFCMPush(plain("p1"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(plain("p2"));
        waitFor(() -> find("T-p1") != null && find("T-p2") != null);
        // On Android, PendingIntents that differ only in extras are treated as one, so this check
        // catches a tap on p1 being reported with p2's id.
        find("T-p1").contentIntent.send();
        idle();
        assertEquals(1, eventCount("nz_notification_open", "p1"));
        assertEquals(0, eventCount("nz_notification_open", "p2"));
    }

    @Test public void pushesScheduledForTheSameTimeAreBothPostedWhenTheirAlarmsFire() throws Exception {
        String[][] scheduled = {{"s1", "ff00ff"}, {"s2", "00ff00"}};
        for (String[] push : scheduled) {
            Map<String, String> p = push(push[0], "basic", "default", "{" + image(push[1]) + "}");
            // LATER with 11:59 PM schedules an alarm instead of posting, and both pushes get the
            // same time.
            p.put("displayWhen", "LATER");
            p.put("displayTime", "11:59");
            p.put("displayMeridian", "PM");
            NAZARASDK.FirebaseNSDK.sendFCMPush(p);
        }
        idle();
        assertNull(find("T-s1"));
        AlarmManager am = (AlarmManager) sdkContext().getSystemService(Context.ALARM_SERVICE);
        // The alarm list is copied because firing an alarm may change the list being looped over.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(am).getScheduledAlarms())) {
            shadowOf(am).fireAlarm(alarm);
        }
        // Both notifications must appear, each with its own picture and one impression event, so
        // the second alarm did not replace the first.
        waitFor(() -> find("T-s1") != null && find("T-s2") != null);
        for (String[] push : scheduled) {
            assertEquals(push[1], picture(find("T-" + push[0])));
            assertEquals(1, eventCount("nz_notification_impression", push[0]));
        }
    }

    @Test public void harmlessMistakesLeaveTheRestWorking() {
        // Three faulty pushes follow: one with no message id, one with an image URL the server
        // lacks, and one with the unknown type "poster".
        NAZARASDK.FirebaseNSDK.sendFCMPush(push(null, "basic", "default", "{" + image("ff0000") + "}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("h1", "basic", "default", "{\"image\":\"" + media + "missing.png\"}"));
        NAZARASDK.FirebaseNSDK.sendFCMPush(push("h2", "poster", "default", "{" + image("0000ff") + "}"));
        idle();
        // Only two notifications are posted: h1 without a picture and h2 despite its unknown type,
        // so the push without an id is the one left out.
        assertEquals(2, shadowOf(nm).size());
        assertNull(picture(find("T-h1")));
        assertNotNull(find("T-h2"));
    }
}
