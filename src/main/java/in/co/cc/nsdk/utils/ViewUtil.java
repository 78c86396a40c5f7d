package in.co.cc.nsdk.utils;

import android.content.Context;

/**
 * Looks up resources of the app by name.
 */
public class ViewUtil {

    /**
     * Id of the resource {@code name} of {@code type} ("string", "drawable", "layout", "id"...) in the
     * app's package, or 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Throwable e) {
            NLog.e("getResId(" + name + ", " + type + ") failed: " + e);
            return 0;
        }
    }
}
