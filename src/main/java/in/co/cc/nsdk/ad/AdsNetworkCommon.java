/*
 * Base class for each ad network adapter. It declares the lifecycle, caching and showing methods a
 * subclass must implement, and it holds the public per-network state that
 * CallbackAction.sendCallback reads and writes. The ACTION and TYPE integer codes identify events
 * and ad kinds, and the enums give each tracked event and statistic a fixed array slot through its
 * ordinal. Video and interstitial each keep a parallel set of fields: a live priority index into
 * MediationManager, a request time, an action timing array, a loaded flag, a state and timeout
 * bookkeeping.
 */
package in.co.cc.nsdk.ad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

//---------------------------------------------------------------------------------------------------------------------

abstract public class AdsNetworkCommon {
//---------------------------------------------------------------------------------------------------------------------

    public static final int ACTION_REQUESTED = 0;
    /**
     * sendCallback receives these ACTION codes and stores them as VIDEO_STATE or
     * INTERSTITIAL_STATE. They are not enum ordinals: sendCallback maps each one to an enum slot
     * by name, so ACTION_STARTED (7) lands in the opened slot for interstitials and in the started
     * slot for video.
     */
    public static final int ACTION_REQUEST_TIMEOUT = 1;
    public static final int ACTION_LOADED = 2;
    public static final int ACTION_ERROR = 3;
    public static final int ACTION_SHOW_VIDEO = 4;
    public static final int ACTION_SHOW_INTERSTITIAL = 5;
    public static final int ACTION_SHOW_BANNER = 6;
    public static final int ACTION_STARTED = 7;
    public static final int ACTION_SHOW_FAIL = 8;
    public static final int ACTION_CLOSED = 9;
    public static final int ACTION_COMPLETED = 10;
    public static final int ACTION_GRATIFY = 11;
//---------------------------------------------------------------------------------------------------------------------

    public static final int ACTION_CLICKED = 12;
    public static final int ACTION_FILL = 13;
    public static final int ACTION_EXIT = 14;
    public static final int ACTION_VIDEO_ALREADY_LOADED = 15;
    public static final int ACTION_VIDEO_REQUEST_BLOCKED = 16;
//---------------------------------------------------------------------------------------------------------------------

    public static final int ACTION_INIT = -1;
    //---------------------------------------------------------------------------------------------------------------------
    public static final int TYPE_INTERSTITIAL = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * TYPE values pick the branch in sendCallback. TYPE_BANNER matches neither branch there, so a
     * banner event is only logged.
     */
    public static final int TYPE_BANNER = 2;
//---------------------------------------------------------------------------------------------------------------------

    public static enum enum_video_actions {
        /**
         * Declaration order fixes each ordinal, and the ordinal is the index into
         * action_time_video, so inserting or reordering constants moves stored timings into other
         * slots.
         */
        init,
        requested,
        request_timeout,
        fill,
        loaded,
        fail_to_load,
        show_video,
        opened,
        started,
        fail_to_render,
        closed,
        completed,
        clicked,
        gratify,
        exit,
        already_loaded,
        blocked
    }

    /**
     * Ordinals index action_time_interstitial in the same way. There are no started, completed or
     * show_video constants, so sendCallback stores interstitial ACTION_STARTED under opened and
     * records no interstitial timing for ACTION_COMPLETED.
     */
    public static enum enum_interstitial_actions {
        init,
        requested,
        request_timeout,
        fill,
        loaded,
        fail_to_load,
        show_interstitial,
        opened,
        fail_to_render,
        closed,
        clicked,
        gratify,
        exit,
        already_loaded,
        blocked
    }

    public static enum network_stack_values {
        enable,
        ad_network,
        priority,
        curr_priority,
        state,
        request_count,
        load_count,
        fail_load_count,
        show_count,
        fail_render_count,
        weightage
    }

