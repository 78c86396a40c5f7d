/*
 * Each public call builds an optional JSON body from the SDK's managers and funnels into send.
 * send wraps it in a CommonRequest that carries this instance as the internal observer and the
 * caller's observer as the external one. Answers come back through onApiResponse, which parses the
 * body and maps the api index back to its URL value. On success it saves what the server sent
 * through the managers and SPManager, then calls the callback that matches the observer's type. An
 * expired token is routed to RefreshAccessTokenTask together with the failed request, and the
 * instance is kept per application context.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.sync.NetworkStateChangeReceiver;
import in.co.cc.nsdk.sync.RefreshAccessTokenTask;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's calls to its API server and hands each answer to the game's observer.
 * A call marked to persist is stored in the request queue and sent by SyncService (at once when
 * online, otherwise when NetworkStateChangeReceiver sees the network come back); its answer goes
 * to SyncTask, not to an observer. Other calls are sent at once.
 */
public class ApiManager implements NetworkObserver {

    /**
     * Passed as the failure message when checkApiInited stops a call before it is sent.
     */
    private static final String NOT_INITED = "Api not inited: call apiInit first";

    private static ApiManager sInstance;

    private final Context mContext;

    private ApiManager(Context applicationContext) {
        mContext = applicationContext;
        // Connectivity broadcasts reach only receivers registered at run time (targetSdk 24+);
        // this one starts SyncService for the stored requests when the network comes back.
        applicationContext.registerReceiver(new NetworkStateChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized ApiManager getsInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compared by reference. In a normal process getApplicationContext returns one object, so
        // normally a single instance is built.
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new ApiManager(applicationContext);
        }
        return sInstance;
    }

