package in.co.cc.nsdk.network.observers;

/**
 * Result of getAppAttributes: status and the server's answer.
 */
public interface AppAttributeObserver extends BaseObserver {
    void onAppAttributes(boolean status, String response);
}
