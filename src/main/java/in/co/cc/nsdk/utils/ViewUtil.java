package in.co.cc.nsdk.utils;

import android.content.Context;

import com.nordedex.mopub.utils.GeneralUtil;

/**
 * Looks up resources of the app by name.
 */
public class ViewUtil {

    /**
     * Id of the resource {@code name} of {@code type} ("string", "drawable", "layout", "id"...) in the
     * app's package, or 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return GeneralUtil.getResId(context, name, type);
    }
}
