package in.co.cc.nsdk.network.observers;

/**
 * Observer for the offerwall; the offerwall is not part of this build, so it is only passed
 * through and never called.
 */
public interface FyberObserver extends BaseObserver {
}
