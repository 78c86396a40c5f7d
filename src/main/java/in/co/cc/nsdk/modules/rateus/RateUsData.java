package in.co.cc.nsdk.modules.rateus;

/**
 * The app config's rate_us section (Gson model). Lists are ';'-separated; icon_name and bg_img
 * name drawables; the *_session values count lifetime sessions.
 */
public class RateUsData {
    public boolean enable;
    public boolean debug;
    public String excluded_versions;
    public String device_ids;
    public String title;
    public String message;
    public String icon_name;
    public String bg_img;
    public int first_launch_session;
    public int later_session;
    public int no_thanks_session;
}
