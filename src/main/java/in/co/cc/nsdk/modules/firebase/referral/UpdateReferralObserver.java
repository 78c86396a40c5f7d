package in.co.cc.nsdk.modules.firebase.referral;

/**
 * "Success" when the server marked the referral as credited, else "Failure".
 */
public interface UpdateReferralObserver {
    void onUpdateReferralResponse(String response);
}
