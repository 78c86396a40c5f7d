package in.co.cc.nsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What several job tests share. */
public final class SdkTests {

    private SdkTests() {
    }

    /** NAZARASDK outlives each test's Application (static): point it at this one. */
    public static void useThisApplication() throws Exception {
        Field sdk = NAZARASDK.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        ((NAZARASDK) sdk.get(null)).setContext(RuntimeEnvironment.getApplication());
        NAZARASDK.addParams(NAZARASDK.getAllParams());
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
