package in.co.cc.nsdk.network.observers;

/**
 * Result of deleteAppAttributes: status and the server's answer.
 */
public interface DeleteAppObserver extends BaseObserver {
    void onAppAttributesDelete(boolean status, String response);
}
