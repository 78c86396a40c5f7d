package in.co.cc.nsdk.modules.firebase.referral;

/**
 * Gets the built short link, or "Error" when building failed.
 */
public interface BuildLinkObserver {
    void onBuildLinkCompletedResponse(String shortUrl);
}
