package in.co.cc.nsdk.acquisition;

/**
 * Told where the app was installed from: isFromUnknown is true when no app store installed it
 * (installer is the store's package name, or null when unknown).
 */
public interface AcquisitionListener {
    void onAcquisitionSource(boolean isFromUnknown, String installer);
}
