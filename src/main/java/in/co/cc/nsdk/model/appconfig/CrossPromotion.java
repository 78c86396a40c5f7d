package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "crosspromotions" in the app config.
 */
public class CrossPromotion {
    public boolean enable;
    public String game_id;
    public String ad_spot_id;
    public String ad_type;
    public boolean test_ads;
    public boolean sdk_debug;
    public boolean auto_scroll;
    public int auto_scroll_delay;
    public int auto_scroll_period;
}
