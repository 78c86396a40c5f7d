package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "offerwalls" in the app config.
 */
public class Offerwall {
    public String name;
    public boolean enable;
}
