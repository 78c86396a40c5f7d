package in.co.cc.nsdk.ad.nordedex_adfunnel;

import in.co.cc.nsdk.NAZARASDK;

import java.util.HashMap;

/**
 * Sends the SDK's funnel events (exit ads, cross promotion, ad shown on priority, crash report) to
 * analytics, each under its own table, with the current date and time added. A copy of the map is
 * sent, so callers may reuse theirs.
 */
public class AdsFunnel {

    public static final String TABLE_EXIT_ADS = "exit_ads";
    public static final String TABLE_CROSS_PROMO = "nz_crosspromo";
    public static final String TABLE_ADS_FUNNEL = "nordedex_ads_funnel";
    public static final String TABLE_CRASH_REPORT = "crash_report";

    private static AdsFunnel sInstance = null;

    public static AdsFunnel getInstance() {
        if (sInstance == null) {
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

    private AdsFunnel() {
    }

    public void exitAdsLogEvent(HashMap<String, String> params) {
        log(TABLE_EXIT_ADS, params);
    }

    public void crossPromoEvent(HashMap<String, String> params) {
        log(TABLE_CROSS_PROMO, params);
    }

    /**
     * An ad of {@code network} was shown at {@code priority}; {@code adType} 0 is the exit ad.
     */
    public void adShownOnPriority(String network, String priority, int adType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Ad Network", network);
        params.put("Action", "ShownOnPriority");
        params.put("Priority", priority);
        params.put("Ad type", adType == 0 ? "Exit" : String.valueOf(adType));
        log(TABLE_ADS_FUNNEL, params);
    }

    public void crashReport(HashMap<String, String> params) {
        log(TABLE_CRASH_REPORT, params);
    }

    private void log(String table, HashMap<String, String> params) {
        try {
            HashMap<String, String> event = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
            event.put("date", NAZARASDK.Util.getCurrentDate());
            event.put("time", NAZARASDK.Util.getCurrentTime());
            NAZARASDK.Analytics.TDLogEvent(table, event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
