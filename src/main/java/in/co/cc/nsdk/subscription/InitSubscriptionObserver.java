package in.co.cc.nsdk.subscription;

/**
 * onSuccess when the store says the user owns the subscription, onFailure otherwise.
 */
public interface InitSubscriptionObserver {
    void onSuccess();

    void onFailure();
}
