package in.co.cc.nsdk.fyber;

/**
 * One offerwall from the app config.
 */
public class OfferwallType {
    public String name;
}
