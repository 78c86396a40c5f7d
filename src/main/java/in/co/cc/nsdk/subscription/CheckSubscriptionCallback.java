package in.co.cc.nsdk.subscription;

/**
 * Gets whether the user owns the subscription, as the store answered.
 */
public interface CheckSubscriptionCallback {
    void onSubscriptionChecked(boolean isSubscribed);
}
