package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "ad.incentive" in the app config.
 */
public class Incentive {
    public String name;
    public boolean enable;
}
