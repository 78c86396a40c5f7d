package in.co.cc.nsdk.network.observers;

/**
 * Result of updateAppAttributes: status and the server's answer.
 */
public interface UpdateAppObserver extends BaseObserver {
    void onAppAttributesUpdate(boolean status, String response);
}
