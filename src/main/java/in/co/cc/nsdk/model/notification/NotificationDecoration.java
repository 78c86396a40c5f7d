/*
 * Immutable holder of a title, a text and an int resource value, fixed by the constructor and read
 * through getters.
 */
package in.co.cc.nsdk.model.notification;

/**
 * Title, text and icon used to decorate the SDK's notifications.
 */
public class NotificationDecoration {
    private String title;
    private String text;
    private int iconRes;

    public NotificationDecoration(String title, String text, int iconRes) {
        this.title = title;
        this.text = text;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getIconRes() {
        return iconRes;
    }
}