    /**
     * True once the server has issued an access token (apiInit or apiCreate succeeded).
     */
    public boolean validateAccessToken() {
        String accessToken = TokenManager.getsInstance(mContext).getAccessToken();
        // An empty string counts as no token, just as null does.
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * Registers this install (device, app, FCM token) and receives the tokens.
     */
    public void apiInit(InitApiObserver observer, boolean isPersist, int priority) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", PreferenceUtils.getParams(mContext).get("DEVIE_ID"));
            // org.json's put removes the key when the value is null, so with no FCM token yet the
            // body simply lacks fcm_token.
            body.put("fcm_token", NAZARASDK.FirebaseNSDK.getFCMTokenId());
            body.put("device", DeviceManager.getsInstance(mContext).toJson());
            body.put("app", AppManager.getsInstance(mContext).toJson());
        } catch (JSONException e) {
            NLog.e("apiInit body " + e.getMessage());
        }
        // Sent even after a JSONException, with whatever keys were put before it.
        send(NetworkConstants.URL.INIT, body, observer, isPersist, priority);
    }

    /**
     * Creates the user on the server from the profile set so far (NAZARASDK.User).
     * checkApiInited: answer the observer at once with a failure when apiInit has not yet
     * succeeded, instead of sending.
     */
    public void apiCreate(InitApiObserver observer, boolean isPersist, int priority, boolean checkApiInited) {
        if (checkApiInited && !validateAccessToken()) {
            NLog.e("apiCreate called before apiInit");
            if (observer != null) {
                // The observer hears of the failure at once on the caller's thread. Nothing is
                // stored or queued, even when isPersist is true.
                observer.onApiInit(false, NOT_INITED);
            }
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // The user JSON is built from the profile as it stands at this call.
            body.put("user", UserManager.getsInstance(mContext).toJson());
        } catch (JSONException e) {
            NLog.e("apiCreate body " + e.getMessage());
        }
        send(NetworkConstants.URL.CREATE, body, observer, isPersist, priority);
    }

    public void getUserProfile(UserProfileObserver observer, boolean isPersist, int priority) {
        // A null body makes send skip setJsonData, so the request carries no JSON data.
        send(NetworkConstants.URL.GET_USER_PROFILE, null, observer, isPersist, priority);
    }

    /**
     * Sends the profile set through NAZARASDK.User. checkApiInited as in apiCreate; a persisted
     * call skips it, since apiInit may succeed before the queue is sent.
     */
    public void updateUserProfile(UpdateUserProfileObserver observer, boolean isPersist, int priority, boolean checkApiInited) {
        if (checkApiInited && !validateAccessToken()) {
            NLog.e("updateUserProfile called before apiInit");
            if (observer != null) {
                observer.onUserProfileUpdate(false, NOT_INITED);
            }
            return;
        }
        // Unlike apiCreate, the user JSON is the body itself, not wrapped under a user key.
        send(NetworkConstants.URL.UPDATE_USER_PROFILE, UserManager.getsInstance(mContext).toJson(), observer, isPersist, priority);
    }

    public void getAppAttributes(AppAttributeObserver observer, boolean isPersist, int priority) {
        send(NetworkConstants.URL.GET_APP_ATTRIBUTES, null, observer, isPersist, priority);
    }

    public void updateAppAttributes(UpdateAppObserver observer, boolean isPersist, int priority) {
        // The app JSON is the body itself, including the package name that toJson adds.
        send(NetworkConstants.URL.UPDATE_APP_ATTRIBUTES, AppManager.getsInstance(mContext).toJson(), observer, isPersist, priority);
    }

    public void deleteAppAttributes(DeleteAppObserver observer, boolean isPersist, int priority) {
        send(NetworkConstants.URL.DELETE_APP_ATTRIBUTES, null, observer, isPersist, priority);
    }

    public void sendInstallReferrer(HashMap<String, String> params, InstallReferrerObserver observer, boolean isPersist, int priority) {
        if (params == null) {
            NLog.e("sendInstallReferrer: params are null");
            if (observer != null) {
                // A null map is reported to the observer and not sent; an empty map is sent as an
                // empty object.
                observer.onInstallReferrerSend(false, "params are null");
            }
            return;
        }
        send(NetworkConstants.URL.INSTALL_REFERRER, new JSONObject(params), observer, isPersist, priority);
    }

    /**
     * Sends an event built with EventBuilder.
     */
    public void event(JSONObject eventData, BaseObserver observer, boolean isPersist, int priority) {
        if (eventData == null) {
            NLog.e("event: event data is null");
            // Unlike sendInstallReferrer, the observer is not told about a null event; the call is
            // simply dropped.
            return;
        }
        send(NetworkConstants.URL.EVENT, eventData, observer, isPersist, priority);
    }

    /**
     * Asks the server to send pushes to this install's FCM token.
     */
    public void enablePush(NotificationToggleListener listener, boolean isPersist, int priority) {
        JSONObject body = new JSONObject();
        try {
            body.put("fcm_token", NAZARASDK.FirebaseNSDK.getFCMTokenId());
        } catch (JSONException e) {
            NLog.e("enablePush body " + e.getMessage());
        }
        send(NetworkConstants.URL.ENABLE_PUSH, body, listener, isPersist, priority);
    }

    public void disablePush(NotificationToggleListener listener, boolean isPersist, int priority) {
        // An empty object rather than null, so this request does carry JSON data, unlike the calls
        // that pass null.
        send(NetworkConstants.URL.DISABLE_PUSH, new JSONObject(), listener, isPersist, priority);
    }

    private void send(NetworkConstants.URL url, JSONObject body, BaseObserver observer, boolean isPersist, int priority) {
        CommonRequest request = new CommonRequest();
        // The URL value supplies the path, the HTTP method and the api index. The index comes back
        // in onApiResponse and is how the answer is matched to its URL.
        request.setUrl(NetworkConstants.BASE_URL + url.getUrl());
        request.setRequestType(url.getMethod());
        request.setHeaders(NetworkHelper.getGenericHeader(mContext));
        request.setApiIndex(url.getId());
        if (body != null) {
            request.setJsonData(body);
        }
        request.setPriority(priority);
        request.setIsPersist(isPersist);
        // This instance gets the raw answer first. The external observer is only carried along so
        // onApiResponse can pass the result on.
        request.setInternalObserver(this);
        request.setExternalObserver(observer);
        if (isPersist) {
            // The row is written before SyncService starts, so the service finds it; when offline,
            // the row just waits in the queue.
            MySQLiteHelper.getInstance(mContext).insertRequest(request);
            if (NetworkUtil.isConnected(mContext)) {
                SyncService.startService(mContext);
            } else {
                NLog.d("Offline: " + url.getId() + " stays queued until the network returns");
            }
        } else {
            // Not persisted: nothing is written to the queue, so no retry comes from SyncService.
            VolleyHelper.getInstance(mContext).networkCall(request);
        }
    }

    @Override
    public void onTokenExpired(CommonRequest request) {
        // Hands the request that met the expired token to the refresh task; this class does
        // nothing else with it.
        RefreshAccessTokenTask.refreshAccessToken(mContext, request);
    }

    @Override
    public void onApiResponse(boolean status, int responseCode, String response, String apiIndex, BaseObserver observer) {
        NLog.d("Api response " + apiIndex + " status " + status + " code " + responseCode);
        // Never throws. A non-JSON answer becomes an empty object, so the opt lookups below return
        // their defaults and message falls back to the raw text.
        JSONObject json = parse(response);
        NetworkConstants.URL url = NetworkConstants.URL.fromId(apiIndex);
        if (url == null) {
            NLog.e("Unknown api index " + apiIndex);
            // An unknown index ends here without any observer being called.
            return;
        }
        // Each case saves server data only when status is true, then calls the observer only if it
        // implements the expected interface. A null or differently typed observer gets no
        // callback.
        switch (url) {
            case INIT:
            case CREATE:
                if (status) {
                    // Saving happens before the observer is called, so the observer can already
                    // read the new app id, user and device data.
                    saveInstall(json);
                    if (url == NetworkConstants.URL.CREATE) {
                        SPManager.getInstance(mContext).setApiCreateUserCall(true);
                    } else {
                        // The init answer carries the custom token for Firebase sign-in, which
                        // then enables pushes for this install.
                        FirebaseAnalyticsManager.getInstance().enableNotification(response);
                    }
                }
                if (observer instanceof InitApiObserver) {
                    ((InitApiObserver) observer).onApiInit(status, message(json, response));
                }
                break;
            case GET_USER_PROFILE:
                if (status) {
                    // optJSONObject gives null when the answer has no user object, and that null
                    // is passed on as it is.
                    UserManager.getsInstance(mContext).saveFromServer(json.optJSONObject("user"));
                }
                if (observer instanceof UserProfileObserver) {
                    ((UserProfileObserver) observer).onUserProfile(status, response);
                }
                break;
            case UPDATE_USER_PROFILE:
                if (status) {
                    UserManager.getsInstance(mContext).saveFromServer(json.optJSONObject("user"));
                }
                if (observer instanceof UpdateUserProfileObserver) {
                    ((UpdateUserProfileObserver) observer).onUserProfileUpdate(status, response);
                }
                break;
            case GET_APP_ATTRIBUTES:
            case UPDATE_APP_ATTRIBUTES:
                if (status) {
                    AppManager.getsInstance(mContext).saveFromServer(json.optJSONObject("app"));
                }
                // Both URL values land here, and the observer's type picks the callback.
                // AppAttributeObserver is tested first, so an observer implementing both
                // interfaces only gets onAppAttributes.
                if (observer instanceof AppAttributeObserver) {
                    ((AppAttributeObserver) observer).onAppAttributes(status, response);
                } else if (observer instanceof UpdateAppObserver) {
                    ((UpdateAppObserver) observer).onAppAttributesUpdate(status, response);
                }
                break;
            case DELETE_APP_ATTRIBUTES:
                if (observer instanceof DeleteAppObserver) {
                    ((DeleteAppObserver) observer).onAppAttributesDelete(status, response);
                }
                break;
            case INSTALL_REFERRER:
                if (observer instanceof InstallReferrerObserver) {
                    ((InstallReferrerObserver) observer).onInstallReferrerSend(status, response);
                }
                break;
            case ENABLE_PUSH:
            case DISABLE_PUSH:
                // Example: a DISABLE_PUSH answer with status true stores enabled = false and calls
                // onNotificationToggle(true, false, null). With status false the stored flag is
                // left as it was and the message is passed instead.
                boolean isEnable = url == NetworkConstants.URL.ENABLE_PUSH;
                if (status) {
                    SPManager.getInstance(mContext).setEnabledNotification(isEnable);
                }
                if (observer instanceof NotificationToggleListener) {
                    ((NotificationToggleListener) observer).onNotificationToggle(status, isEnable, status ? null : message(json, response));
                }
                break;
            default:
                // URL values with no case of their own, such as EVENT, get no observer call.
                NLog.d("No observer call for " + apiIndex);
                break;
        }
    }

    /**
     * Stores what the init/create answer carries besides the tokens (VolleyHelper stores those):
     * the app id, the user, the device times; each only when present.
     */
    private void saveInstall(JSONObject json) {
        // With a null fallback, optString returns null when app_id is missing, so an absent app id
        // does not overwrite a stored one.
        String appId = json.optString("app_id", null);
        if (appId != null) {
            PreferenceUtils.setAppId(mContext, appId);
        }
        // Called whether or not the user and device objects exist; optJSONObject yields null for a
        // missing one.
        UserManager.getsInstance(mContext).saveFromServer(json.optJSONObject("user"));
        DeviceManager.getsInstance(mContext).saveFromServer(json.optJSONObject("device"));
    }

    private static JSONObject parse(String response) {
        // Catches any exception, so a null response string also ends up as the empty object.
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String message(JSONObject json, String response) {
        // Example: a plain-text answer of Bad gateway parses to an empty object, so the text
        // itself becomes the message; an answer whose message field is x gives x.
        return json.optString("message", response);
    }
}
