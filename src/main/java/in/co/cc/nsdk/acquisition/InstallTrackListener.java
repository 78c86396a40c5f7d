package in.co.cc.nsdk.acquisition;

import java.util.HashMap;

/**
 * Gets the install referrer's values once the install-referrer broadcast has been stored.
 */
public interface InstallTrackListener {
    void onInstallTracked(HashMap<String, String> installData);
}
