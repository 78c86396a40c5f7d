package in.co.cc.nsdk.modules.firebase.referral;

/**
 * The referral section of the app config (Gson model), handed to ReferralManager.enable.
 */
public class ReferralModel {
    public boolean enable_new;
    public boolean show_log;
    public String excluded_versions;
    public String link_domain;
    public String package_name;
    public String title;
    public String message;
    public String play_store_url;
    public String utm_source;
    public String referral_points;
    public String share_via;
    public String referral_base_url;
}
