package in.co.cc.nsdk.modules.firebase.fpm;

import android.content.Context;
import android.util.Log;

public class FPMManager {

  private static final String TAG = "FPMManager";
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
    // Reads the flag of the shared instance, not this one, so getInstance must have run first.
    return this.sFPMInstance.enable;
  }

  public void init(Context ctx) {
    // Only logs when disabled; enabled does nothing here.
    if (!this.isEnabled()) Log.e(TAG, "FPM not initialised");
  }

  public void enableFPM(boolean status) {
    Log.e(TAG, "FPM is disabled");
  }
}
