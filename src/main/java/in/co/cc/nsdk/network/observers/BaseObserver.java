package in.co.cc.nsdk.network.observers;

/**
 * Supertype of every observer a request can carry (the internal NetworkObserver and the
 * callbacks the game hands in).
 */
public interface BaseObserver {
}
