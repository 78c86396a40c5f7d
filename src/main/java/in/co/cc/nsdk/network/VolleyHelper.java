/*
 * networkCall wraps each CommonRequest in an ApiRequest tagged with it, with no cache and no
 * retry. Volley then calls onSuccess or onError, and both lead to deliver, which passes status,
 * code and body to the request's internal NetworkObserver along with its external observer. A 401
 * is instead handed back through onTokenExpired once per request id, tracked in mTokenRefreshed.
 * The singleton and its queue are tied to one application context.
 */
package in.co.cc.nsdk.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends CommonRequests with Volley and hands each answer (on the main thread) to the request's
 * internal NetworkObserver.
 */
public class VolleyHelper {

    /** Timeout of each request; NAZARASDK.Util.setReuqestTimeout changes it. */
    public static int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * HTTP status that sends a request down the token-refresh path in onError.
     */
    private static final int TOKEN_EXPIRED = 401;

    private static VolleyHelper sInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    /** Ids of requests already handed back once for a token refresh. */
    private final Set<String> mTokenRefreshed = Collections.synchronizedSet(new HashSet<String>());

    private VolleyHelper(Context applicationContext) {
        mContext = applicationContext;
        mRequestQueue = Volley.newRequestQueue(applicationContext);
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A different application context replaces the singleton and stops the old queue's
        // dispatchers.
        if (sInstance == null || sInstance.mContext != applicationContext) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleyHelper(applicationContext);
        }
        return sInstance;
    }

    public void networkCall(CommonRequest request) {
        NLog.d("networkCall " + request.getApiIndex() + " " + request.getUrl());
        ApiRequest apiRequest = new ApiRequest(request);
        // Zero retries, so a timeout goes straight to onError. DEFAULT_TIMEOUT_MS is read when the
        // request is queued, so a change applies only to later calls.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        apiRequest.setShouldCache(false);
        // The CommonRequest tag is what cancelPersistedRequests filters on.
        apiRequest.setTag(request);
        mRequestQueue.add(apiRequest);
    }

    void cancelPersistedRequests() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Only requests tagged with a CommonRequest marked persist are cancelled.
                return request.getTag() instanceof CommonRequest && ((CommonRequest) request.getTag()).isPersist();
            }
        });
    }

    /**
     * A 2xx answer. A body with "status": false counts as a failure; a body carrying new tokens
     * (init, create, refresh) has them stored before the observer hears of it.
     */
    private void onSuccess(CommonRequest request, int responseCode, String response) {
        // A success clears the refresh mark, so a later 401 on the same id may refresh again.
        mTokenRefreshed.remove(request.getId());
        boolean status = true;
        try {
            JSONObject json = new JSONObject(response);
            // A missing "status" counts as true, and a body that is not a JSON object also keeps
            // status true and is delivered as is.
            status = json.optBoolean("status", true);
            JSONObject token = json.optJSONObject("token");
            // Tokens are stored only from a successful body with an access_token, and before
            // deliver, so both the observer and the next getHeaders see them.
            if (status && token != null && token.has("access_token")) {
                TokenManager.getsInstance(mContext).updateTokens(token);
            }
        } catch (JSONException e) {
            NLog.d("Response is not a JSON object: " + request.getApiIndex());
        }
        deliver(request, status, responseCode, response);
    }

    /**
     * An error answer or no answer. A refused access token (401) hands the request back once for
     * a refresh, except the refresh call itself, whose 401 is a failure.
     */
    private void onError(CommonRequest request, VolleyError error) {
        int responseCode = 0;
        // Without a server answer (timeout, no connection) the code stays 0 and the error's
        // message or text is the response; a server body replaces it, decoded as UTF-8.
        String response = String.valueOf(error.getMessage() != null ? error.getMessage() : error);
        if (error.networkResponse != null) {
            responseCode = error.networkResponse.statusCode;
            if (error.networkResponse.data != null) {
                response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            }
        }
        NLog.e("Request failed " + request.getApiIndex() + " code " + responseCode + ": " + response);
        // The add comes last, so the id is marked only when every other condition holds. It
        // returns false for an id that is already marked, so if the same request is sent again
        // under that id and gets 401 again, it is delivered as a failure with code 401.
        if (responseCode == TOKEN_EXPIRED
                && !NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId().equals(request.getId())
                && request.getInternalObserver() instanceof NetworkObserver
                && mTokenRefreshed.add(request.getId())) {
            ((NetworkObserver) request.getInternalObserver()).onTokenExpired(request);
            return;
        }
        // Any other error clears the mark, so the next 401 on this id may refresh once more.
        mTokenRefreshed.remove(request.getId());
        deliver(request, false, responseCode, response);
    }

    private void deliver(CommonRequest request, boolean status, int responseCode, String response) {
        BaseObserver observer = request.getInternalObserver();
        // Requests without a NetworkObserver are only logged, so their external observer hears
        // nothing.
        if (observer instanceof NetworkObserver) {
            ((NetworkObserver) observer).onApiResponse(status, responseCode, response, request.getApiIndex(), request.getExternalObserver());
        } else {
            NLog.e("No network observer for " + request.getApiIndex());
        }
    }

    /**
     * The Volley request for one CommonRequest: its method, URL, headers (with the access token of
     * the moment it is sent), and its JSON body or form params.
     */
    private class ApiRequest extends Request<String> {
        private final CommonRequest mRequest;
        private volatile int mStatusCode;

        ApiRequest(final CommonRequest request) {
            super(request.getRequestType(), request.getUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onError(request, error);
                }
            });
            mRequest = request;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            // The request's own headers come first. Authorization is then overwritten with the
            // token current when Volley asks for headers, so a request queued before a refresh
            // sends the new token.
            if (mRequest.getHeaders() != null) {
                headers.putAll(mRequest.getHeaders());
            }
            String accessToken = TokenManager.getsInstance(mContext).getAccessToken();
            if (accessToken != null) {
                headers.put(NetworkConstants.HEADER_AUTHORIZATION, "Bearer " + accessToken);
            }
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // The superclass body uses these form params only when getBody finds no JSON data.
            return mRequest.getParam();
        }

        @Override
        public String getBodyContentType() {
            return mRequest.getJsonData() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (mRequest.getJsonData() != null) {
                return mRequest.getJsonData().toString().getBytes(StandardCharsets.UTF_8);
            }
            return super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Runs on a Volley worker thread. The code is kept in a volatile field for
            // deliverResponse, which runs on the main thread.
            mStatusCode = response.statusCode;
            String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            // The null cache entry matches setShouldCache(false); every 2xx body, even an empty
            // one, reaches onSuccess.
            return Response.success(body, null);
        }

        @Override
        protected void deliverResponse(String response) {
            onSuccess(mRequest, mStatusCode, response);
        }
    }
}
