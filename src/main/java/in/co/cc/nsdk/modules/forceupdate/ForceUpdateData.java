package in.co.cc.nsdk.modules.forceupdate;

/**
 * The app config's force_update section (Gson model). Version and device lists are
 * ';'-separated.
 */
public class ForceUpdateData {
    public boolean enable;
    public boolean debug;
    public String play_store_version;
    public String excluded_versions;
    public String skip_excluded_versions;
    public String device_ids;
    public String title;
    public String message;
}
