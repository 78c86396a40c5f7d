// Stand-in for the AppNext SDK's OnVideoEnded callback; not the real SDK.
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
