package in.co.cc.nsdk.acquisition;

import android.content.Context;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityApplication;
import in.co.cc.nsdk.utils.NLog;

/**
 * Finds out where the app was installed from and sets NAZARASDK.Acquisition's source flag: an
 * install that no app store made is "from unknown", and only those installs send their install
 * referrer to the API server.
 */
public class ManageAcquisition {

    /** The Play Store's package name, as the installer of store installs. */
    private static final String PLAY_STORE = "com.android.vending";

    private static ManageAcquisition sInstance;

    public static ManageAcquisition getInstance() {
        if (sInstance == null) {
            sInstance = new ManageAcquisition();
        }
        return sInstance;
    }

    public void init(AcquisitionListener iListener) {
        Context context = NordedexUnityApplication.mContext != null ? NordedexUnityApplication.mContext
                : NAZARASDK.mActivity;
        String installer = null;
        if (context != null) {
            try {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isFromUnknown = !PLAY_STORE.equals(installer);
        NLog.d("Acquisition installer " + installer + " fromUnknown " + isFromUnknown);
        NAZARASDK.Acquisition.setSource(isFromUnknown);
        if (iListener != null) {
            iListener.onAcquisitionSource(isFromUnknown, installer);
        }
    }
}
