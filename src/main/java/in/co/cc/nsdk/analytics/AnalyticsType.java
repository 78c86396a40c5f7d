package in.co.cc.nsdk.analytics;

/**
 * One analytics provider to enable: its name (FLURRY, TREASUREDATA, FIREBASE), key, switches,
 * TreasureData database and table, and the manager that NordedexAnalytics.init attaches.
 */
public class AnalyticsType {
    public String name;
    public String id;
    public boolean enable;
    public boolean nsdk_events = true;
    public boolean game_events = true;
    public String TDdbName;
    public String TDtableName;
    public AnalyticsCommon reference;
}
