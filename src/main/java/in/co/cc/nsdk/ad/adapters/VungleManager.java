/*
 * Adapts the Vungle SDK to the mediation layer. enable, setAdsKeys and setPriorities fill
 * inherited fields first. init then creates callbackAction, starts the SDK with key and builds
 * load and play callbacks for each enabled type. cacheVideo and cacheInterstitial either start a
 * load or pass the request to the network at the next priority. The show methods play the ad on
 * the UI thread, and every SDK event becomes a sendCallback with this adapter as source. Two
 * optional timeout threads count seconds and report ACTION_REQUEST_TIMEOUT unless they are stopped
 * first.
 */
package in.co.cc.nsdk.ad.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.CallbackAction;
import in.co.cc.nsdk.ad.mediation.MediationManager;

import java.util.HashMap;

/**
 * Vungle adapter for the mediation layer. It reports every event through callbackAction, where the
 * second argument is TYPE_VIDEO or TYPE_INTERSTITIAL, matching the type values taken by
 * setAdsListener.
 */
public class VungleManager extends AdsNetworkCommon {

    /**
     * Set to this in init and passed as the source of every callback; it stays null until init
     * runs with at least one type enabled.
     */
    private AdsNetworkCommon sInstance = null;

    /**
     * Activity from init; its application context starts the SDK and its runOnUiThread hosts every
     * playAd call.
     */
    private Activity mActivity;


    /**
     * One config shared by both ad types; init turns on auto-rotate before any playAd can use it.
     */
    private AdConfig adConfig = new AdConfig();

    /**
     * Load and play callbacks per type are built by setAdsListener during init, and only for types
     * enabled at that moment; a type not enabled keeps null callbacks.
     */
    private LoadAdCallback interstitialLoadAdCallback;
    private PlayAdCallback interstitialPlayAdCallback;

    private LoadAdCallback videoLoadAdCallback;
    private PlayAdCallback videoPlayAdCallback;

    /**
     * Only initCallback writes this; the cache methods need it and Vungle.isInitialized() both
     * true before they load.
     */
    private boolean isInitSuccess = false;
    private CallbackAction callbackAction;

