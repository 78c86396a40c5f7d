package in.co.cc.nsdk.subscription;

/**
 * The subscription section of the app config (Gson model), handed to CheckUserSubscription.enable.
 */
public class Subscription {
    public boolean enable_new;
    public String enable_version;
    public String enable_device_id;
    public boolean test_enable;
    public String subscriptionID;
    public String subscriptionURL;
    public String redir_app_package;
    public boolean debug;
    public String app_secret;
    public String license_key;
    public boolean is_subscription;
    public String gratify_value;
}
