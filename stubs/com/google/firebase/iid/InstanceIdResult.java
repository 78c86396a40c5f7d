// Stand-in for Firebase's InstanceIdResult: the instance id and its FCM token; not the real SDK.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
