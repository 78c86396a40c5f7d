package in.co.cc.nsdk.network.observers;

/**
 * Result of updateUserDetails: status and the server's answer.
 */
public interface UpdateUserProfileObserver extends BaseObserver {
    void onUserProfileUpdate(boolean status, String response);
}
