/*
 * Replays requests stored in the local database one at a time. initiateSync whitelists the stored
 * requests on a background thread, then calls continueSync. continueSync sends the top request
 * with this object as its observer. Each response deletes that entry or bumps its retry index
 * before the next request is fetched. When no request is left, the observer from getInstance
 * receives the final status. isSyncing blocks overlapping passes, and destroy or killSync cancel
 * pending network requests.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;
import android.os.AsyncTask;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton that sends the stored requests one after another.
 */
public class SyncTask implements NetworkObserver {
    public static String SYNC_COMPLETE_STATUS = "sync_complete_status";
    public enum SyncCompleteStatus {SUCCESS, FINISHED_WITH_FAILURE, ALREADY_SYNCING, INTERNET_CONNECTIVITY_ERROR, DESTROY, UPTO_DATE, ACCOUNT_DELETE, UNKNOWN}
    /**
     * Guards initiateSync: while true, a second call only reports ALREADY_SYNCING.
     */
    private boolean isSyncing = false;
    private SyncObserver mSyncObserver;
    /**
     * This stores the total count of api request made and waiting for response.
     */
    private AtomicInteger mResponseCount;
    /**
     * Reset to true at the start of each pass. Any failed or non-2xx response sets it false, which
     * makes the final status FINISHED_WITH_FAILURE.
     */
    private boolean allRequestSucceeded;
    private Context mApplicationContext;
    private boolean uptoDate = true;

    private static SyncTask sInstance;

    private SyncTask(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    /**
     * Creates the instance once, holding the application context rather than the caller's. A
     * non-null observer replaces the previous one, so only the latest caller hears about
     * completion. Synchronized so that concurrent first calls create a single instance.
     */
    public synchronized static SyncTask getInstance(Context context, SyncObserver observer) {
        if (sInstance == null) {
            NLog.d("SyncTask singletonCreated");
            sInstance = new SyncTask(context.getApplicationContext());
        }
        if (observer != null) {
            sInstance.updateObserver(observer);
        }
        return sInstance;
    }

    private void updateObserver(SyncObserver observer) {
        mSyncObserver = observer;
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    @Override
    public void onApiResponse(boolean status, int responseCode, String response, String apiIndex, BaseObserver observer) {
        onAPIResponseThread(status, response, responseCode, apiIndex);
    }

    @Override
    public void onTokenExpired(CommonRequest request) {
        // RefreshAccessTokenTask holds this request. continueSync set this object as the request's
        // internal observer, so a failed refresh is reported back to onApiResponse and the pass
        // continues.
        RefreshAccessTokenTask.refreshAccessToken(mApplicationContext, request);
    }

    private void onAPIResponseThread(final boolean status, final String response, final int responseCode, final String apiIndex) {
        boolean isResponseSuccess = false;

        NLog.d("Request status, success: " + status + " responseCode: " + responseCode + " apiIndex: " + apiIndex + " response: " + response);

        mResponseCount.decrementAndGet();
        // Only 200, 201 and 202 count as success. For example, status true with code 204 is
        // treated as a failure, and that entry's retry index is incremented.
        if (status && (responseCode == 202 || responseCode == 200 || responseCode == 201)) {
            isResponseSuccess = true;
        }

        //removing the entry from the stored requests.
        if (isResponseSuccess) {
            // apiIndex was set to the request id in continueSync, so this removes exactly the row
            // that was just sent.
            MySQLiteHelper.getInstance(mApplicationContext).deleteEntry(apiIndex);
        } else {
            allRequestSucceeded = false;
            MySQLiteHelper.getInstance(mApplicationContext).incrementRetryIndex(apiIndex);
        }

        // Fetching the next request only after a response keeps one request in flight at a time.
        continueSync();
    }

    private void allNetworkOperationsCompleted() {

        NLog.i("allNetWorkOperationsCompletedLook");

        isSyncing = false;

        if (!allRequestSucceeded) {
            notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
        } else if (uptoDate) {
            notifySyncComplete(SyncCompleteStatus.UPTO_DATE);
        } else {
            notifySyncComplete(SyncCompleteStatus.SUCCESS);
        }
    }

    public void destroy() {
        // clear the request queue
        NetworkHelper.destroyAllRequests(mApplicationContext);
        mSyncObserver = null;
        isSyncing = false;
    }

    public void killSync() {
        NetworkHelper.destroyAllRequests(mApplicationContext);
        // Notifies only if a pass is running, reporting ACCOUNT_DELETE. The observer is then
        // detached so no later status reaches it.
        if (isSyncing) {
            isSyncing = false;
            if (mSyncObserver != null) {
                notifySyncComplete(SyncCompleteStatus.ACCOUNT_DELETE);
            }
            mSyncObserver = null;
        }
    }

    public void initiateSync() {
        NLog.d("initiateSync called");
        // A null context skips the connectivity check and goes on to start a pass.
        if (mApplicationContext != null && (!NetworkUtil.isConnected(mApplicationContext))) {
            isSyncing = false;
            notifySyncComplete(SyncCompleteStatus.INTERNET_CONNECTIVITY_ERROR);
        } else if (isSyncing) {
            // a sync task is already running, no need to make another task.
            notifySyncComplete(SyncCompleteStatus.ALREADY_SYNCING);
        } else {
            isSyncing = true;
            uptoDate = true;
            // A fresh counter per pass, incremented for each sent request and decremented for each
            // response.
            mResponseCount = new AtomicInteger(0);
            allRequestSucceeded = true;

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The database work runs on a background thread. onPostExecute then calls
                    // continueSync back on the main thread.
                    MySQLiteHelper.getInstance(mApplicationContext).whiteListAllRequests();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    NLog.d("Sync task started");
                    continueSync();
                }
            }.execute();
        }
    }

    /**
     * Sends the next stored request; the following one is sent once its response arrives.
     * Notifies completion when no request is left.
     */
    private void continueSync() {

        CommonRequest request = MySQLiteHelper.getInstance(mApplicationContext).getTopRequest();
        // No request left ends the pass. A pass with nothing stored reports SUCCESS at once.
        if (request == null) {
            if (allRequestSucceeded) {
                notifySyncComplete(SyncCompleteStatus.SUCCESS);
            } else {
                notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
            }
        } else {
            // Clears any external listener so responses from the replay go only to this task.
            request.setExternalObserver(null);
            request.setInternalObserver(this);
            request.setApiIndex(request.getId());
            mResponseCount.incrementAndGet();
            NLog.d("Currently requesting " + request.toString());
            VolleyHelper.getInstance(mApplicationContext).networkCall(request);
        }
    }

    private void notifySyncComplete(SyncCompleteStatus status) {
        if (mSyncObserver != null) {
            mSyncObserver.syncComplete(status);
        }
    }
}
