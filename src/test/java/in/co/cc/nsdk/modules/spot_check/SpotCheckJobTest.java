/*
 * Checks the spot-check overlay, which shows logged ad spot indexes only on devices named in the
 * config. start fixes ANDROID_ID at device-42, sets spot_check with the given device list
 * separated by semicolons, builds the mediation activity, calls MoPubMediation.init with no
 * callbacks, and idles the main looper. lastChild returns the last view under the content root,
 * where the overlay is expected. A device in the list gets a TextView overlay; any other device
 * gets none.
 */
package in.co.cc.nsdk.modules.spot_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordedex.mopub.NSDKMoPub;
import com.solrarel.nordedexMopubMediation.TlpNordedexMopubActivity;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpotCheckJobTest {

    private Activity start(String deviceIds) {
        // ANDROID_ID is set before the config is applied and the activity is built, so start-up
        // sees device-42.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        NAZARASDK.AppConfig.updateParams("{\"spot_check\":{\"enable\":true,\"device_ids\":\"" + deviceIds + "\","
                + "\"disable_spot_version\":\"0.1;0.2\",\"bg_color\":\"BLUE\",\"text_color\":\"YELLOW\","
                + "\"text_size\":12,\"lines\":4}}");
        NAZARASDK.AppConfig.reflectFromAppConfig(0);
        Activity activity = Robolectric.buildActivity(TlpNordedexMopubActivity.class).setup().get();
        NSDKMoPub.MoPubMediation.init(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Object lastChild(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no children, getChildAt(-1) returns null, and the unlisted-device test's instanceof
        // check is then false.
        return root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void listedDeviceSeesSpotIndexesInTheOverlay() {
        // device-42 is the second entry, so a match anywhere in the list counts.
        Activity activity = start("other-device;device-42");
        assertTrue(SpotCheckManager.getInstance().getEnable());
        NSDKMoPub.MoPubMediation.logSpotIndex("level_end", NSDKMoPub.MoPubMediation.INTERSTITIAL);
        NSDKMoPub.MoPubMediation.logSpotIndex("shop", NSDKMoPub.MoPubMediation.VIDEO);

        TextView overlay = (TextView) lastChild(activity);
        String text = overlay.getText().toString();
        // Only the end of the text is checked. Each line is "I:" or "RV:", then the spot name,
        // then the type's counter read after both logs, minus one.
        assertTrue(text, text.endsWith("\nI: level_end " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1)
                + "\nRV: shop " + (NSDKMoPub.MoPubMediation.spot_index_video - 1)));
        assertEquals(4, overlay.getMaxLines());
    }

    @Test
    public void unlistedDeviceGetsNoOverlay() {
        Activity activity = start("other-device");
        assertFalse(SpotCheckManager.getInstance().getEnable());
        NSDKMoPub.MoPubMediation.logSpotIndex("level_end", NSDKMoPub.MoPubMediation.INTERSTITIAL);
        // Without an overlay, the last child of the content root is not a TextView.
        assertFalse(lastChild(activity) instanceof TextView);
    }
}