    //---------------------------------------------------------------------------------------------------------------------
    public String TAG = null;
    public String key = null;
    public String key2 = null;
    public String video_key = null;
    public String interstitial_key = null;
    public boolean showAsVideo = false;
    protected boolean enable = false;
    //---------------------------------------------------------------------------------------------------------------------
    public int video_live_priority = -1, interstitial_live_priority = -1, interstitial_priority = -1, video_priority = -1;
    public float interstitial_ecpm = 0L, video_ecpm = 0L;
    //---------------------------------------------------------------------------------------------------------------------
    public long video_request_time = 0L;
    public long interstitial_request_time = 0L;
    /**
     * Both arrays are sized from the constant count of network_stack_values, which is eleven here,
     * so adding a constant grows them.
     */
    public String[] stat_video = new String[network_stack_values.values().length];
    public String[] stat_interstitial = new String[network_stack_values.values().length];

    /**
     * sendCallback replaces these arrays on each ACTION_REQUESTED. The requested slot keeps
     * absolute milliseconds, while every other slot keeps whole seconds since the request; for
     * example, a request at 1000 ms and a load at 4500 ms store 3 under loaded. Slots for actions
     * not seen since the request stay null.
     */
    public Long[] action_time_video = new Long[enum_video_actions.values().length];
    public Long[] action_time_interstitial = new Long[enum_interstitial_actions.values().length];

    ArrayList<String> interstitial_action_time = new ArrayList<>();
    /**
     * sendCallback sets the loaded flags to true only on ACTION_LOADED. It clears them on request,
     * error, render failure, close and block. A video gratify also clears isVideoLoaded, but an
     * interstitial gratify does not.
     */
    public boolean isVideoLoaded = false;
    public boolean isInterstitialLoaded = false;
    public boolean video_enable = false;
    public boolean interstitial_enable = false;
    public boolean debug = true;
    public boolean sdk_debug = true;
    //---------------------------------------------------------------------------------------------------------------------
    public Thread rtThreadVideo = null;
    public Thread rtThreadInterstitial = null;
    /**
     * sendCallback zeroes these ticks just before it starts a request timeout. Being volatile
     * makes each write visible to other threads.
     */
    public volatile int tick_video = 0;
    public volatile int tick_interstitial = 0;
    public int rtCounterVideo = 30;
    public int rtCounterInterstitial = 10;
    /**
     * Both states start at -1, the value of ACTION_INIT, and sendCallback overwrites them with the
     * last action code it receives.
     */
    public int VIDEO_STATE = -1, INTERSTITIAL_STATE = -1;
    abstract public void stopRequestTimeoutVideo();

    abstract public void stopRequestTimeoutInterstitial();

    /**
     * sendCallback calls the start methods on ACTION_REQUESTED and the stop methods on
     * ACTION_LOADED and ACTION_ERROR.
     */
    abstract public void startRequestTimeoutVideo();

    abstract public void startRequestTimeoutInterstitial();

    abstract public void enable(boolean b, String key, String key2, String video_key, boolean have_video, boolean have_interstitial);

    abstract public void disable();

    abstract public void setRestParams(HashMap<String, String> rest_map);

//---------------------------------------------------------------------------------------------------------------------

    abstract public void init(Activity activity);
//---------------------------------------------------------------------------------------------------------------------

    abstract public boolean isEnabled();
//---------------------------------------------------------------------------------------------------------------------

    abstract public void setAdsKeys(String key, String key2);
//---------------------------------------------------------------------------------------------------------------------

    abstract public void setAdsListener(int TYPE);
//---------------------------------------------------------------------------------------------------------------------

    abstract public void cacheInterstitial();
//---------------------------------------------------------------------------------------------------------------------

    abstract public boolean isInterstitialEnable();
//---------------------------------------------------------------------------------------------------------------------

    abstract public void showInterstitial(boolean showAsVideo);

//---------------------------------------------------------------------------------------------------------------------

    abstract public int getInterstitialPriority();
//---------------------------------------------------------------------------------------------------------------------

    abstract public boolean isInterstitialReady();

    abstract public boolean isVideoEnable();
//---------------------------------------------------------------------------------------------------------------------

    abstract public void cacheVideo();

    abstract public boolean isVideoAvailable();

    abstract public void onResume();

    abstract public void onPause();

    abstract public void onDestroy();

    abstract public void showVideo();

    abstract public void setPriorities(int video_priority, int interstitial_priority, boolean have_video, boolean have_interstitial);

    abstract public int getVideoPriority();

    abstract public void MyLog(String message);


}
