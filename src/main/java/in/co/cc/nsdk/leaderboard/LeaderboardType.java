package in.co.cc.nsdk.leaderboard;

/**
 * One leaderboard from the app config: its name, id and title.
 */
public class LeaderboardType {
    public String name;
    public String id;
    public String title;
}
