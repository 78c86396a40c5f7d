/*
 * Stand-in for the MoPub SDK's SdkConfiguration: built from the ad unit id that MoPub is started
 * with; not the real SDK.
 */
package com.mopub.common;

public class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
