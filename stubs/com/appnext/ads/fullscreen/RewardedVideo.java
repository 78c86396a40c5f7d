// Stand-in for the AppNext SDK's RewardedVideo: plays through the base ad and reports the video's
// end; not the real SDK.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {

    private String mode;
    private String videoLength;
    private OnVideoEnded onVideoEnded;

    public RewardedVideo(Context context, String placementId) {
        super(context, placementId);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    @Override
    protected void played() {
        if (onVideoEnded != null) {
            onVideoEnded.videoEnded();
        }
    }
}
