/*
 * Builds and posts the notification of an advanced push from images FcmManager has already
 * fetched. customProgressAnimationNotification stores the payload in ComplexPreferences under its
 * notification id, then calls startDisplayNotification. That method chooses the frame or picture,
 * text, icons, sound, colour, style and buttons, and posts under that same id, so each redraw
 * replaces the notification in place. For animated banners it queues a message on the static
 * main-thread handler, which calls showNextFrame; that redraws only while the stored payload still
 * exists. Each PendingIntent request code is notiId * 10 plus a slot from 0 to 9, which keeps
 * codes distinct within and across notifications.
 */
package in.co.cc.nsdk.fcm.payload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.google.gson.Gson;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMAnalyticsBroadcastReceiver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Posts the notification of an advanced push from its payload, on the main thread, once FcmManager
 * has fetched its images into the bitmap cache and the notification's folder "&lt;id&gt;_noti".
 * - text: title and text (expandable text).
 * - basic, banner and any other type: title, text, the image (expanded picture) and the buttons.
 * - animation: one frame at a time (frame i is cached as "&lt;id&gt;_&lt;i&gt;") with the buttons of its
 *   showcase entry. The "animated_banner" layout (or type) moves to the next frame by itself every
 *   refreshInterval seconds; any other layout is a carousel with Previous and Next buttons.
 * Every intent goes to FCMAnalyticsBroadcastReceiver with the bundle "INTENT_IDENTIFIER": a tap
 * opens the push's deep link (the default activity when it has none), a swipe discards it, a
 * button opens its own deep link ("image_deeplink"), and Previous/Next redraw ("buttons_click").
 */
public class CarouselNotification {
    private static final String TAG = "CarouselNotification";