    /**
     * Init results are always reported under TYPE_VIDEO, whichever types are enabled, with the
     * outcome text as the extra argument.
     */
    private InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            MyLog("Vungle Init onSuccess");
            callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_INIT, "success");
            isInitSuccess = true;

        }

        @Override
        public void onError(Throwable throwable) {

            // Clearing the flag makes later cache calls take the delayed path, which then falls
            // back to the next network.
            MyLog("Vungle Init onError errorMsg " + throwable.getMessage());
            callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_INIT, "onError " + throwable.getLocalizedMessage());
            isInitSuccess = false;

        }

        @Override
        public void onAutoCacheAdAvailable(String s) {
            MyLog("Vungle Init onAutoCacheAdAvailable message " + s);
        }
    };




    @Override
    public void init(Activity activity) {
        // Without an activity or with a null key nothing starts and only a log line is written;
        // any exception inside is printed and swallowed, so the caller gets no failure signal.
        if (activity != null && isEnabled()) {
            try {
                // The SDK starts only if some type is enabled: video needs video_enable and key2,
                // interstitial needs interstitial_enable and key.
                if (isVideoEnable() || isInterstitialEnable()) {
                    sInstance = this;
                    mActivity = activity;
                    // Init Vungle Ads
                    adConfig.setAutoRotate(true);


                    // A new CallbackAction is made on each init, before initVungle, so
                    // initCallback has a target when the SDK answers.
                    callbackAction = new CallbackAction();
                    initVungle();
                }

                // Each enabled type gets its loaded flag reset and fresh callbacks; a second init
                // replaces the earlier callback objects.
                if (isVideoEnable()) {
                    isVideoLoaded = false;
                    setAdsListener(TYPE_VIDEO);
                }
                if (isInterstitialEnable()) {
                    isInterstitialLoaded = false;
                    setAdsListener(TYPE_INTERSTITIAL);
                }

                MyLog("init Successfully");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MyLog("Vungle Init failed");
        }
    }

    private void initVungle() {
        // Passes key as the app id and the application context rather than the activity; the
        // result arrives in initCallback.
        Vungle.init(key, mActivity.getApplicationContext(), initCallback);
    }

    @Override
    public void enable(boolean enable, String TAG, String key, String key2, boolean sdk_debug, boolean debug) {
        this.enable = enable;
        this.TAG = TAG;
        this.key = key;
        this.key2 = key2;
        this.sdk_debug = sdk_debug;
        this.debug = debug;
    }


    @Override
    public void setAdsKeys(String video_key, String interstitial_key) {
        this.video_key = video_key;
        this.interstitial_key = interstitial_key;
    }

    @Override
    public void setPriorities(int video_priority,
                              int interstitial_priority,
                              boolean video_enable,
                              boolean interstitial_enable) {
        this.video_priority = video_priority;
        this.interstitial_priority = interstitial_priority;
        this.video_enable = video_enable;
        this.interstitial_enable = interstitial_enable;

    }

    @Override
    public void setRestParams(HashMap<String, String> restParams) {

    }

    @Override
    public boolean isVideoEnable() {
        // Video is gated on key2 while the SDK is started with key; with video_enable true and
        // key2 null, video reports disabled.
        return video_enable && key2 != null;
    }

    @Override
    public boolean isInterstitialEnable() {
        return interstitial_enable && key != null;
    }

    @Override
    public void disable() {
        key2 = null;
        key = null;
    }

    @Override
    public boolean isEnabled() {
        return key != null;
    }


    @Override
    public void cacheVideo() {

        // Requested, timed out and loaded states never start a load. Only a timeout hands the
        // request to the network at the next priority.
        if (VIDEO_STATE == ACTION_REQUESTED ||
                VIDEO_STATE == ACTION_REQUEST_TIMEOUT ||
                VIDEO_STATE == ACTION_LOADED) {
            // With VIDEO_STATE at timeout and video_priority 1, the request moves to priority 2;
            // requested and loaded states just return.
            if (VIDEO_STATE == ACTION_REQUEST_TIMEOUT) {
                MediationManager.getInstance().cacheVideo(video_priority + 1);
            }
        } else if (Vungle.isInitialized() && isInitSuccess) {
            if (!Vungle.isInitialized() || !isInitSuccess) {
                return;
            }
            // ACTION_REQUESTED is sent before loadAd starts, and the load result arrives later in
            // videoLoadAdCallback.
            callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_REQUESTED);
            Vungle.loadAd(video_key, videoLoadAdCallback);
        } else {
            // Give the SDK init a moment to finish before falling back to the next network
            final Handler handler = new Handler(Looper.getMainLooper());
            // A single retry after 2500 ms on the main thread: if init has succeeded by then the
            // load starts, otherwise the request goes to video_priority + 1 and this adapter does
            // not try again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Vungle.isInitialized() && isInitSuccess) {
                        callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_REQUESTED);
                        Vungle.loadAd(video_key, videoLoadAdCallback);


                    } else {
                        MediationManager.getInstance().cacheVideo(video_priority + 1);


                    }

                }
            }, 2500);
        }

    }

    @Override
    public boolean isVideoAvailable() {
        // All three must hold: the type is enabled, the loaded flag is set, and the SDK reports
        // the placement playable; a false from canPlayAd alone makes the video unavailable.
        return isVideoEnable() && isVideoLoaded && Vungle.canPlayAd(video_key);
    }

    @Override
    public void showVideo() {
        // Only playAd is posted to the UI thread. The ACTION_SHOW_VIDEO callback below is sent
        // right away, before playback has started.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the shared adConfig; the outcome comes back through onAdStart, onAdEnd or
                // onError of videoPlayAdCallback.
                Vungle.playAd(video_key, adConfig, videoPlayAdCallback);

            }
        });
        callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_SHOW_VIDEO);

    }


    @Override
    public void cacheInterstitial() {
        if (INTERSTITIAL_STATE == ACTION_REQUESTED ||
                INTERSTITIAL_STATE == ACTION_REQUEST_TIMEOUT ||
                INTERSTITIAL_STATE == ACTION_LOADED) {
            if (INTERSTITIAL_STATE == ACTION_REQUEST_TIMEOUT) {
                // The next slot comes from interstitial_live_priority, an inherited field this
                // adapter never writes; with it at 0 the request goes to priority 1.
                MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);
            }
        } else if (Vungle.isInitialized() && isInitSuccess) {
            if (!Vungle.isInitialized() || !isInitSuccess) {
                return;
            }
            // As with video, ACTION_REQUESTED goes out before the load is started.
            callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_REQUESTED);
            Vungle.loadAd(interstitial_key, interstitialLoadAdCallback);
        } else {
            // Give the SDK init a moment to finish before falling back to the next network
            final Handler handler = new Handler(Looper.getMainLooper());
            // Same single 2500 ms retry as cacheVideo, falling back to interstitial_live_priority
            // + 1 when init still has not succeeded.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Vungle.isInitialized() && isInitSuccess) {

                        callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_REQUESTED);
                        Vungle.loadAd(interstitial_key, interstitialLoadAdCallback);

                    } else {
                        MediationManager.getInstance().cacheInterstitial(interstitial_live_priority + 1);


                    }

                }
            }, 2500);

        }
    }

    @Override
    public boolean isInterstitialReady() {
        // Same three-way check as isVideoAvailable, made against interstitial_key.
        return isInterstitialEnable() && isInterstitialLoaded && Vungle.canPlayAd(interstitial_key);
    }

    @Override
    public void showInterstitial(boolean show_as_video) {
        // Called from the UI thread, runOnUiThread runs playAd at once, before showAsVideo and the
        // show callback below are set and sent.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vungle.playAd(interstitial_key, adConfig, interstitialPlayAdCallback);

            }
        });
        // onAdEnd reads showAsVideo to choose between ACTION_GRATIFY and ACTION_CLOSED for a
        // completed interstitial.
        showAsVideo = show_as_video;
        callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
    }

    @Override
    public void setAdsListener(int type) {
        // Builds new callback objects for the given type only; any other type value leaves all
        // four fields unchanged. They are kept in fields so the cache and show methods pass the
        // same instances to the SDK.
        if (type == TYPE_INTERSTITIAL) {

            interstitialLoadAdCallback = new LoadAdCallback() {

                @Override
                public void onAdLoad(String placementId) {
                    MyLog("Vungle Interstitial onAdLoad");
                    // placementId is not checked; ACTION_LOADED goes out under TYPE_INTERSTITIAL
                    // for whichever placement loaded.
                    callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_LOADED);
                }

                @Override
                public void onError(String s, Throwable throwable) {
                    // A load failure becomes ACTION_ERROR carrying the message prefixed with
                    // onErrorLoad; the placement id s only reaches the log.
                    MyLog("Vungle Interstitial onErrorLoad errorMsg " + throwable.getMessage() + " placementID " + s);
                    callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_ERROR, "onErrorLoad " + throwable.getMessage());
                }
            };
            interstitialPlayAdCallback = new PlayAdCallback() {

                @Override
                public void onAdStart(String placementId) {
                    MyLog("Vungle Interstitial onAdStart");
                    callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_STARTED);
                }

                @Override
                public void onAdEnd(String placementID, boolean complete, boolean isCTAClicked) {
                    // isCTAClicked is logged and plays no part in which callback is sent.
                    MyLog("Vungle Interstitial onAdEnd success " + complete + " flag " + isCTAClicked);
                    // Only a completed interstitial shown as video gratifies (ACTION_GRATIFY);
                    // every other end, closed before completing too, sends ACTION_CLOSED.
                    if (complete && showAsVideo) {
                        callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_GRATIFY);
                    } else {
                        callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_CLOSED);
                    }
                }

                @Override
                public void onError(String placementID, Throwable throwable) {
                    MyLog("Vungle Interstitial onErrorPlay errorMsg " + throwable.getMessage());
                    // A play failure is ACTION_SHOW_FAIL, apart from the load-time ACTION_ERROR,
                    // so a failed show and a failed load reach the listener differently.
                    callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_SHOW_FAIL, "onErrorPlay " + throwable.getMessage());
                }
            };


        } else if (type == TYPE_VIDEO) {

            videoLoadAdCallback = new LoadAdCallback() {

                @Override
                public void onAdLoad(String placementId) {
                    MyLog("Vungle Video onAdLoad");
                    callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_LOADED);
                }

                @Override
                public void onError(String s, Throwable throwable) {
                    MyLog("Vungle Video onErrorLoad errorMsg " + throwable.getMessage());
                    callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_ERROR, "onErrorLoad " + throwable.getMessage());
                }
            };
            videoPlayAdCallback = new PlayAdCallback() {

                @Override
                public void onAdStart(String placementId) {
                    MyLog("Vungle Video onAdStart");
                    callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_STARTED);
                }

                @Override
                public void onAdEnd(String placementID, boolean complete, boolean isCTAClicked) {
                    MyLog("Vungle Video onAdEnd success " + complete + " flag " + isCTAClicked);
                    // Video ignores showAsVideo: complete alone decides, true gives ACTION_GRATIFY
                    // and false ACTION_CLOSED.
                    if (complete) {
                        callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_GRATIFY);
                    } else {
                        callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_CLOSED);
                    }
                }

                @Override
                public void onError(String placementID, Throwable throwable) {
                    MyLog("Vungle Video onErrorPlay errorMsg " + throwable.getMessage());
                    callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_SHOW_FAIL, "onErrorPlay " + throwable.getMessage());
                }
            };

        }
    }

    @Override
    public void startRequestTimeoutVideo() {
        // A counter thread starts only when none is alive, so repeated calls while one is counting
        // do not stack timers.
        if (rtThreadVideo == null || !rtThreadVideo.isAlive()) {
            rtThreadVideo = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Each pass adds one tick then sleeps a second, so with tick_video at
                            // 0 and rtCounterVideo at 5 the timeout fires about five seconds
                            // later. An interrupt during sleep lands in the catch and the outer
                            // loop resumes from the current tick.
                            while (tick_video < rtCounterVideo) {
                                tick_video++;
                                Thread.sleep(1000);
                            }
                            // Equality tells a natural end from a stop: stopRequestTimeoutVideo
                            // leaves the tick above the limit, so nothing is sent.
                            if (tick_video == rtCounterVideo) {
                                callbackAction.sendCallback(sInstance, TYPE_VIDEO, ACTION_REQUEST_TIMEOUT);
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            rtThreadVideo.start();
        }
    }

    @Override
    public void stopRequestTimeoutVideo() {
        // Acts only while a thread is alive; the thread sees the new tick once its current sleep
        // ends.
        if (rtThreadVideo != null && rtThreadVideo.isAlive()) {
            // Push the counter past the limit so the timeout thread ends without firing
            tick_video = rtCounterVideo + 1000;
        }
    }

    @Override
    public void startRequestTimeoutInterstitial() {
        // Same single-thread rule as the video timer, counting tick_interstitial against
        // rtCounterInterstitial.
        if (rtThreadInterstitial == null || !rtThreadInterstitial.isAlive()) {
            rtThreadInterstitial = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            while (tick_interstitial < rtCounterInterstitial) {
                                tick_interstitial++;
                                Thread.sleep(1000);
                            }
                            // As with video, a tick pushed past the limit by
                            // stopRequestTimeoutInterstitial ends the thread silently.
                            if (tick_interstitial == rtCounterInterstitial) {
                                callbackAction.sendCallback(sInstance, TYPE_INTERSTITIAL, ACTION_REQUEST_TIMEOUT);
                            }
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            rtThreadInterstitial.start();
        }
    }

    @Override
    public void stopRequestTimeoutInterstitial() {
        // Only an alive interstitial timer is stopped; a finished one needs no change.
        if (rtThreadInterstitial != null && rtThreadInterstitial.isAlive()) {
            // Push the counter past the limit so the timeout thread ends without firing
            tick_interstitial = rtCounterInterstitial + 1000;
        }
    }

    @Override
    public int getVideoPriority() {
        return video_priority;
    }

    @Override
    public int getInterstitialPriority() {
        return interstitial_priority;
    }

    // Re-initializes Vungle when the error carries exception code 9
    private void checkInitStatus(Throwable throwable) {
        // A throwable that is not a VungleException is caught as ClassCastException and only
        // logged; for one that is, the code is logged before the check.
        try {
            VungleException ve = (VungleException) throwable;
            MyLog(ve.getExceptionCode() + "");

            int errorCode = ve.getExceptionCode();
            if (errorCode == 9) {
                initVungle();
            }
        } catch (ClassCastException CEX) {
            MyLog(CEX.getMessage());
        }
    }

    /**
     * The lifecycle hooks only log; the SDK is not paused, resumed or released here.
     */
    @Override
    public void onResume() {
        MyLog("onResume");
    }

    @Override
    public void onPause() {
        MyLog("onPause");


    }

    @Override
    public void onDestroy() {
        MyLog("onDestroy");


    }

    @Override
    public void MyLog(String MSG) {
        // Logs at error level under TAG, and only when sdk_debug is true; debug plays no part
        // here.
        if (sdk_debug)
            Log.e(TAG, MSG);
    }
}
