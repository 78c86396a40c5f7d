package in.co.cc.nsdk.modules.firebase.referral;

/**
 * "Success" when the server stored the referral, else "Failure".
 */
public interface SaveReferralObserver {
    void onSaveReferralResponse(String response);
}
