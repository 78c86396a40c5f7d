package in.co.cc.nsdk.model.appconfig;

import in.co.cc.nsdk.modules.firebase.fpm.FPMModel;
import in.co.cc.nsdk.modules.firebase.referral.ReferralModel;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateData;
import in.co.cc.nsdk.modules.house_ads.HouseAdsData;
import in.co.cc.nsdk.modules.rateus.RateUsData;
import in.co.cc.nsdk.modules.spot_check.SpotCheckData;
import in.co.cc.nsdk.subscription.Subscription;

import java.util.List;

/**
 * The app config JSON (initial config or the server's update) as read by Gson; each field is one
 * top-level section, null when the section is absent.
 */
public class SDKAppConfig {
    public SpotCheckData spot_check;
    public HouseAdsData house_ads;
    public ForceUpdateData force_update;
    public RateUsData rate_us;
    public Ad ad;
    public List<Analytic> analytics;
    public List<Leaderboard> leaderboard;
    public List<Offerwall> offerwalls;
    public Subscription subscription;
    public List<ExitAds> exit_ads;
    public List<CrossPromotion> crosspromotions;
    public FPMModel fpm_model;
    public ReferralModel referral;
    /** The game's own section, handed back to the game as JSON. */
    public Object game;
}
