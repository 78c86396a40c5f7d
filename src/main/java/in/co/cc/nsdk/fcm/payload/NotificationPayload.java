/*
 * Plain data holder that the push code fills and that ComplexPreferences round-trips through Gson.
 * Gson reads and writes the private fields directly, so each field name is its stored JSON key,
 * and renaming one makes payloads stored earlier lose that value. The setters keep the object
 * passed in, not a copy.
 */
package in.co.cc.nsdk.fcm.payload;

import java.util.ArrayList;

/**
 * What one push shows, read from its FCM data. It is stored as JSON under its notification id, so
 * it holds image URLs only (arrayListImageBitmap: the frame URLs in display order); the bitmaps
 * are kept in the SDK's bitmap cache and the notification's own folder. Icon URLs, types, layout
 * and display type are empty rather than null when the push does not set them.
 */
public class NotificationPayload {
    /**
     * An int, so Gson leaves it at 0 rather than null when the stored JSON lacks the key.
     */
    private int notificationId;
    private String notificationMessageId;
    private String title;
    private String message;
    private String soundType;
    private String soundValue;
    private String smallIconType;
    private String smallIconName;
    /**
     * These initial values survive a Gson load whose JSON lacks the key, because Gson builds the
     * object through the implicit no-argument constructor, which runs the field initializers. The
     * other String fields come back null in that case.
     */
    private String bigIconType = "";
    private String bigIconURL = "";
    private String largeIconType = "";
    private String largeIconURL = "";
    private String layoutType = "";
    private String displayType = "";
    /**
     * Held as a String. Turning it into a colour or a number happens wherever it is read, not
     * here.
     */
    private String pushBgColor;
    private String refreshInterval;
    private String imageUrl;
    private ArrayList<String> arrayListImageBitmap;
    private ArrayList<String> sequenceArrayList;
    private String deepLinkType;
    private String deepLinkValue;
    /**
     * When loading, Gson rebuilds the elements as the declared type Action, whatever subclass was
     * stored.
     */
    private ArrayList<Action> actions;
    /**
     * Each group carries its own NotificationAction button list, separate from the push-level
     * actions above.
     */
    private ArrayList<NotificationImageGroup> images;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationMessageId() {
        return notificationMessageId;
    }

    public void setNotificationMessageId(String notificationMessageId) {
        this.notificationMessageId = notificationMessageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSoundType() {
        return soundType;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public String getSoundValue() {
        return soundValue;
    }

    public void setSoundValue(String soundValue) {
        this.soundValue = soundValue;
    }

    public String getSmallIconType() {
        return smallIconType;
    }

    public void setSmallIconType(String smallIconType) {
        this.smallIconType = smallIconType;
    }

    public String getSmallIconName() {
        return smallIconName;
    }

    public void setSmallIconName(String smallIconName) {
        this.smallIconName = smallIconName;
    }

    public String getBigIconType() {
        return bigIconType;
    }

    public void setBigIconType(String bigIconType) {
        this.bigIconType = bigIconType;
    }

    /**
     * An empty string, not null, when unset, so check isEmpty rather than null.
     */
    public String getBigIconURL() {
        return bigIconURL;
    }

    public void setBigIconURL(String bigIconURL) {
        this.bigIconURL = bigIconURL;
    }

    public String getLargeIconType() {
        return largeIconType;
    }

    public void setLargeIconType(String largeIconType) {
        this.largeIconType = largeIconType;
    }

    public String getLargeIconURL() {
        return largeIconURL;
    }

    public void setLargeIconURL(String largeIconURL) {
        this.largeIconURL = largeIconURL;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getPushBgColor() {
        return pushBgColor;
    }

    public void setPushBgColor(String pushBgColor) {
        this.pushBgColor = pushBgColor;
    }

    public String getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(String refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this payload; null when
     * never set.
     */
    public ArrayList<String> getArrayListImageBitmap() {
        return arrayListImageBitmap;
    }

    public void setArrayListImageBitmap(ArrayList<String> arrayListImageBitmap) {
        this.arrayListImageBitmap = arrayListImageBitmap;
    }

    public void setSequenceArrayList(ArrayList<String> sequenceArrayList) {
        this.sequenceArrayList = sequenceArrayList;
    }

    public String getDeepLinkType() {
        return deepLinkType;
    }

    public void setDeepLinkType(String deepLinkType) {
        this.deepLinkType = deepLinkType;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    public void setDeepLinkValue(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }

    /**
     * Null unless it was set or loaded from JSON with an actions key; an empty list stays an empty
     * list through Gson.
     */
    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    public ArrayList<NotificationImageGroup> getImages() {
        return images;
    }

    /**
     * Stores the caller's list itself, so later additions to it appear in this payload and in the
     * next JSON written from it.
     */
    public void setImages(ArrayList<NotificationImageGroup> images) {
        this.images = images;
    }
}
