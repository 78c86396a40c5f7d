/*
 * Turns an ad event reported by a network adapter into bookkeeping, logging and the next mediation
 * step. sendCallback first records the action as the network's current state and in the
 * MediationManager entry at its live priority. It then updates the loaded flag, the request
 * timeout and the timing array for that action. Next it logs the event through EventTracker, and
 * last it asks MediationManager to cache from the next priority after a failure, or from priority
 * 0 after a close or gratify. Interstitial and video follow the same steps on separate fields.
 */
package in.co.cc.nsdk.ad;

import in.co.cc.nsdk.ad.mediation.MediationManager;

//---------------------------------------------------------------------------------------------------------------------

public class CallbackAction {
//---------------------------------------------------------------------------------------------------------------------

    public void sendCallback(AdsNetworkCommon AdsNtwk, final int TYPE, final int action) {
        // Passes a null message, so the event is logged with the EventTracker variant that takes
        // no message.
        sendCallback(AdsNtwk, TYPE, action, null);
    }
//---------------------------------------------------------------------------------------------------------------------

    public void sendCallback(AdsNetworkCommon AdsNtwk, final int TYPE, final int action, String msg) {

        //------------------------------------------INTERSTITIAL------------------------------------------
        if (TYPE == AdsNetworkCommon.TYPE_INTERSTITIAL) {

            // State is written before the switch and before logging, so every later step sees the
            // new action code. Actions without a case here, such as ACTION_COMPLETED or
            // ACTION_SHOW_BANNER, still change the state and are still logged.
            AdsNtwk.INTERSTITIAL_STATE = action;
            // interstitial_live_priority must already index this network's entry in
            // interstitial_priorities. The follow-up step below reuses that index plus one to pick
            // the next network.
            MediationManager.getInstance().interstitial_priorities.get(AdsNtwk.interstitial_live_priority).state = action;
            switch (action) {
                case AdsNetworkCommon.ACTION_REQUESTED:
                    // A new request clears the loaded flag at once, so the network reads as not
                    // loaded until ACTION_LOADED arrives.
                    AdsNtwk.isInterstitialLoaded = false;
                    AdsNtwk.interstitial_request_time = System.currentTimeMillis();
                    // Each request replaces the whole timing array, so timings from the previous
                    // request do not survive into this one.
                    AdsNtwk.action_time_interstitial = null;
                    AdsNtwk.action_time_interstitial = new Long[AdsNetworkCommon.enum_interstitial_actions.values().length];
                    // Only this slot holds an absolute time in milliseconds; the other cases store
                    // seconds elapsed since it.
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("requested").ordinal()] = AdsNtwk.interstitial_request_time;
                    // The tick is zeroed before startRequestTimeoutInterstitial runs, so the
                    // timeout begins with a zero tick.
                    AdsNtwk.tick_interstitial = 0;
                    AdsNtwk.startRequestTimeoutInterstitial();
                    break;
                case AdsNetworkCommon.ACTION_REQUEST_TIMEOUT:
                    // Elapsed time uses integer division and truncates to whole seconds: a request
                    // at 10000 ms that times out at 17900 ms stores 7. This path does not call
                    // stopRequestTimeoutInterstitial.
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("request_timeout").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_LOADED:
                    AdsNtwk.isInterstitialLoaded = true;
                    // LOADED and ERROR both end the pending request, so both stop the timeout that
                    // was started on ACTION_REQUESTED.
                    AdsNtwk.stopRequestTimeoutInterstitial();
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("loaded").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_ERROR:
                    AdsNtwk.isInterstitialLoaded = false;
                    AdsNtwk.stopRequestTimeoutInterstitial();
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("fail_to_load").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                // Showing does not clear the loaded flag; ACTION_SHOW_FAIL or ACTION_CLOSED clears
                // it later.
                case AdsNetworkCommon.ACTION_SHOW_INTERSTITIAL:
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("show_interstitial").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_STARTED:
                    // The interstitial enum has no started constant, so ACTION_STARTED is recorded
                    // under opened.
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("opened").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_SHOW_FAIL:
                    AdsNtwk.isInterstitialLoaded = false;
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("fail_to_render").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_CLOSED:
                    AdsNtwk.isInterstitialLoaded = false;
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("closed").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_CLICKED:
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("clicked").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_GRATIFY:
                    // Gratify resets showAsVideo but leaves isInterstitialLoaded as it is.
                    AdsNtwk.showAsVideo = false;
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("gratify").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_FILL:
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("fill").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_EXIT:
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("exit").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_VIDEO_ALREADY_LOADED:
                    // ACTION_VIDEO_ALREADY_LOADED and ACTION_VIDEO_REQUEST_BLOCKED are handled for
                    // interstitials too, mapped to already_loaded and blocked.
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("already_loaded").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
                case AdsNetworkCommon.ACTION_VIDEO_REQUEST_BLOCKED:
                    AdsNtwk.isInterstitialLoaded = false;
                    AdsNtwk.action_time_interstitial[AdsNetworkCommon.enum_interstitial_actions.valueOf("blocked").ordinal()] = (System.currentTimeMillis() - AdsNtwk.interstitial_request_time) / 1000;
                    break;
            }
        } else
            //------------------------------------------VIDEO------------------------------------------
            if (TYPE == AdsNetworkCommon.TYPE_VIDEO) {

                // The video branch mirrors the interstitial one, using the video fields,
                // video_live_priority and MediationManager's video_priorities, which must hold an
                // entry at that index.
                AdsNtwk.VIDEO_STATE = action;
                MediationManager.getInstance().video_priorities.get(AdsNtwk.video_live_priority).state = action;
                switch (action) {
                    case AdsNetworkCommon.ACTION_REQUESTED:
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.video_request_time = System.currentTimeMillis();
                        // As with interstitials, each request starts with a fresh timing array and
                        // a zero tick before the timeout starts.
                        AdsNtwk.action_time_video = null;
                        AdsNtwk.action_time_video = new Long[AdsNetworkCommon.enum_video_actions.values().length];
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("requested").ordinal()] = AdsNtwk.video_request_time;
                        AdsNtwk.tick_video = 0;
                        AdsNtwk.startRequestTimeoutVideo();
                        break;
                    case AdsNetworkCommon.ACTION_REQUEST_TIMEOUT:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("request_timeout").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_LOADED:
                        AdsNtwk.isVideoLoaded = true;
                        AdsNtwk.stopRequestTimeoutVideo();
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("loaded").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_ERROR:
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.stopRequestTimeoutVideo();
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("fail_to_load").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_SHOW_VIDEO:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("show_video").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_STARTED:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("started").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_SHOW_FAIL:
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("fail_to_render").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_CLOSED:
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("closed").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_COMPLETED:
                        // ACTION_COMPLETED has a slot only for video; an interstitial completed
                        // event gets no timing.
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("completed").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_GRATIFY:
                        // Unlike the interstitial branch, gratify here clears the loaded flag.
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("gratify").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_CLICKED:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("clicked").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_FILL:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("fill").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_EXIT:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("exit").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_VIDEO_ALREADY_LOADED:
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("already_loaded").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                    case AdsNetworkCommon.ACTION_VIDEO_REQUEST_BLOCKED:
                        AdsNtwk.isVideoLoaded = false;
                        AdsNtwk.action_time_video[AdsNetworkCommon.enum_video_actions.valueOf("blocked").ordinal()] = (System.currentTimeMillis() - AdsNtwk.video_request_time) / 1000;
                        break;
                }

            }
