package in.co.cc.nsdk.network.observers;

/**
 * Result of getUserProfile: status and the server's answer.
 */
public interface UserProfileObserver extends BaseObserver {
    void onUserProfile(boolean status, String response);
}
