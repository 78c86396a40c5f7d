/*
 * Stand-in for the MoPub SDK's MoPubErrorCode: why a load or a show failed, printed as its
 * message; not the real SDK.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NETWORK_NO_FILL("Third-party network failed to provide an ad."),
    INTERNAL_ERROR("Unable to serve ad due to invalid internal state."),
    VIDEO_PLAYBACK_ERROR("Error playing a video."),
    NETWORK_INVALID_STATE("Third-party network failed due to invalid internal state."),
    ADAPTER_CONFIGURATION_ERROR("Adapter configuration error."),
    NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner."),
    SERVER_ERROR("Unable to connect to MoPub adserver."),
    UNSPECIFIED("Unspecified error."),
    WARMUP("Ad unit is warming up. Try again in a few minutes.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