//---------------------------------------------------------------------------------------------------------------------

        if (msg == null || msg.isEmpty())
            EventTracker.logEvent(TYPE, AdsNtwk.TAG, action, AdsNtwk);
        else EventTracker.logEvent(TYPE, AdsNtwk.TAG, action, AdsNtwk, msg);

        // Logging above runs for every TYPE and comes after the bookkeeping, so EventTracker sees
        // the updated state and timings; an empty msg is treated like null. This second dispatch
        // then moves mediation on, and TYPE_BANNER triggers nothing here.
        if (TYPE == AdsNetworkCommon.TYPE_INTERSTITIAL) {
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - Interstitial Theory Part Start- - - - - - - - - - - - - - - - - -
            switch (action) {
                // A timeout, load error or block hands over to the next network in priority order:
                // a failure at live priority 2 calls cacheInterstitial(3). MediationManager
                // decides what happens past the last priority.
                case AdsNetworkCommon.ACTION_REQUEST_TIMEOUT:
                case AdsNetworkCommon.ACTION_ERROR:
                    MediationManager.getInstance().cacheInterstitial(AdsNtwk.interstitial_live_priority + 1);
                    break;
                case AdsNetworkCommon.ACTION_VIDEO_REQUEST_BLOCKED:
                    MediationManager.getInstance().cacheInterstitial(AdsNtwk.interstitial_live_priority + 1);
                    break;
                case AdsNetworkCommon.ACTION_CLOSED:
                    // Once an interstitial is closed or gratified, both interstitial and video
                    // caching restart from priority 0.
                    MediationManager.getInstance().cacheInterstitial(0);
                    MediationManager.getInstance().cacheVideo(0);
                    break;
                case AdsNetworkCommon.ACTION_GRATIFY:
                    MediationManager.getInstance().cacheInterstitial(0);
                    MediationManager.getInstance().cacheVideo(0);
                    break;
            }
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - Interstitial Theory Part Ends- - - - - - - - - - - - - - - - - -
        } else if (TYPE == AdsNetworkCommon.TYPE_VIDEO) {
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - Video Theory Part Starts- - - - - - - - - - - - - - - - - -
            switch (action) {
                case AdsNetworkCommon.ACTION_REQUEST_TIMEOUT:
                case AdsNetworkCommon.ACTION_ERROR:
                    // The same hand-over applies to video: a failure at video_live_priority 0
                    // calls cacheVideo(1).
                    MediationManager.getInstance().cacheVideo(AdsNtwk.video_live_priority + 1);
                    break;
                case AdsNetworkCommon.ACTION_VIDEO_REQUEST_BLOCKED:
                    MediationManager.getInstance().cacheVideo(AdsNtwk.video_live_priority + 1);
                    break;
                case AdsNetworkCommon.ACTION_CLOSED:
                    // A closed or gratified video restarts only video caching from priority 0 and
                    // leaves interstitial caching alone.
                    MediationManager.getInstance().cacheVideo(0);
                    break;
                case AdsNetworkCommon.ACTION_GRATIFY:
                    MediationManager.getInstance().cacheVideo(0);
                    break;
            }
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - - - Video Theory Part Ends- - - - - - - - - - - - - - - - - - - -
        }

//---------------------------------------------------------------------------------------------------------------------

    }
//---------------------------------------------------------------------------------------------------------------------

}
//---------------------------------------------------------------------------------------------------------------------
