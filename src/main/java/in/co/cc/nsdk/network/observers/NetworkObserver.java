package in.co.cc.nsdk.network.observers;

import in.co.cc.nsdk.network.CommonRequest;

/**
 * Receives the server's answer to a request. status is true for a 2xx answer whose body does not
 * say "status": false; observer is the request's external observer, handed on unchanged.
 */
public interface NetworkObserver extends BaseObserver {
    void onApiResponse(boolean status, int responseCode, String response, String apiIndex, BaseObserver observer);

    /**
     * The server refused the access token; the request is handed back so it can be resent once
     * the tokens are refreshed.
     */
    void onTokenExpired(CommonRequest request);
}
