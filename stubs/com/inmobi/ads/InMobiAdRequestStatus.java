// Stand-in for the InMobi SDK's InMobiAdRequestStatus: the reason a request failed; not the real SDK.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    public enum StatusCode {
        INTERNAL_ERROR, REQUEST_INVALID, NETWORK_UNREACHABLE, NO_FILL, REQUEST_TIMED_OUT, SERVER_ERROR
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