    /** Drives animated banners: message what=0 with obj the notification, arg1 its id, arg2 the next frame. */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored, and the instanceof check keeps a foreign obj from
            // being cast.
            if (msg.what == 0 && msg.obj instanceof CarouselNotification) {
                ((CarouselNotification) msg.obj).showNextFrame(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Used when refreshInterval is missing, is not a number, or is not positive.
     */
    private static final long DEFAULT_REFRESH_MS = 2000;

    private final Context mContext;
    private final NotificationPayload mPayload;
    /**
     * The raw FCM data map as JSON, attached to every intent under FCM_JSON_PAYLOAD.
     */
    private final String mFcmPayloadJson;

    public CarouselNotification(Context context, NotificationPayload payload, Map<String, String> fcmPayloadMap) {
        mContext = context.getApplicationContext();
        mPayload = payload;
        // The map is serialised once here, so later changes to it do not reach the intents.
        mFcmPayloadJson = new Gson().toJson(fcmPayloadMap);
    }

    /** Stores the payload under its notification id for the later broadcasts, then shows the first view. */
    public void customProgressAnimationNotification() {
        if (mPayload == null) {
            return;
        }
        // Without ComplexPreferences the notification still posts but is not stored, so
        // showNextFrame stops an animated banner after its first frame.
        ComplexPreferences preferences = NAZARASDK.FirebaseNSDK.getComplexPreference();
        if (preferences != null) {
            preferences.putObject("" + mPayload.getNotificationId(), mPayload);
        }
        // Frame 0 with firstTime true, so this first post alerts.
        startDisplayNotification(mContext, mPayload.getNotificationId(), true, 0, mPayload);
    }

    /**
     * Posts (or redraws) notification notiId showing frame index of an animation push; the index
     * wraps both ways, so -1 is the last frame. firstTime is false for redraws, which are silent.
     */
    public void startDisplayNotification(Context context, int notiId, boolean firstTime, int index, NotificationPayload payload) {
        if (payload == null) {
            Log.e(TAG, "No payload for notification " + notiId);
            return;
        }
        try {
            String displayType = payload.getDisplayType();
            ArrayList<String> frames = payload.getArrayListImageBitmap();
            // An animation payload with no frames is not treated as an animation and is drawn like
            // a basic push. Auto-advance applies when either displayType or layoutType is
            // animated_banner.
            boolean isText = displayType.equalsIgnoreCase("text");
            boolean isAnimation = (displayType.equalsIgnoreCase("animation") || displayType.equalsIgnoreCase("animated_banner"))
                    && frames != null && !frames.isEmpty();
            boolean autoAnimated = isAnimation && (displayType.equalsIgnoreCase("animated_banner")
                    || payload.getLayoutType().equalsIgnoreCase("animated_banner"));

            String title = payload.getTitle();
            String text = payload.getMessage();
            ArrayList<NotificationAction> frameActions = null;
            Bitmap picture = null;
            if (isAnimation) {
                // Floor modulo wraps the index both ways. With 3 frames, -1 gives ((-1 % 3) + 3) %
                // 3 = 2 and 3 gives 0, so Previous on the first frame and Next on the last frame
                // wrap around.
                index = ((index % frames.size()) + frames.size()) % frames.size();
                picture = cachedBitmap(notiId + "_" + index, new File(context.getDir(notiId + "_noti", Context.MODE_PRIVATE), notiId + "_" + index));
                // The frame's URL is matched to its showcase entry. The entry's title and text
                // replace the payload's only when they are set, and the entry's actions replace
                // the payload's buttons.
                NotificationImageGroup group = groupFor(payload, frames.get(index));
                if (group != null) {
                    if (group.getTitle() != null) title = group.getTitle();
                    if (group.getText() != null) text = group.getText();
                    frameActions = group.getActions();
                }
            } else if (!isText && payload.getImageUrl() != null) {
                // A single picture is looked up by image URL, falling back to the file <id>.png.
                picture = cachedBitmap(payload.getImageUrl(), new File(context.getDir(notiId + "_noti", Context.MODE_PRIVATE), notiId + ".png"));
            }
            // When no picture was found, a URL-type big icon is tried as the expanded picture.
            if (!isText && picture == null && payload.getBigIconType().equalsIgnoreCase("url") && !payload.getBigIconURL().isEmpty()) {
                picture = cachedBitmap(payload.getBigIconURL(), new File(""));
            }

            // Only a text push forces push_type to text; other pushes keep their displayType.
            String pushType = isText ? "text" : displayType;
            // A push with no deep link opens as type native with an empty endpoint.
            String openType = payload.getDeepLinkType() != null ? payload.getDeepLinkType() : "native";
            String openEndpoint = payload.getDeepLinkValue() != null ? payload.getDeepLinkValue() : "";

            Bundle openBundle = baseBundle(notiId, pushType, payload);
            openBundle.putString("open", "open");
            openBundle.putString("open_type", openType);
            openBundle.putString("open_endpoint", openEndpoint);
            Bundle deleteBundle = baseBundle(notiId, pushType, payload);
            deleteBundle.putString("delete", "delete");

            // Redraws alert only once, so a frame change replays no sound or vibration. With id 7,
            // open uses request code 70 and delete uses 71.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallIcon(context, payload))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(!firstTime)
                    .setContentIntent(broadcast(context, notiId * 10, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN, openBundle))
                    .setDeleteIntent(broadcast(context, notiId * 10 + 1, FCMAnalyticsBroadcastReceiver.ACTION_PUSH_DELETE, deleteBundle));

            Bitmap largeIcon = largeIcon(context, payload);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
            if (payload.getPushBgColor() != null && !payload.getPushBgColor().isEmpty()) {
                try {
                    builder.setColor(Color.parseColor(payload.getPushBgColor()));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Bad pushBackgroundColour " + payload.getPushBgColor());
                }
            }
            Uri sound = soundUri(context, payload);
            if (sound != null) {
                builder.setSound(sound);
            }

            // A text push, or any push whose picture did not load, gets expandable text; otherwise
            // the picture is shown with the text as its summary.
            if (isText || picture == null) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            } else {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
            }

            // Slots 0 and 1 belong to open and delete, and 2 and 3 to Previous and Next, so
            // buttons use slots 4 to 9 (at most six). With id 7, buttons use request codes 74 to
            // 79.
            int slot = 4;
            if (isAnimation) {
                if (frameActions != null) {
                    for (NotificationAction action : frameActions) {
                        // A seventh button would take slot 10, which equals the open code of
                        // notification notiId + 1, so the loop stops.
                        if (slot > 9) break;
                        addButton(context, builder, notiId, slot++, payload, action.getText(), action.getColor(),
                                action.getDeepLinkType(), action.getDeepLinkValue());
                    }
                }
                if (!autoAnimated) {
                    // The neighbour indices are passed unwrapped; startDisplayNotification wraps
                    // any index that is out of range.
                    builder.addAction(0, "Previous", carouselIntent(context, notiId, 2, "prev", index - 1, payload));
                    builder.addAction(0, "Next", carouselIntent(context, notiId, 3, "next", index + 1, payload));
                }
            } else if (payload.getActions() != null) {
                for (Action action : payload.getActions()) {
                    if (slot > 9) break;
                    addButton(context, builder, notiId, slot++, payload, action.getText(), action.getColor(),
                            action.getDeepLinkType(), action.getDeepLinkValue());
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8.0 and later need a channel whose name and description come from the host
            // app's string resources. Creating an existing channel again only updates it, so this
            // can run on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = context.getResources().getString(ViewUtil.getResId(context, "default_notification_channel_id", "string"));
                String description = context.getResources().getString(ViewUtil.getResId(context, "default_notification_channel_des", "string"));
                NotificationChannel channel = new NotificationChannel(FcmManager.CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(FcmManager.CHANNEL_ID);
            }
            // Posting under the same notiId each time makes a redraw replace the notification.
            notificationManager.notify(notiId, builder.build());

            if (autoAnimated) {
                // The next frame is index + 1, unwrapped until the next call. The message holds
                // this object, so the chain continues until showNextFrame finds the stored payload
                // gone.
                Message msg = handler.obtainMessage(0, notiId, index + 1, this);
                handler.sendMessageDelayed(msg, refreshMillis(payload));
            }
        } catch (Throwable e) {
            // Any failure, including a missing field or resource, is only logged; when it happens
            // before notify, nothing is posted.
            e.printStackTrace();
            Log.e(TAG, "Unable to display notification " + notiId);
        }
    }

    /** The next frame of an animated banner, unless the notification was opened or discarded (its payload is then gone). */
    private void showNextFrame(int notiId, int index) {
        ComplexPreferences preferences = NAZARASDK.FirebaseNSDK.getComplexPreference();
        if (preferences == null || preferences.getObject("" + notiId, NotificationPayload.class) == null) {
            return;
        }
        // A redraw uses the payload this object holds, not the stored copy, and stays silent.
        startDisplayNotification(mContext, notiId, false, index, mPayload);
    }

    /**
     * These keys are common to every intent: notification id, push type, message id and the FCM
     * JSON.
     */
    private Bundle baseBundle(int notiId, String pushType, NotificationPayload payload) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.NOTIFICATION_ID, notiId);
        bundle.putString("push_type", pushType);
        bundle.putString("MESSAGE_ID", payload.getNotificationMessageId());
        bundle.putString("FCM_JSON_PAYLOAD", mFcmPayloadJson);
        return bundle;
    }

    private void addButton(Context context, NotificationCompat.Builder builder, int notiId, int slot, NotificationPayload payload,
                           String text, String color, String deepLinkType, String deepLinkValue) {
        // push_type image_deeplink marks a button tap, and the bundle carries the button's own
        // deep link rather than the push's.
        Bundle bundle = baseBundle(notiId, "image_deeplink", payload);
        bundle.putString(AppConstants.DEEP_LINK, deepLinkValue);
        bundle.putString("open_type", deepLinkType);
        CharSequence label = text == null ? "" : text;
        if (text != null && color != null && !color.isEmpty()) {
            try {
                SpannableString coloured = new SpannableString(text);
                // The whole label is tinted; a colour that does not parse leaves plain text.
                coloured.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                label = coloured;
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Bad button colour " + color);
            }
        }
        builder.addAction(0, label, broadcast(context, notiId * 10 + slot, "in.co.cc.nsdk.fcm.intent.BUTTON", bundle));
    }

    private PendingIntent carouselIntent(Context context, int notiId, int slot, String button, int index, NotificationPayload payload) {
        Bundle bundle = baseBundle(notiId, "buttons_click", payload);
        bundle.putString("button", button);
        bundle.putInt(AppConstants.INDEX, index);
        return broadcast(context, notiId * 10 + slot, "in.co.cc.nsdk.fcm.intent.CAROUSEL", bundle);
    }

    private static PendingIntent broadcast(Context context, int requestCode, String action, Bundle bundle) {
        Intent intent = new Intent(context, FCMAnalyticsBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra("INTENT_IDENTIFIER", bundle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same request
        // code, so a redraw's Previous and Next carry the new indices. FLAG_IMMUTABLE stops
        // whoever fires the intent from filling in its extras.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationImageGroup groupFor(NotificationPayload payload, String imageUrl) {
        if (payload.getImages() == null) return null;
        for (NotificationImageGroup group : payload.getImages()) {
            // Returns the first entry whose image URL equals the frame's URL; null when there are
            // no entries or no entry matches.
            if (imageUrl != null && imageUrl.equals(group.getImageUrl())) return group;
        }
        return null;
    }

    /**
     * From the memory cache, else from the file FcmManager wrote (after a restart the cache is
     * empty). A failed download leaves that file empty.
     */
    private static Bitmap cachedBitmap(String key, File file) {
        Bitmap bitmap = null;
        // A failed cache lookup is ignored, and the file is decoded only when it is not empty.
        try {
            bitmap = NAZARASDK.FirebaseNSDK.getBitmapFromMemCache(key);
        } catch (Throwable e) {
            // no cache yet
        }
        if (bitmap == null && file.length() > 0) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    private static int smallIcon(Context context, NotificationPayload payload) {
        int id = 0;
        // Tries the payload's drawable first, then ic_launcher_push, then ic_launcher_icon;
        // returns 0 when none exists.
        if (payload.getSmallIconName() != null && "drawable".equalsIgnoreCase(payload.getSmallIconType())) {
            id = ViewUtil.getResId(context, payload.getSmallIconName(), "drawable");
        }
        if (id == 0) id = ViewUtil.getResId(context, "ic_launcher_push", "drawable");
        if (id == 0) id = ViewUtil.getResId(context, "ic_launcher_icon", "drawable");
        return id;
    }

    /** A URL icon comes from the cache FcmManager filled; other types are resolved here; else the launcher icon. */
    private static Bitmap largeIcon(Context context, NotificationPayload payload) {
        Bitmap icon = null;
        // An empty URL goes straight to the launcher icon.
        if (!payload.getLargeIconURL().isEmpty()) {
            if (payload.getLargeIconType().equalsIgnoreCase("url")) {
                icon = cachedBitmap(payload.getLargeIconURL(), new File(""));
            } else {
                icon = GeneralUtil.getBitmapFromDecoration(context, payload.getLargeIconType(), payload.getLargeIconURL());
            }
        }
        if (icon == null) {
            icon = BitmapFactory.decodeResource(context.getResources(), ViewUtil.getResId(context, "ic_launcher_icon", "drawable"));
        }
        return icon;
    }

    /** "none" is silent, "unique" names a raw resource; anything else uses the default notification sound. */
    private static Uri soundUri(Context context, NotificationPayload payload) {
        String type = payload.getSoundType();
        if (type != null && type.equalsIgnoreCase("none")) {
            return null;
        }
        if (type != null && type.equalsIgnoreCase("unique") && payload.getSoundValue() != null) {
            int resId = ViewUtil.getResId(context, payload.getSoundValue(), "raw");
            // A name with no raw resource falls through to the default sound.
            if (resId != 0) {
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    private static long refreshMillis(NotificationPayload payload) {
        try {
            // The value is read as seconds: "3" gives 3000 ms, while "0", "-1", "abc" or null give
            // the default.
            long seconds = Long.parseLong(payload.getRefreshInterval().trim());
            if (seconds > 0) return seconds * 1000;
        } catch (Exception e) {
            // not set or not a number
        }
        return DEFAULT_REFRESH_MS;
    }
}
