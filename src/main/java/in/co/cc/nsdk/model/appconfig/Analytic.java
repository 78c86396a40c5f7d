package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "analytics" in the app config. An entry without the nsdk_events/game_events
 * switches gets both kinds of events.
 */
public class Analytic {
    public String name;
    public boolean enable;
    public String key;
    public String databaseName;
    public String tableName;
    public boolean nsdk_events = true;
    public boolean game_events = true;
}
