package in.co.cc.nsdk.subscription;

/**
 * Outcome of the subscribe dialog: onSuccess once the store confirms the purchase, onError when
 * the user declines or the purchase does not complete.
 */
public interface SubscriptionDialogListener {
    void onSuccess(String message);

    void onError(String message);
}
