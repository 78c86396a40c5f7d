package in.co.cc.nsdk.fcm.payload;

/**
 * Keys shared by the push code (the bundle a notification's intents carry) and the SDK's version.
 */
public class AppConstants {

    /** Int extra: the id the notification was posted under; its payload is stored under the same id. */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    /** String extra: the deep link a button of the notification opens. */
    public static final String DEEP_LINK = "DEEP_LINK";
    /** Int extra: the carousel image a next/previous button asks for. */
    public static final String INDEX = "INDEX";

    public static class NSDK_FEATURES {
        public static final String NSDK_VERSION = "1.0.0";
        public static final String[] NEW_FEATURES = {"FCM_PUSH", "FIREBASE_AUTH", "FIREBASE_ANALYTICS", "FIREBASE_PERFORMANCE"};
    }
}
