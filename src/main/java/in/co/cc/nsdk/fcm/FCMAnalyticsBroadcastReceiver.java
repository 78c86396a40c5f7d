/*
 * Handles the broadcasts sent when a push notification is tapped, dismissed, or one of its
 * carousel buttons is pressed. onReceive decodes the JSON payload in the "INTENT_IDENTIFIER"
 * bundle into a string map and loads the stored NotificationPayload keyed by the notification id.
 * It then branches on push_type: image deep-link pushes launch an activity or URI and clear the
 * notification, carousel button presses redraw the notification at a wrapped image index, and any
 * other push is routed by intent action to the open or delete handler. Those handlers log an
 * analytics event through sendPushEvents, which reads the map and bundle that onReceive stored in
 * fields, so onReceive must set them first.
 */
package in.co.cc.nsdk.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.NLog;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMAnalyticsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "FCMAnalyticsBroadcast";

    /**
     * Static, so these persist across receiver instances in the same process. Each is set from the
     * bundle's MESSAGE_ID just before its handler runs, and sendPushEvents substitutes it for the
     * payload's messageId when the two differ.
     */
    private static String lastOpenPushId = null;
    private static String lastDiscardPushId = null;
    /**
     * Instance state written by onReceive and read by pushOpenAction, pushDeleteAction and
     * sendPushEvents; those helpers are valid only after onReceive has filled these fields for the
     * current broadcast.
     */
    private String pushType;
    private Bundle receivedBundle;

    /**
     * Intent actions matched by the switch in onReceive for pushes that are neither image deep
     * links nor carousel button presses.
     */
    public static final String ACTION_PUSH_OPEN = "in.co.cc.nsdk.fcm.intent.OPEN";
    public static final String ACTION_PUSH_DELETE = "in.co.cc.nsdk.fcm.intent.DELETE";
    /**
     * Passed to sendPushEvents to choose between the nz_notification_open and
     * nz_notification_discard events.
     */
    public static final String OPEN_PUSH = "openPush";
    public static final String DISCARD_PUSH = "discardPush";
    /**
     * Flat string map decoded from FCM_JSON_PAYLOAD; reused by sendPushEvents and handed to
     * CarouselNotification.
     */
    private Map<String, String> fcmPushPayloadMap;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "******************************* Inside onReceive() ************************* ");
        // Everything below sits inside a catch of Throwable, so a missing bundle, malformed JSON,
        // a missing messageId, a null push_type or a null action ends processing with a stack
        // trace rather than crashing the receiver.
        try {
            ComplexPreferences preference = NAZARASDK.FirebaseNSDK.getComplexPreference();
            String intentAction = intent.getAction();

            receivedBundle = intent.getBundleExtra("INTENT_IDENTIFIER");
            String pushPayload = receivedBundle.getString("FCM_JSON_PAYLOAD");
            Log.e(TAG, "$$$$$$$$$$$$$$ Notification payload :: " + pushPayload);

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at
            // runtime, so Gson builds a map of string values instead of a raw map.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            fcmPushPayloadMap = gson.fromJson(pushPayload, type);

            JSONObject jsonObject = new JSONObject(fcmPushPayloadMap);
            // getString throws JSONException when "messageId" is absent, which aborts the whole
            // broadcast before any navigation or analytics.
            String messageId = jsonObject.getString("messageId");
            Log.i(TAG, " ^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  NotificationId :: " + messageId);

            // getInt returns 0 when the key is absent, so the preference lookup below would then
            // use the key "0".
            int noti_id = receivedBundle.getInt(AppConstants.NOTIFICATION_ID);
            Log.i(TAG, " ^^^^^^^^^^^^^^^^^^^^ onReceive()  ::  noti_id :: " + noti_id);

            // May be null when nothing is stored under this id, for example after
            // cancelNotification has removed it; the buttons_click branch dereferences it without
            // a check.
            NotificationPayload payload = preference.getObject("" + noti_id, NotificationPayload.class);

            // If push_type is missing this is null and the equalsIgnoreCase call below throws,
            // which the outer catch swallows.
            pushType = receivedBundle.getString("push_type");

            NLog.e("PUSH TYPE :: " + pushType);
            if (pushType.equalsIgnoreCase("image_deeplink")) {
                NLog.e("^^^^^^^^^^^^^^^^^^^^^^  Inside push type - image_deeplink  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                // Falls back to "default" when open_type is absent, which lands in the final else
                // branch and opens the default class with an empty target.
                String deepLinkType = receivedBundle.getString("open_type", "default");
                String deeplinkValue = receivedBundle.getString(AppConstants.DEEP_LINK);
                if (deepLinkType != null) {
                    if (deepLinkType.equalsIgnoreCase("native")) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // receiver's non-activity context; CLEAR_TOP finishes any activities
                            // stacked above an existing instance of the target.
                            Intent nativeLaunchIntent = new Intent(context,
                                    NAZARASDK.FirebaseNSDK.openDefaultClass(context, deeplinkValue));
                            nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(nativeLaunchIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                        // Runs even when the launch failed with ActivityNotFoundException, because
                        // that exception is caught locally; other launch exceptions reach the
                        // outer catch and leave the notification in place.
                        cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                    } else {
                        if (deepLinkType.equalsIgnoreCase("external")) {
                            // An external link with no value launches nothing and leaves the
                            // notification showing.
                            if (deeplinkValue != null) {
                                try {
                                    Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkValue));
                                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(launch);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    anfe.printStackTrace();
                                }
                                cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                            }
                        } else {
                            // Any other open type, including the "default" fallback, opens the
                            // default class with an empty target.
                            try {
                                Intent nativeLaunchIntent = new Intent(context,
                                        NAZARASDK.FirebaseNSDK.openDefaultClass(context, ""));
                                nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(nativeLaunchIntent);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                            cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                        }
                    }

                }
            } else if (pushType.equalsIgnoreCase("buttons_click")) {
                NLog.e("^^^^^^^^^^^^^^^^^^^^^^  Inside push type - buttons_click  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                String button = receivedBundle.getString("button");
                // Index of the image to show next; it defaults to 0 when the extra is absent.
                int index = receivedBundle.getInt(AppConstants.INDEX);
                // Built with a fresh read of the stored payload and the decoded map, so its
                // content matches what was posted under this notification id.
                CarouselNotification carouselNotification = new CarouselNotification(context,
                        preference.getObject("" + noti_id, NotificationPayload.class), fcmPushPayloadMap);
                if (button != null) {
                    Log.e(TAG, " 1111111111111111111111111111111111111111111 - Carousel intent");
                    int sizeOfImages = payload.getImages().size();
                    // Wraps forward past the last image, e.g. with 3 images an index of 3 gives 3
                    // > 2, so it resets to 0.
                    if (button.equalsIgnoreCase("next") && index > sizeOfImages - 1) {
                        index = 0;
                    }
                    // Uses the absolute value so a negative index also wraps, e.g. -3 with 3
                    // images gives 3 > 2 and resets to 0, while -1 passes through unchanged.
                    if (button.equalsIgnoreCase("prev") && Math.abs(index) > sizeOfImages - 1) {
                        index = 0;
                    }

                    carouselNotification.startDisplayNotification(context, noti_id, false,
                            index, payload);
                    Log.e("/////Image_Index ", "" + index);
                }
            } else {
                // Actions other than these two fall through with no effect.
                switch (intentAction) {
                    case ACTION_PUSH_OPEN:
                        NLog.e("###########################  ACTION_PUSH_OPEN  ###################################");
                        // Recorded before the handler runs, because sendPushEvents compares the
                        // payload's messageId against this value.
                        lastOpenPushId = getMessageId(intent);
                        pushOpenAction(context, payload);
                        break;
                    case ACTION_PUSH_DELETE:
                        NLog.e("^^^^^^^^^^^^^^^^^^^^^^  ACTION_PUSH_DELETE  ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                        lastDiscardPushId = getMessageId(intent);
                        pushDeleteAction(context, payload);
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files in the private "<id>_noti" directory and then the directory itself,
     * cancels the system notification posted under the same id, and drops the stored payload.
     * getDir creates the directory if it is missing, so the deletes run on an existing directory.
     * Once the payload is removed, later broadcasts for this id find no stored payload.
     */
    private void cancelNotification(Context context, int notificationId) {

        File dir = context.getDir(notificationId + "_noti", Context.MODE_PRIVATE);
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                child.delete();
            }
            dir.delete();
        }
        dir.delete();
        /* Cancel notification. */
        NotificationManagerCompat.from(context).cancel(notificationId);
        NAZARASDK.FirebaseNSDK.getComplexPreference().removeObject("" + notificationId);

    }

    /**
     * Text pushes log the open event and start the default class without cancelling the
     * notification. Other push types need open_type, read here with no default unlike the image
     * path, and take their target from open_endpoint. The event is logged before the launch, so a
     * failed launch still counts as an open. An open type other than native or external logs the
     * event but launches nothing.
     */
    private void pushOpenAction(Context context, NotificationPayload payload) {
        Log.e(TAG, "Inside pushOpenAction() :: aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa - Open intent");
        if (pushType != null) {
            if (pushType.equalsIgnoreCase("text")) {
                Log.e(TAG, " bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb - Open intent");
                sendPushEvents(OPEN_PUSH);
                // This launch has no local ActivityNotFoundException catch, so a failure
                // propagates to the Throwable catch in onReceive.
                Intent basicIntent = new Intent(context, NAZARASDK.FirebaseNSDK.openDefaultClass(context, ""));
                basicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                basicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(basicIntent);
            } else {
                String pushOpenType = receivedBundle.getString("open_type");
                String deeplinkValue = receivedBundle.getString("open_endpoint");
                if (pushOpenType != null) {
                    sendPushEvents(OPEN_PUSH);
                    if (pushOpenType.equalsIgnoreCase("native")) {
                        Log.e(TAG, " oooooooooooooooooooooooooooooooooooooooo - Open intent - pushType is NATIVE  ::  deeplinkValue:" + deeplinkValue);
                        try {
                            Intent nativeLaunchIntent = new Intent(context,
                                    NAZARASDK.FirebaseNSDK.openDefaultClass(context, deeplinkValue));
                            nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nativeLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(nativeLaunchIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                        cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                    } else {
                        if (pushOpenType.equalsIgnoreCase("external")) {
                            Log.e(TAG, " ppppppppppppppppppppppppppppppppppppppppppppp - Open intent - pushType is EXTERNAL  ::  deeplinkValue:" + deeplinkValue);
                            try {
                                Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkValue));
                                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launch);
                            } catch (android.content.ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                            }
                            cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                        }
                    }
                } else {
                    NLog.e("..............pushType is null........");
                }
            }
        } else {
            Log.e(TAG, " cccccccccccccccccccccccccccccccccccccccccccc - Open intent - pushType is null");
        }

    }

    /**
     * Text pushes only log the discard. Other push types also stop animated banners, delete the
     * notification's files and stored payload, and cancel it before logging.
     */
    private void pushDeleteAction(Context context, NotificationPayload payload) {
        Log.e(TAG, "Inside pushDeleteAction() :: 0000000000000000000000000000000000 - Delete intent");
        if (pushType != null) {
            if (pushType.equalsIgnoreCase("text")) {
                Log.e(TAG, " dddddddddddddddddddddddddddddddddddd - Delete text push intent");
                sendPushEvents(DISCARD_PUSH);
            } else {
                if (payload != null && payload.getLayoutType().equalsIgnoreCase("animated_banner")) {
                    Log.e(TAG, " eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee - animated banner");
                    // Removes pending messages with what value 0 from the static handler shared
                    // with CarouselNotification, so nothing queued there runs after the dismissal.
                    CarouselNotification.handler.removeMessages(0);
                }
                cancelNotification(context, receivedBundle.getInt(AppConstants.NOTIFICATION_ID));
                sendPushEvents(DISCARD_PUSH);
            }
        } else {
            Log.e(TAG, " 222222222222222222222222222222222222222222222222222 - Delete intent - pushType is null");
        }
    }

    /**
     * Reads MESSAGE_ID from the same bundle extra that onReceive reads, returning null when the
     * bundle is absent.
     */
    private String getMessageId(Intent intent) {
        Bundle bundle = intent.getBundleExtra("INTENT_IDENTIFIER");
        if (bundle == null)
            return null;
        return bundle.getString("MESSAGE_ID");
    }

    /**
     * Builds the analytics parameters from fcmPushPayloadMap. messageId is required, and its
     * absence throws into the catch below so no event is logged. Every other key is optional and
     * falls back to an empty string.
     */
    private void sendPushEvents(String pushAction) {

        try {
            String msgId, campaignId = "", campaignName = "", appId = "", appName = "",
                    strDisplayWhen = "", topic = "", campaignType = "", variantId = "", variantName = "";

            JSONObject fcm_object;
            fcm_object = new JSONObject(fcmPushPayloadMap);
            msgId = fcm_object.getString("messageId");

            if (fcm_object.has("campaignId")) {
                campaignId = fcm_object.getString("campaignId");
            }
            if (fcm_object.has("campaignName")) {
                campaignName = fcm_object.getString("campaignName");
            }
            if (fcm_object.has("appId")) {
                appId = fcm_object.getString("appId");
            }
            if (fcm_object.has("appName")) {
                appName = fcm_object.getString("appName");
            }
            if (fcm_object.has("displayWhen")) {
                strDisplayWhen = fcm_object.getString("displayWhen");
            }
            if (fcm_object.has("topic")) {
                topic = fcm_object.getString("topic");
            }
            if (fcm_object.has("type")) {
                campaignType = fcm_object.getString("type");
            }

            if (fcm_object.has("variantId")) {
                variantId = fcm_object.getString("variantId");
            }

            if (fcm_object.has("variantName")) {
                variantName = fcm_object.getString("variantName");
            }
            NLog.e("tempMsgId :: " + msgId + "  &&  campaignId:" + campaignId + "  &&  campaignName:" + campaignName
                    + "  &&    &&  appId:" + appId + "  &&    &&  displayWhen:" + strDisplayWhen + "  &&    &&  topic:" + topic
                    + "  &&    &&  Type:" + campaignType);

            // If the payload id differs from the recorded id, ignoring case, the recorded id wins.
            // For example, payload "m1" with MESSAGE_ID "m2" logs "m2". A null recorded id never
            // matches, so msgId becomes null and nz_msg_id is stored as null.
            if (pushAction.equalsIgnoreCase(DISCARD_PUSH)) {
                if (!msgId.equalsIgnoreCase(lastDiscardPushId)) {
                    msgId = lastDiscardPushId;
                }
                NLog.e("After ---- tempMsgId :: " + msgId + "  &&  lastOpenPushId :: " + lastOpenPushId
                        + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle params = new Bundle();

                params.putString("nz_msg_id", msgId);
                params.putString("date", NAZARASDK.Util.getCurrentDate());
                params.putString("campaign_id", campaignId);
                params.putString("campaign_name", campaignName);
                params.putString("variant_id", variantId);
                params.putString("variant_name", variantName);

                params.putString("app_id", appId);
                params.putString("app_name", appName);
                params.putString("topic", topic);
                params.putString("campaign_type", campaignType);
                params.putString("display_when", strDisplayWhen);
                // Epoch milliseconds as a string, logged in addition to the formatted date.
                params.putString("event_time", "" + System.currentTimeMillis());

                // User id and the device_id property are set before every event. When the
                // analytics instance is null it is initialised first, and if it is still null
                // afterwards the setUserId call throws into the catch below and the event is
                // skipped.
                if (FirebaseManager.mFirebaseAnalytics != null) {
                    NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_discard");
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                } else {
                    NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_discard");
                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_discard", params);

            } else if (pushAction.equalsIgnoreCase(OPEN_PUSH)) {

                // Same substitution as the discard branch, this time against the last opened id.
                if (!msgId.equalsIgnoreCase(lastOpenPushId)) {
                    msgId = lastOpenPushId;
                }

                NLog.e("After ---- tempMsgId :: " + msgId + "  &&  lastOpenPushId :: " + lastOpenPushId + "  &&  lastDiscardPushId :: " + lastDiscardPushId);

                Bundle params = new Bundle();
                params.putString("nz_msg_id", msgId);
                params.putString("date", NAZARASDK.Util.getCurrentDate());
                params.putString("campaign_id", campaignId);
                params.putString("campaign_name", campaignName);
                params.putString("variant_id", variantId);
                params.putString("variant_name", variantName);
                params.putString("app_id", appId);
                params.putString("app_name", appName);
                params.putString("topic", topic);
                params.putString("campaign_type", campaignType);
                params.putString("display_when", strDisplayWhen);
                params.putString("event_time", "" + System.currentTimeMillis());

                // Mirrors the discard branch: the analytics instance is initialised on demand,
                // then the user id and device_id are set before logging.
                if (FirebaseManager.mFirebaseAnalytics != null) {
                    NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_open");
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                } else {
                    NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_open");
                    NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
                    String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
                    FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);
                    FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
                    NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
                }
                NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_open", params);

            }
        } catch (Exception e) {
            // JSON and analytics failures stop only the event, and callers continue; in
            // pushDeleteAction the notification has already been cancelled by this point.
            e.printStackTrace();
        }
    }
}
