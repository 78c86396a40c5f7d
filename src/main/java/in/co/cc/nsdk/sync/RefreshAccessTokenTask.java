/*
 * Recovers a request that failed on an expired access token. It posts the stored refresh token to
 * the refresh endpoint. On success it resends the held request; on failure it reports to that
 * request's own internal observer. A task is built only through refreshAccessToken, which creates
 * it and calls execute at once. The task registers itself as the refresh request's internal
 * observer, so onApiResponse receives the refresh outcome.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;

import com.android.volley.Request;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is to handle token expired error.
 */
public class RefreshAccessTokenTask implements NetworkObserver {
    Context context;
    /**
     * The request that hit the expired token; it is either replayed or failed once the refresh
     * result arrives.
     */
    final CommonRequest pendingRequest;

    private RefreshAccessTokenTask(Context context, CommonRequest request) {
        this.context = context;
        pendingRequest = request;
    }

    public void execute() {
        String url = NetworkConstants.BASE_URL + NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getUrl();

        CommonRequest refreshRequest = new CommonRequest();
        refreshRequest.setUrl(url);
        refreshRequest.setHeaders(NetworkHelper.getGenericHeader(context));
        refreshRequest.setId(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
        refreshRequest.setApiIndex(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
        refreshRequest.setRequestType(Request.Method.POST);
        String refreshToken = PreferenceUtils.getRefreshToken(context);
        JSONObject jsonObject = new JSONObject();
        // With no stored refresh token, the body is sent as an empty JSON object and the refresh
        // proceeds anyway.
        if (refreshToken != null) {
            try {
                jsonObject.put("refresh_token", refreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The refresh call reuses the generic headers, and its id doubles as its api index, so
        // responses are routed like any other request.
        refreshRequest.setJsonData(jsonObject);

        //observer for listening whether refresh access token successful or not.
        refreshRequest.setInternalObserver(this);

        //initiating refresh access token request.
        VolleyHelper.getInstance(context).networkCall(refreshRequest);
    }

    @Override
    public void onApiResponse(boolean status, int responseCode, String response, String apiIndex, BaseObserver observer) {
        // On success the held request is sent again unchanged, keeping its own observers, so its
        // original listener gets the replayed response.
        if (status) {
            //calling original api
            VolleyHelper.getInstance(context).networkCall(pendingRequest);
        } else {
            // The failure goes out with the pending request's api index and external observer, but
            // with the refresh call's response code and body. The original listener therefore sees
            // its own call as failed.
            if (pendingRequest.getInternalObserver() instanceof NetworkObserver) {
                ((NetworkObserver) pendingRequest.getInternalObserver()).onApiResponse(false, responseCode, response, pendingRequest.getApiIndex(), pendingRequest.getExternalObserver());
            } else if (pendingRequest.getInternalObserver() != null) {
                NLog.e("Observer is not NetworkObserver");
            } else {
                NLog.e("Observer is null");
            }
        }
    }

    /**
     * Does nothing, so an expired-token signal on the refresh call itself starts no further
     * refresh.
     */
    @Override
    public void onTokenExpired(CommonRequest request) {
    }

    public static void refreshAccessToken(Context context, CommonRequest request) {
        new RefreshAccessTokenTask(context, request).execute();
    }
}
