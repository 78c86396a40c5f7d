package in.co.cc.nsdk.network.observers;

/**
 * Result of a push enable/disable request: whether it succeeded, which way it switched, and the
 * error (null on success).
 */
public interface NotificationToggleListener extends BaseObserver {
    void onNotificationToggle(boolean success, boolean isEnable, String error);
}
