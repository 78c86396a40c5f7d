/*
 * Stand-in for the MoPub SDK's SdkInitializationListener: told when MoPub.initializeSdk has
 * finished; not the real SDK.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
