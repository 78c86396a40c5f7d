/*
 * Connects a game to MoPub ad mediation and to the NAZARASDK analytics layer through one static
 * singleton plus static nested helpers. NSDKMoPub.init must run first: it creates the instance
 * from the application context and registers a receiver for the package's DESTROY_EVENT broadcast.
 * MoPubMediation.init then stores the Activity and initializes MoPub on the UI thread. When MoPub
 * finishes starting, it loads one interstitial and one primary rewarded video. Ad opportunities,
 * session start and session end are sent through logFunnelEvent as "mopub_ads_funnel" events, and
 * lifecycle callbacks track paused time so reported session length leaves it out. Util wraps
 * runtime-permission checks and device, time and package lookups.
 */
package com.nordedex.mopub;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.houseads.NzMoPubHouseAdsManager;
import com.nordedex.mopub.firebase.FirebaseManager;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.mediation.VideoCallback;
import com.nordedex.mopub.observers.AskPermissionObserver;
import com.nordedex.mopub.observers.DestroyEventReceiver;
import com.nordedex.mopub.utils.GeneralUtil;
import com.nordedex.mopub.utils.NSDKUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.modules.spot_check.SpotCheckManager;
import in.co.cc.nsdk.network.observers.InitApiObserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class NSDKMoPub {

    /**
     * Created once by init and then read by the nested classes and Util without a null check, so
     * init must run before any of them.
     */
    @SuppressLint("StaticFieldLeak")
    private static NSDKMoPub sInstance = null;
    private static String TAG = "NSDK_MOPUB";

    /**
     * Set by MoPubMediation.init and by the two-argument Util.askPermission; every ad load and
     * show posts its work to this Activity's UI thread.
     */
    private static Activity mActivity;
    private Context mContext;
    /**
     * Becomes true only inside MoPub's initialization-finished callback, so it stays false while
     * MoPub is still starting up.
     */
    private boolean isMoPubInitialized = false;
    /**
     * These three ad unit ids are copied from NSDKApplication inside MoPubMediation.init and stay
     * null when the matching NSDKApplication id is null.
     */
    private String moPubInterstitialAdUnitId = null;
    private String moPubRewardedVideoAdUnitId = null;
    private String moPubSecondaryRewardedVideoAdUnitId = null;

    /**
     * Set once the spot-check overlay has been attached, so later showSpotData calls only replace
     * its text.
     */
    private boolean spotCheckInitialize = false;

    private ViewGroup rootView;
    /**
     * Child index at which the overlay TextView was inserted into the content view.
     */
    private int view_index = -1;
    private TextView tv;
    /**
     * Set once by the first init call; logFunnelEvent measures current_session_time from it in
     * whole seconds.
     */
    private static long app_start_time = 0;

    private NSDKMoPub(Context c) {
        setContext(c);
    }

    /**
     * Only the first call has any effect; later calls return without re-registering the receiver.
     * For a package named com.example.game, the receiver listens for
     * "com.example.game.DESTROY_EVENT".
     */
    public static void init(Context c) {
        if (sInstance == null) {
            NSDKUtils.showLog(true);
            app_start_time = System.currentTimeMillis();
            // Holds the application context rather than the passed-in one, so the long-lived
            // singleton is not tied to one Activity.
            sInstance = new NSDKMoPub(c.getApplicationContext());

            IntentFilter filter = new IntentFilter();
            filter.addAction(c.getPackageName() + ".DESTROY_EVENT");

            DestroyEventReceiver myReceiver = new DestroyEventReceiver();
            // The receiver is registered on the passed context c, not on the application context
            // stored in the singleton.
            c.registerReceiver(myReceiver, filter);
        }
    }

    public Context getContext() {
        return mContext;
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Runs NAZARASDK's API init and then initializes the SDK with the given Activity from inside
     * the callback, so initialization waits for the API response.
     */
    public static void NSDKApiInit(final Activity activity) {
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            @Override
            public void onApiInit(boolean status, String message) {
                // Runs whatever status comes back; the status and message are not checked.
                NAZARASDK.initializeNSDK(activity);
            }
        });
    }

    /**
     * Forwards under the caller's event name, unlike logFunnelEvent, which always uses
     * "mopub_ads_funnel" and adds session fields.
     */
    public static void NzLogEvent(String eventName, HashMap<String, String> eventParams) {
        NAZARASDK.Analytics.TDLogEvent(eventName, eventParams);
    }


    public static class FBNSDK {
        public static void initAnalytics() {
            // Reads the singleton's application context, so NSDKMoPub.init must have run first.
            FirebaseManager.getInstance().initFireBaseAnalytics(sInstance.getContext());
        }

        public static void logEvent(String tag, HashMap<String, String> eventParams) {
        }
    }

    /**
     * Keeps all of its state in static fields, so there is one set of counters, timestamps and
     * pause totals per process.
     */
    public static class MoPubMediation {
        /**
         * Type codes accepted by logSpotIndex; any other value logs nothing.
         */
        public static final int INTERSTITIAL = 0;
        public static final int VIDEO = 1;
        /**
         * GAME_STATE starts at -1, which is neither of these, so an onPause before the first
         * onResume records no pause start.
         */
        private static final int GAME_PAUSE = 0;
        private static final int GAME_RESUME = 1;
        /**
         * Time of the previous spot check for each ad type; the next action_time for that type is
         * measured from it.
         */
        private static long spot_time_interstitial;
        private static long spot_time_video;
        /**
         * Counters start at 1. The value 1 marks the first opportunity of that type, whose
         * action_time is measured from mopub_init_time instead.
         */
        public static int spot_index_interstitial = 1;
        public static int spot_index_video = 1;
        public static String SPOT_NAME = null;
        /**
         * Set by MoPubMediation.init; used as the start point for the first spot of each type and
         * for session_time in onDestroy.
         */
        public static long mopub_init_time = 0;
        public static int moPub_calling_priority_video = -1;
        public static int moPub_calling_priority_interstitial = -1;
        public static int request_cycle_count_video = 1;
        public static int request_cycle_count_interstitial = 1;
        /**
         * Cleared to null before each primary load. While null and an ad is available,
         * logSpotIndex reports the network as "market_place".
         */
        public static String loaded_network_video = null;
        public static String loaded_network_interstitial = null;

        /**
         * Pause bookkeeping. total_pause_time is kept in whole seconds so onDestroy can subtract
         * it from session_time.
         */
        private static long pause_time = 0;
        private static long resume_time = 0;
        private static long total_pause_time = 0;
        private static int GAME_STATE = -1;
        /**
         * Spot Check
         */
        private static StringBuilder printSpotData = new StringBuilder();

        /**
         * Builds an opp_check funnel event for one ad opportunity, only when SpotCheckManager's
         * spot-index logging flag is on. action_time is in whole seconds: with init at 0 s, a
         * first interstitial spot at 30 s gives action_time 30 and index 1, and a second at 45 s
         * gives 15 and index 2. Each ad type has its own counter and timestamp.
         */
        public static void logSpotIndex(String spot_name, int type) {
            long action_time = 0;
            if (SpotCheckManager.getInstance().isSpotIndexLog()) {
                SPOT_NAME = spot_name;
                if (type == INTERSTITIAL) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "opp_check");
                    params.put("spot_name", spot_name);
                    params.put("ad_type", "interstitial");

                    if (spot_index_interstitial == 1) {
                        action_time = (System.currentTimeMillis() - mopub_init_time) / 1000;
                    } else if (spot_index_interstitial > 1) {
                        action_time = (System.currentTimeMillis() - spot_time_interstitial) / 1000;
                    }
                    params.put("action_time", "" + action_time);

                    // available reflects only the MoPub interstitial. The network name is the one
                    // recorded for the loaded ad, or "market_place" when none was recorded.
                    if (MoPubInterstitialManager.getInstance().isInterstitialAvailable()) {
                        params.put("available", "yes");

                        if (loaded_network_interstitial != null) {
                            params.put("ad_network", loaded_network_interstitial);
                        } else {
                            params.put("ad_network", "market_place");
                        }
                    } else {
                        params.put("available", "no");

                        // House ads are reported only for interstitials; the video branch below
                        // has no house-ad fallback and reports "no_ads".
                        if (NzMoPubHouseAdsManager.getInstance().isInterstitialReady()) {
                            params.put("ad_network", "house_ads");
                        } else {
                            params.put("ad_network", "no_ads");
                        }
                    }
                    // The post-increment stores the current index in the event and then advances
                    // the counter. The log line after it therefore prints the next index, and the
                    // overlay subtracts 1 to show the logged one.
                    params.put("spot_index", "" + spot_index_interstitial++);
                    NSDKUtils.log("e",
                            "opp_check: spot_name: " + spot_name
                                    + " ad_type: " + type
                                    + " action_time: " + action_time
                                    + " spot_index: " + spot_index_interstitial
                                    + " Current " + System.currentTimeMillis() + " last spot time " + spot_time_interstitial);
                    logFunnelEvent(params);
                    if (SpotCheckManager.getInstance().getEnable()) {
                        printSpotData.append("\n" + "I: " + spot_name + " " + (spot_index_interstitial - 1));
                        showSpotData(printSpotData);
                    }
                    // Updated only after the event is sent, so the next spot of this type measures
                    // action_time from this spot.
                    spot_time_interstitial = System.currentTimeMillis();
                } else if (type == VIDEO) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("action", "opp_check");
                    params.put("spot_name", spot_name);
                    params.put("ad_type", "video");

                    if (spot_index_video == 1) {
                        action_time = (System.currentTimeMillis() - mopub_init_time) / 1000;
                    } else if (spot_index_video > 1) {
                        action_time = (System.currentTimeMillis() - spot_time_video) / 1000;
                    }
                    params.put("action_time", "" + action_time);

                    if (MoPubRewardedVideoManager.getInstance().isVideoAvailable()) {
                        params.put("available", "yes");

                        if (loaded_network_video != null) {
                            params.put("ad_network", loaded_network_video);
                        } else {
                            params.put("ad_network", "market_place");
                        }
                    } else {
                        params.put("available", "no");
                        params.put("ad_network", "no_ads");
                    }


                    // Same post-increment scheme as for interstitials: the event gets the current
                    // index and the counter moves to the next one.
                    params.put("spot_index", "" + spot_index_video++);
                    NSDKUtils.log("e",
                            "opp_check: spot_name: " + spot_name
                                    + " ad_type: " + type
                                    + " action_time: " + action_time
                                    + " spot_index: " + spot_index_video
                                    + " current " + System.currentTimeMillis() + " last spot time " + spot_time_video);
                    logFunnelEvent(params);
                    if (SpotCheckManager.getInstance().getEnable()) {
                        printSpotData.append("\n" + "RV: " + spot_name + " " + (spot_index_video - 1));
                        showSpotData(printSpotData);
                    }
                    // Marks this spot as the start point for the next video spot's action_time.
                    spot_time_video = System.currentTimeMillis();
                }

            }
        }

        /**
         * On the first call with the overlay enabled, builds a TextView styled from
         * SpotCheckManager and attaches it to the Activity's content view. Later calls only set
         * its text. It needs mActivity to be set. Any exception is caught and printed, so overlay
         * problems never reach the ad flow.
         */
        public static void showSpotData(StringBuilder spotString) {
            try {
                if (SpotCheckManager.getInstance().getEnable()) {
                    if (!sInstance.spotCheckInitialize) {
                        sInstance.rootView = mActivity.findViewById(android.R.id.content);
                        ViewGroup.MarginLayoutParams lpView = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (sInstance.tv == null) {
                            sInstance.tv = new TextView(mActivity);
                            sInstance.tv.setBackgroundColor(SpotCheckManager.getInstance().getBgColor());
                            sInstance.tv.setTextColor(SpotCheckManager.getInstance().getTextColor());
                            sInstance.tv.setTextSize(SpotCheckManager.getInstance().getTextSize());
                            sInstance.tv.setVerticalScrollBarEnabled(true);
                            sInstance.tv.setLines(SpotCheckManager.getInstance().getLines());
                            sInstance.tv.setMovementMethod(new ScrollingMovementMethod());
                            sInstance.tv.setLayoutParams(lpView);
                        }
                        // Using the child count as the index makes addView put the overlay last,
                        // so it draws above the game's views.
                        sInstance.view_index = sInstance.rootView.getChildCount();
                        // Skips adding when the last child is already this TextView, so the same
                        // view is not attached twice.
                        if (!sInstance.rootView.getChildAt(sInstance.view_index - 1).equals(sInstance.tv)) {
                            sInstance.rootView.addView(sInstance.tv, sInstance.view_index);
                        }
                        sInstance.spotCheckInitialize = true;
                    }
                    sInstance.tv.setText(spotString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Records the init time and sends the mopub_init funnel event at once on the calling
         * thread, then posts MoPub setup to the UI thread. The house-ads manager is initialized
         * straight after the post, so it may start before MoPub does. Callbacks are set before
         * MoPub initializes, so the first loads already report to them.
         */
        public static void init(final Activity context, final VideoCallback videoCallback, final InterstitialCallback interstitialCallback) {
            try {
                mActivity = context;
                mopub_init_time = System.currentTimeMillis();
                NSDKUtils.log("e", "mopub init time " + mopub_init_time);
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "mopub_init");
                logFunnelEvent(params);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideoManager.getInstance().setVideoCallback(videoCallback);
                        MoPubSecondaryRewardedVideoManager.getInstance().setVideoCallback(videoCallback);
                        MoPubInterstitialManager.getInstance().setInterstitialCallback(interstitialCallback);

                        // Location passed to MoPub is truncated to 4 decimal places.
                        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
                        MoPub.setLocationPrecision(4);

                        if (NSDKApplication.interstitialId != null) {
                            sInstance.moPubInterstitialAdUnitId = NSDKApplication.interstitialId;
                        } else {
                            NSDKUtils.log("e", "********* NSDKApplication.interstitialId is null");
                        }

                        if (NSDKApplication.rewardedVideoId != null) {
                            sInstance.moPubRewardedVideoAdUnitId = NSDKApplication.rewardedVideoId;
                        } else {
                            NSDKUtils.log("e", "********* NSDKApplication.rewardedVideoId is null");
                        }

                        if (NSDKApplication.rewardedSecondaryVideoId != null) {
                            sInstance.moPubSecondaryRewardedVideoAdUnitId = NSDKApplication.rewardedSecondaryVideoId;
                        } else {
                            NSDKUtils.log("e", "********* NSDKApplication.rewardedSecondaryVideoId is null");
                        }

                        // MoPub is configured with the interstitial ad unit id, which is null when
                        // NSDKApplication.interstitialId was null.
                        final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(sInstance.moPubInterstitialAdUnitId).build();
                        MoPub.initializeSdk(mActivity, sdkConfiguration, new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                NSDKUtils.log("e", "SDK initialized.");
                                sInstance.isMoPubInitialized = true;
                                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
                                loadMoPubInterstitial();
                                loadMoPubRewardedVideo();
                            }
                        });
                    }
                });
                // Given the same interstitial callback as MoPub, so house-ad interstitial events
                // reach the game through one listener.
                NzMoPubHouseAdsManager.getInstance().init(context, interstitialCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This and the two getters below read the singleton, so NSDKMoPub.init must have run.
         */
        public static boolean isMoPubInitialized() {
            return sInstance.isMoPubInitialized;
        }

        public static String getMoPubInterstitialAdUnitId() {
            return sInstance.moPubInterstitialAdUnitId;
        }

        public static String getMoPubRewardedVideoAdUnitId() {
            return sInstance.moPubRewardedVideoAdUnitId;
        }

        /**
         * True when either source is ready, matching the choice showMoPubInterstitial makes.
         */
        public static boolean isInterstitialAdAvailable() {
            return MoPubInterstitialManager.getInstance().isInterstitialAvailable() || NzMoPubHouseAdsManager.getInstance().isInterstitialReady();
        }

        public static void loadMoPubInterstitial() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the previous network name so a spot check during loading does not
                    // report the old ad's network.
                    loaded_network_interstitial = null;
                    MoPubInterstitialManager.getInstance().loadMoPubInterstitial(mActivity);
                }
            });
        }

        /**
         * Prefers the MoPub interstitial and falls back to a ready house ad; when neither is
         * ready, nothing is shown and no callback is fired here.
         */
        public static void showMoPubInterstitial() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MoPubInterstitialManager.getInstance().isInterstitialAvailable()) {
                        MoPubInterstitialManager.getInstance().showInterstitialAd();
                    } else if (NzMoPubHouseAdsManager.getInstance().isInterstitialReady()) {
                        NzMoPubHouseAdsManager.getInstance().showInterstitial("fallback houseAds");
                    }
                }
            });
        }

        /**
         * Checks only the primary rewarded video; the secondary one has its own check below.
         */
        public static boolean isVideoAdAvailable() {
            return MoPubRewardedVideoManager.getInstance().isVideoAvailable();
        }

        public static boolean isVideoSecondaryAdAvailable() {
            return MoPubSecondaryRewardedVideoManager.getInstance().isSecondaryVideoAvailable();
        }

        public static void loadMoPubRewardedVideo() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaded_network_video = null;
                    MoPubRewardedVideoManager.getInstance().loadMoPubRV(mActivity);
                }
            });
        }

        /**
         * Unlike the primary load, this does not clear loaded_network_video.
         */
        public static void loadMoPubSecondaryRewardedVideo() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubSecondaryRewardedVideoManager.getInstance().loadMoPubSecondaryRV(mActivity);
                }
            });
        }

        public static void showMoPubRewardedVideo() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No availability check is done here; the manager decides what happens when no
                    // video is loaded.
                    MoPubRewardedVideoManager.getInstance().showRVAd();
                }
            });
        }

        public static void showMoPubSecondaryRewardedVideo() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubSecondaryRewardedVideoManager.getInstance().showSecondaryRVAd();
                }
            });
        }

        /**
         * Sends game_session_end with session_time equal to seconds since MoPub init minus paused
         * seconds. For example, 600 s elapsed with 120 s paused gives 480. The spot counts are the
         * next indexes, so with no spots logged both are 1.
         */
        public static void onDestroy(Activity activity) {
            NSDKUtils.log("e", "onDestroy");
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "game_session_end");
            // session_time is left out when MoPubMediation.init never ran, since mopub_init_time
            // would still be 0.
            if (mopub_init_time > 0) {
                long currentTime = System.currentTimeMillis();
                long session_time = (currentTime - mopub_init_time) / 1000;
                NSDKUtils.log("e", "CurrentTime " + currentTime + " mopub init time " + mopub_init_time + " session_time " + session_time + " total_pause_time " + total_pause_time);
                params.put("session_time", "" + (session_time - total_pause_time));
            }
            params.put("spot_count_interstitial", "" + spot_index_interstitial);
            params.put("spot_count_video", "" + spot_index_video);
            logFunnelEvent(params);

            // Pause tracking is reset, but mopub_init_time and the spot counters are kept.
            resume_time = 0;
            pause_time = 0;
            total_pause_time = 0;
            GAME_STATE = -1;

            MoPubInterstitialManager.getInstance().onDestroy();
            MoPubRewardedVideoManager.getInstance().onDestroy(activity);
            MoPubSecondaryRewardedVideoManager.getInstance().onDestroy(activity);
        }

        /**
         * Records the pause start only after a resume, so repeated onPause calls do not move the
         * start time.
         */
        public static void onPause(Activity activity) {
            NSDKUtils.log("e", "onPause");
            if (GAME_STATE == GAME_RESUME) {
                pause_time = System.currentTimeMillis();
                GAME_STATE = GAME_PAUSE;
            }
            MoPubRewardedVideoManager.getInstance().onPause(activity);
            MoPubSecondaryRewardedVideoManager.getInstance().onPause(activity);
        }

        /**
         * Adds the pause length in whole seconds, so a 90.9 s pause adds 90. The first onResume
         * only sets GAME_STATE, which turns on pause tracking for later onPause calls.
         */
        public static void onResume(Activity activity) {
            NSDKUtils.log("e", "onResume");
            if (GAME_STATE == GAME_PAUSE) {
                resume_time = System.currentTimeMillis();
                total_pause_time = total_pause_time + (resume_time - pause_time) / 1000;
            }
            GAME_STATE = GAME_RESUME;
            MoPubRewardedVideoManager.getInstance().onResume(activity);
            MoPubSecondaryRewardedVideoManager.getInstance().onResume(activity);
        }

        /**
         * Forwards the lifecycle stop to both rewarded-video managers.
         */
        public static void onStop(Activity activity) {
            NSDKUtils.log("e", "onStop");
            MoPubRewardedVideoManager.getInstance().onStop(activity);
            MoPubSecondaryRewardedVideoManager.getInstance().onStop(activity);
        }

        /**
         * Forwards the back press to both rewarded-video managers.
         */
        public static void onBackPressed(Activity activity) {
            NSDKUtils.log("e", "onBackPressed");
            MoPubRewardedVideoManager.getInstance().onBackPressed(activity);
            MoPubSecondaryRewardedVideoManager.getInstance().onBackPressed(activity);
        }
    }

    /**
     * Starts Flurry from the application context using NSDKApplication.flurryAppKey; when the key
     * is null it only logs.
     */
    private void initFlurrySDK(Activity activity) {
        NSDKUtils.log("e", "Flurry SDK is initialized.");
        if (NSDKApplication.flurryAppKey != null) {
            NSDKUtils.log("e","NSDKApplication.flurryAppKey :: "+NSDKApplication.flurryAppKey);
            FlurryAgent.init(getContext(), NSDKApplication.flurryAppKey);
        } else {
            NSDKUtils.log("e", "NSDKApplication.flurryAppKey is null");
        }
    }

    /**
     * Static synchronized, so concurrent callers add fields and send one at a time. The fields are
     * added to the caller's map itself. A null map is passed on without any added fields.
     */
    public synchronized static void logFunnelEvent(HashMap<String, String> eventParams) {
        if (eventParams != null) {
            // The session id comes from Flurry, so it depends on Flurry having been initialized.
            eventParams.put("session_id", FlurryAgent.getSessionId());
            eventParams.put("current_session_time", "" + (System.currentTimeMillis() - app_start_time) / 1000);
            eventParams.put("lifetime_session", "" + NAZARASDK.Util.getLifeTimeSessionNumber());
            try {
                // Failures while formatting the UTC timestamp are caught, so the event is still
                // sent without that field.
                eventParams.put("nordedex_timestamp", Util.getCurrentTimeStamp("MM-dd-yyyy HH:mm:ss"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NAZARASDK.Analytics.TDLogEvent("mopub_ads_funnel", eventParams);
    }

    /**
     * Only logs the result; no action is taken on it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NSDKUtils.log("v", "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    /**
     * For any request code other than GeneralUtil.PERMISSIONS_REQUEST_CODE, the shared observer is
     * told false. For that code, each denied permission with no rationale to show is recorded in
     * NEVER_ASK_PERMISSION.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(int requestCode,
                                                  String permissions[], int[] grantResults, Activity activity) {
        if (requestCode != GeneralUtil.PERMISSIONS_REQUEST_CODE) {
            NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 1");
            if (GeneralUtil.externalObserver != null) {
                NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 2");
                GeneralUtil.externalObserver.onAskPermission(false);
            }
        } else {
            boolean callPermissionSetting = false;
            // An empty result array, as when the request is interrupted, leaves allGranted false
            // from the start.
            boolean allGranted = grantResults.length > 0;
            if (requestCode == GeneralUtil.PERMISSIONS_REQUEST_CODE) {
                NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 3");
                int len = permissions.length;
                for (int i = 0; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 4");
                        // The rationale check runs only for denied permissions, so granted ones
                        // never reach the preferences.
                        boolean showRationale = activity.shouldShowRequestPermissionRationale(permission);

                        if (!showRationale) {
                            NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 5");
                            // Remember permissions denied with "never ask again"
                            android.content.SharedPreferences.Editor editor =
                                    activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).edit();
                            // The same preferences file is read to see whether this permission had
                            // already been recorded before this result.
                            SharedPreferences prefs = activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE);

                            if (prefs.getBoolean(permission, false) == false && callPermissionSetting == false) {
                                callPermissionSetting = true;
                            }
                            editor.putBoolean(permission, true);
                            // apply() writes in the background, so a read straight after this
                            // callback sees the new value in memory.
                            editor.apply();
                        } else {
                            NSDKUtils.log("e", "NSDKMoPub :: Inside onRequestPermissionsResult() --- 6");
                        }
                    }
                }
            }
            // For request code 125 the observer is told true only when every permission was granted.
            if (GeneralUtil.externalObserver != null) {
                GeneralUtil.externalObserver.onAskPermission(allGranted);
            }
        }
    }

    public static class Util {

        public static int getAndroidAPILevel() {
            return android.os.Build.VERSION.SDK_INT;
        }

        public static void setPermissionDialog(boolean value) {
            GeneralUtil.setPermissionDialog(value);
        }

        /**
         * Below API 23 there is no runtime permission prompt, so the observer is told true at
         * once.
         */
        public static void askPermission(Activity activity, AskPermissionObserver askPermissionObserver, String permission) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NSDKUtils.log("e", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                askPermissionObserver.onAskPermission(true);
            } else {
                GeneralUtil.askPermission(activity, askPermissionObserver, permission);
            }
        }

        /**
         * Calls the two-argument askPermission, which also stores activity in mActivity.
         */
        public static void askAllPermission(Activity activity, AskPermissionObserver askPermissionObserver) {
            askPermission(activity, askPermissionObserver);
        }

        public static void openAppSetting(Activity activity) {
            GeneralUtil.openAppSetting(activity);
        }

        /**
         * Storing activity in mActivity lets hasAllPermissionGranted(), openPermissionSetting and
         * getUserId work before MoPubMediation.init has run.
         */
        public static void askPermission(Activity activity, AskPermissionObserver askPermissionObserver) {
            mActivity = activity;
            NSDKUtils.log("e", "===== askPermission");
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NSDKUtils.log("e", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                askPermissionObserver.onAskPermission(true);
            } else {
                NSDKUtils.log("e", "===== askPermission 1111");
                GeneralUtil.askPermission(activity, askPermissionObserver);
            }
        }

        /**
         * Uses the singleton's application context, so NSDKMoPub.init must have run on API 23 and
         * up.
         */
        public static boolean hasPermissionGranted(String permission) {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return true;
            } else {
                return GeneralUtil.hasPermissionGranted(sInstance.mContext, permission);
            }
        }

        public static boolean hasAllPermissionGranted() {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return true;
            } else {
                // Reads mActivity, so this form needs MoPubMediation.init or askPermission to have
                // set it first.
                return GeneralUtil.hasAllPermissionGranted(mActivity, GeneralUtil.permissions);
            }
        }

        public static boolean hasAllPermissionGranted(Activity activity) {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return true;
            } else {
                return GeneralUtil.hasAllPermissionGranted(activity, GeneralUtil.permissions);
            }
        }

        /**
         * Below API 23 there are no runtime prompts, so no rationale is ever needed.
         */
        public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return false;
            } else {
                return GeneralUtil.shouldShowRequestPermissionRationale(activity, permission);
            }
        }

        public static boolean shouldShowRequestPermissionRationale(String permission) {
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return false;
            } else {
                return GeneralUtil.shouldShowRequestPermissionRationale(permission);
            }
        }

        /**
         * The settings page is for mActivity's package, but it is started from the passed
         * activity, so mActivity must be set as well.
         */
        public static void openPermissionSetting(Activity activity) {
            Intent i = new Intent();
            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
            i.setData(uri);
            activity.startActivity(i);
        }

        public static String getUserId() {
            // ANDROID_ID is read through mActivity, so this needs the Activity to be set.
            return Settings.Secure.getString(mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        /**
         * Formats the current moment in UTC with the given SimpleDateFormat pattern. An invalid
         * pattern throws IllegalArgumentException, which logFunnelEvent catches.
         */
        public static String getCurrentTimeStamp(String format) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(calendar.getTime());
        }

        /**
         * Uses the device's default time zone, unlike getCurrentTimeStamp, so its date can differ
         * from the UTC timestamp near midnight.
         */
        public static String getCurrentDate() {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return df.format(c.getTime());
        }

        /**
         * Uses the device's default time zone as well.
         */
        public static String getCurrentTime() {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            return df.format(c.getTime());
        }

        /**
         * Returns null when the singleton has no context or the package lookup fails. It still
         * needs init to have run, since sInstance is read directly.
         */
        public static String getAppVersion() {
            String version = null;
            try {
                if (sInstance.mContext != null) {
                    PackageInfo pInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    version = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return version;
        }

        /**
         * Returns null when the singleton's context is null.
         */
        public static String getGamePackage() {
            String game_package = null;
            try {
                if (sInstance.mContext != null) {
                    game_package = sInstance.mContext.getPackageName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return game_package;
        }

        /**
         * Returns null when Flurry throws while reading the session id.
         */
        public static String getSessionID() {
            String sessionID = null;
            try {
                sessionID = FlurryAgent.getSessionId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sessionID;
        }
    }
}
