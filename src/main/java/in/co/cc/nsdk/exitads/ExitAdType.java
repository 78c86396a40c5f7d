package in.co.cc.nsdk.exitads;

/**
 * One exit-ad network from the app config.
 */
public class ExitAdType {
    public String name;
}
