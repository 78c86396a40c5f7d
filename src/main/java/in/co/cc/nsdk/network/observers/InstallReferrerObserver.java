package in.co.cc.nsdk.network.observers;

/**
 * Result of sendInstallReferrer: status and the server's answer.
 */
public interface InstallReferrerObserver extends BaseObserver {
    void onInstallReferrerSend(boolean succes, String response);
}
