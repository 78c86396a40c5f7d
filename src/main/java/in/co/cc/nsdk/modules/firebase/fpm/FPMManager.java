/*
 * Holds one app-config switch for Firebase Performance Monitoring and passes it to Firebase, so
 * performance collection can run only while that switch is true.
 */
package in.co.cc.nsdk.modules.firebase.fpm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class FPMManager {

  private static final String TAG = "FPMManager";
  /**
   * Defaults to false, so init turns collection off unless enable(true) was called first.
   */
  private boolean enable = false;
  private boolean debug = false;

  private static FPMManager sFPMInstance = null;

  public static FPMManager getInstance() {
    if(sFPMInstance == null) {
      sFPMInstance = new FPMManager();
    }
    return sFPMInstance;
  }

  public void enable(boolean enable) {
    this.enable = enable;
    Log.e(TAG, "enable " + enable);
  }

  public boolean isEnabled() {
    // Reads the flag through the shared static instance rather than this object.
    return this.sFPMInstance.enable;
  }

  public void init(Context ctx) {
    // Performance collection follows the app config's flag.
    if (!this.isEnabled()) Log.e(TAG, "FPM not initialised");
    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(this.isEnabled());
  }

  public void enableFPM(boolean status) {
    // Collection can be switched on only while the app config enables FPM.
    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(status && this.isEnabled());
    // Logs the combined value; for example, status true with the flag false reports "disabled".
    Log.e(TAG, "FPM is " + (status && this.isEnabled() ? "enabled" : "disabled"));
  }
}
