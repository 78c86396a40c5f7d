package in.co.cc.nsdk.sync;

/**
 * Receives the end of a sync pass and its progress messages.
 */
public interface SyncObserver {
    void syncComplete(SyncTask.SyncCompleteStatus status);

    void syncUpdate(String title, String message);
}
