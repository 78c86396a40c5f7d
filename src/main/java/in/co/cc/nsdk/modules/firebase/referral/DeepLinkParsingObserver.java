package in.co.cc.nsdk.modules.firebase.referral;

/**
 * Called once the launch intent's referral link, if any, has been handled.
 */
public interface DeepLinkParsingObserver {
    void onDeepLinkParsingCompleted();
}
