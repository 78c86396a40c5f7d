package in.co.cc.nsdk.modules.firebase.referral;

/**
 * Result of the referral check: "Success" with the total points, or "Failure" with null.
 */
public interface CheckReferralObserver {
    void onCheckAPIResponse(String response, String points);
}
