package in.co.cc.nsdk.model.appconfig;

/**
 * One entry of "leaderboard" in the app config.
 */
public class Leaderboard {
    public String name;
    public String id;
    public String title;
}
