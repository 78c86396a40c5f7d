package in.co.cc.nsdk.network.observers;

/**
 * Result of the permission flow: true when all asked permissions are granted.
 */
public interface AskPermissionObserver extends BaseObserver {
    void onAskPermission(boolean granted);
}
