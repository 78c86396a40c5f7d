package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "exit_ads" in the app config.
 */
public class ExitAds {
    public boolean enable;
    public String key;
    public String key2;
    public boolean test_ads;
    public boolean sdk_debug;
    public boolean cache_onfail;
    public int delay_time;
    public boolean spot_count;
    public String packages;
    public int retry;
}
