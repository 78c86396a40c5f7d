/*
 * Stores app-configuration JSON through SPManager and applies the parsed configuration to the
 * SDK's feature managers. reflectFromAppConfig reads the stored SDKAppConfig and passes each
 * section to a process method. That method logs when its section is missing; otherwise it hands
 * the section's fields to the matching manager singleton. Some sections also fill the public
 * static lists declared here.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.exitads.ExitAdType;
import in.co.cc.nsdk.exitads.ExitAdsDFPManager;
import in.co.cc.nsdk.fyber.OfferwallType;
import in.co.cc.nsdk.leaderboard.LeaderboardType;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.model.appconfig.Ad;
import in.co.cc.nsdk.model.appconfig.Analytic;
import in.co.cc.nsdk.model.appconfig.CrossPromotion;
import in.co.cc.nsdk.model.appconfig.ExitAds;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.model.appconfig.Leaderboard;
import in.co.cc.nsdk.model.appconfig.Offerwall;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromotionType;
import in.co.cc.nsdk.modules.firebase.fpm.FPMManager;
import in.co.cc.nsdk.modules.firebase.fpm.FPMModel;
import in.co.cc.nsdk.modules.firebase.referral.ReferralManager;
import in.co.cc.nsdk.modules.firebase.referral.ReferralModel;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateData;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.house_ads.HouseAdsData;
import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;
import in.co.cc.nsdk.modules.rateus.RateUsData;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.modules.spot_check.SpotCheckData;
import in.co.cc.nsdk.modules.spot_check.SpotCheckManager;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AppConfigUtil {
    public static ArrayList<OfferwallType> offerwallType;
    /**
     * Replaced with a new list each time processLeaderboard gets at least one leaderboard. A null
     * or empty section leaves the previous list in place.
     */
    public static ArrayList<LeaderboardType> lTypes;
    public static ArrayList<ExitAdType> exitAdType;
    public static ArrayList<CrossPromotionType> crossPromotionTypes;

    /**
     * Null context or empty text saves nothing, so any previously stored configuration stays in
     * place.
     */
    public static void saveAppConfig(Context context, String appConfig) {
        if (context != null && !TextUtils.isEmpty(appConfig)) {
            SPManager.getInstance(context).saveAppConfig(appConfig);
        } else {
            NLog.e("saveAppConfig(), Context or response null");
        }
    }

    /**
     * Same guard as saveAppConfig. How the new text combines with the stored one is up to
     * SPManager.
     */
    public static void updateAppConfig(Context context, String appConfig) {
        if (context != null && !TextUtils.isEmpty(appConfig)) {
            SPManager.getInstance(context).updateAppConfig(appConfig);
        } else {
            NLog.e("updateAppConfig(), Context or response null");
        }
    }

    /**
     * Nothing is applied when SPManager returns no configuration. Sections are applied in this
     * fixed order and independently, so a missing section only logs and does not stop the ones
     * after it.
     */
    public static void reflectFromAppConfig(Context context, int value) {
        SDKAppConfig appConfig = SPManager.getInstance(context).getAppConfig();
        if (null != appConfig) {
            // Each call gets the raw section from the parsed config; null checks happen inside the
            // process methods, not here.
            processSpotCheck(appConfig.spot_check);
            processHouseAds(appConfig.house_ads);
            processForceUpdate(appConfig.force_update);
            processRateUs(appConfig.rate_us);
            processAd(context, appConfig.ad);
            processAnalytics(appConfig.analytics);
            processLeaderboard(appConfig.leaderboard);
            processOfferWall(appConfig.offerwalls);
            processSubscription(appConfig.subscription);
            processExitAds(appConfig.exit_ads);
            processCrossPromotion(appConfig.crosspromotions);
            processFPM(appConfig.fpm_model);
            processReferral(appConfig.referral);
        }
    }

    public static void processLeaderboard(List<Leaderboard> leaderboard) {
        if (leaderboard == null) {
            NLog.e("No leaderboard found");
        } else if (leaderboard.size() < 1) {
            NLog.e("No leaderboard found");
        } else {
            // A new list is built from the non-null entries. For example, entries [A, null, B]
            // yield two leaderboard types, A then B.
            lTypes = new ArrayList<>();
            for (Leaderboard item : leaderboard) {
                if (item == null)
                    continue;
                LeaderboardType aType = new LeaderboardType();
                aType.name = item.name;
                aType.id = item.id;
                aType.title = item.title;
                lTypes.add(aType);
            }
        }
    }

    public static void processExitAds(List<ExitAds> exitAds) {
        if (exitAds == null) {
            NLog.e("No Exit Ads Found");
        } else if (exitAds.size() < 1) {
            NLog.e("No Exit Ads Found");
        } else {
            exitAdType = new ArrayList<>();
            for (ExitAds exit : exitAds) {
                if (exit == null)
                    continue;
                // Only enabled entries reach ExitAdsDFPManager. Each one calls enable and then
                // setPackages, in list order.
                if (exit.enable) {
                    ExitAdsDFPManager.getInstance().enable(exit.key, exit.key2, exit.test_ads, exit.sdk_debug,
                            exit.cache_onfail, exit.delay_time, exit.spot_count);
                    ExitAdsDFPManager.getInstance().setPackages(exit.packages, exit.retry);
                }
            }
        }
    }

    public static void processCrossPromotion(List<CrossPromotion> crossPromotions) {
        if (crossPromotions == null || crossPromotions.size() < 1) {
            NLog.e("No CrossPromotion Found");
        } else {
            crossPromotionTypes = new ArrayList<>();
            for (CrossPromotion crossPromotion : crossPromotions) {
                if (crossPromotion == null)
                    continue;
                // Disabled entries are skipped. Enabled ones are passed to CrossPromoManager in
                // list order, with their auto-scroll delay and period values.
                if (crossPromotion.enable) {
                    CrossPromoManager.getInstance().enable(crossPromotion.game_id, crossPromotion.ad_spot_id,
                            crossPromotion.ad_type, crossPromotion.test_ads, crossPromotion.sdk_debug,
                            crossPromotion.auto_scroll, crossPromotion.auto_scroll_delay,
                            crossPromotion.auto_scroll_period);
                }
            }
        }
    }

    /**
     * Only logs for a null or empty list; no offerwall settings are applied here.
     */
    public static void processOfferWall(List<Offerwall> offerwalls) {
        if (offerwalls == null) {
            NLog.e("No Offerwall found");
        } else if (offerwalls.size() < 1) {
            NLog.e("No Offerwall found");
        }
    }

    public static void processSpotCheck(SpotCheckData spotCheckData) {
        if (spotCheckData == null) {
            NLog.e("No Spot Check Found");
        } else {
            // The enable flag is set, then every parameter, then init. init runs even when enable
            // is false.
            SpotCheckManager.getInstance().setEnable(spotCheckData.enable);
            SpotCheckManager.getInstance().setParam(spotCheckData.enable, spotCheckData.disable_spot_version,
                    spotCheckData.device_ids, spotCheckData.pos_x, spotCheckData.pos_y, spotCheckData.width,
                    spotCheckData.height, spotCheckData.bg_color, spotCheckData.text_color,
                    spotCheckData.text_size, spotCheckData.lines);
            SpotCheckManager.getInstance().init();
        }
    }

    public static void processHouseAds(HouseAdsData houseAdsData) {
        if (houseAdsData == null) {
            NLog.e("No House Ads Found");
        } else {
            // Only the enable flag of the house-ads section is passed on.
            HouseAdsManager.getInstance().setEnable(houseAdsData.enable);
        }
    }

    public static void processForceUpdate(ForceUpdateData forceUpdateData) {
        if (forceUpdateData == null) {
            NLog.e("No Force Update found");
        } else {
            // All force-update values go to ForceUpdateManager in one call, including when enable
            // is false, so the manager decides what a disabled section means.
            ForceUpdateManager.getInstance().enable(forceUpdateData.enable, forceUpdateData.debug,
                    forceUpdateData.play_store_version, forceUpdateData.excluded_versions,
                    forceUpdateData.skip_excluded_versions, forceUpdateData.device_ids, forceUpdateData.title,
                    forceUpdateData.message);
        }
    }

    private static void processRateUs(RateUsData rateUsData) {
        if (rateUsData == null) {
            NLog.e("No Rate Us Found");
        } else {
            // All rate-us values, including the session counts, go to RateUsManager in one call,
            // whatever the enable flag.
            RateUsManager.getInstance().enable(rateUsData.enable, rateUsData.debug, rateUsData.excluded_versions,
                    rateUsData.device_ids, rateUsData.title, rateUsData.message, rateUsData.icon_name,
                    rateUsData.bg_img, rateUsData.first_launch_session, rateUsData.later_session,
                    rateUsData.no_thanks_session);
        }
    }

    private static void processSubscription(Subscription subscription) {
        if (subscription == null) {
            NLog.e("No subscription found");
        } else {
            // The whole subscription section is handed to CheckUserSubscription in one call; no
            // field is checked here.
            CheckUserSubscription.getInstance().enable(subscription.enable_new, subscription.enable_version,
                    subscription.enable_device_id, subscription.test_enable, subscription.subscriptionID,
                    subscription.subscriptionURL, subscription.redir_app_package,
                    subscription.debug, subscription.app_secret, subscription.license_key,
                    subscription.is_subscription, subscription.gratify_value);
        }
    }

    private static void processAnalytics(List<Analytic> analytics) {
        // Analytics are always disabled first. A null or empty section therefore leaves every
        // analytics type off, and a present section turns on only its enabled entries.
        NAZARASDK.Analytics.disableAllAnalytics();

        if (analytics == null) {
            NLog.e("No Analytics found");
        } else if (analytics.size() < 1) {
            NLog.e("No Analytics found");
        } else {
            ArrayList<AnalyticsType> aTypes = new ArrayList<>();

            for (Analytic analytic : analytics) {
                if (analytic == null)
                    continue;
                // Entries with enable false are dropped. The entry's key becomes the type's id,
                // and the database and table names are copied across.
                if (analytic.enable) {
                    AnalyticsType aType = new AnalyticsType();
                    aType.name = analytic.name;
                    aType.enable = analytic.enable;
                    aType.id = analytic.key;
                    aType.TDdbName = analytic.databaseName;
                    aType.TDtableName = analytic.tableName;
                    aType.nsdk_events = analytic.nsdk_events;
                    aType.game_events = analytic.game_events;
                    aTypes.add(aType);
                }
            }
            // enable is called only when at least one entry survived. A list made only of disabled
            // entries keeps analytics switched off.
            if (aTypes != null && aTypes.size() > 0)
                NAZARASDK.Analytics.enable(aTypes);
        }
    }

    private static void processAd(Context context, Ad ad) {
        // Only the incentive list of the ad section is examined.
        if (ad != null) {
            processIndividual(ad.incentive);
        } else {
            NLog.e("No TopLevel adconfig found");
        }
    }

    /**
     * Logs for a null or empty list and otherwise does nothing.
     */
    private static void processIndividual(List<Incentive> incentive) {
        if (incentive == null) {
            NLog.e("No incentive found");
        } else if (incentive.size() < 1) {
            NLog.e("No incentive found");
        }
    }

    private static void processReferral(ReferralModel mReferral) {
        NLog.e("*************** Entering processReferral **************");
        if (mReferral == null) {
            NLog.e("No Referral found");
        } else {
            // The referral section goes to ReferralManager in one call, whatever its enable_new
            // flag.
            ReferralManager.getInstance().enable(mReferral.enable_new, mReferral.excluded_versions,
                    mReferral.link_domain, mReferral.package_name, mReferral.title, mReferral.message,
                    mReferral.play_store_url, mReferral.utm_source, mReferral.referral_points,
                    mReferral.show_log, mReferral.share_via, mReferral.referral_base_url);
        }
    }

    private static void processFPM(FPMModel fpmModel) {
        if (fpmModel == null) {
            NLog.e("No Firebase Performance Management found");
        } else {
            // Only the enable flag goes to FPMManager.
            FPMManager.getInstance().enable(fpmModel.enable);
        }
    }
}
