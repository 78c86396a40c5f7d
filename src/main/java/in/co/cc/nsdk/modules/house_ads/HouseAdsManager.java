package in.co.cc.nsdk.modules.house_ads;

/**
 * The app config's remote switch for house ads. House ads stay off until the config turns them
 * on; the images and packages themselves come from the game's string resources.
 */
public class HouseAdsManager {

    private static HouseAdsManager sInstance;
    private boolean enable = false;

    public static HouseAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new HouseAdsManager();
        }
        return sInstance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getEnable() {
        return enable;
    }
}
