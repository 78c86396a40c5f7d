package in.co.cc.nsdk.modules.house_ads;

/**
 * The app config's house_ads section (Gson model).
 */
public class HouseAdsData {
    public boolean enable;
}
