package in.co.cc.nsdk.fcm;

/** Told the FCM token when one is got or refreshed. */
public interface FCMTokenObserver {
    void onFCMTokenRefreshed(String refreshToken);
}
