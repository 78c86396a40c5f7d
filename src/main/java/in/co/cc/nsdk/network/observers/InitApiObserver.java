package in.co.cc.nsdk.network.observers;

/**
 * Result of apiInit / apiCreate: status and the server's message (or the error).
 */
public interface InitApiObserver extends BaseObserver {
    void onApiInit(boolean status, String message);
}
