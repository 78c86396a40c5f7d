/*
 * Application class that reads string resources and starts the SDKs the game uses. onCreate turns
 * on Flurry logging, starts AdGyde when its flag is set, and loads analytics settings into fields.
 * It builds an initial JSON config from them, initializes Firebase and then NAZARASDK with the app
 * secret and that config. Afterwards it sets up Facebook, Crashlytics and the first-session
 * permission dialog. Each optional step has its own try block, so a failure skips the rest of that
 * block only. The static fields hold resource values that other classes can read after onCreate.
 */
package in.co.cc.nsdk;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.nordedex.mopub.NSDKApplication;

import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class NordedexUnityApplication extends NSDKApplication {

    /**
     * Application context, set at the start of onCreate; it stays null until then.
     */
    public static Context mContext = null;
    public static String enable_crashlytics = null;
    public static String permission_dialog = null;
    public static String adgyde_enable = null;
    public static String firebase_name = null;
    String flurry_enable = null;
    String flurry_app_key = null;
    String td_enable = null;
    String td_key = null;
    String td_db_name = null;
    String td_table_name = null;
    String nsdk_events = null;
    String game_events = null;

    @Override public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        //Enable flurry logging before init.
        FlurryAnalyticsManager.enableLogBeforeInit(true);

        // All four AdGyde lookups run before the flag check, so a failing key, channel or debug
        // lookup skips AdGyde even when it is enabled. AdGyde starts only when adgyde_enable is
        // exactly "true".
        try {
            adgyde_enable = getResources().getString(ViewUtil.getResId(mContext, "adgyde_enable", "string"));
            String adgyde_appKey = getResources().getString(ViewUtil.getResId(mContext, "adgyde_appKey", "string"));
            String adgyde_channel = getResources().getString(ViewUtil.getResId(mContext, "adgyde_channel", "string"));
            String adgyde_debug = getResources().getString(ViewUtil.getResId(mContext, "adgyde_debug", "string"));

            if(adgyde_enable.equals("true")) {
                AdGydeManager.getInstance().init(this, adgyde_appKey, adgyde_channel, adgyde_debug);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // If a lookup here fails, it and every later field in this block stay null and are written
        // into the JSON as the text null. For example, if flurry_app_key fails, the Flurry entry
        // gets "key":"null" and the TREASUREDATA "enable" becomes null.
        try{
            firebase_name = getResources().getString(ViewUtil.getResId(mContext, "firebase_name", "string"));
            flurry_enable =  getResources().getString(ViewUtil.getResId(mContext, "flurry_enable", "string"));
            flurry_app_key = getResources().getString(ViewUtil.getResId(mContext, "flurry_app_key", "string"));
            td_enable = getResources().getString(ViewUtil.getResId(mContext, "td_enable", "string"));
            td_key = getResources().getString(ViewUtil.getResId(mContext, "td_key", "string"));
            td_db_name = getResources().getString(ViewUtil.getResId(mContext, "td_db_name", "string"));
            td_table_name = getResources().getString(ViewUtil.getResId(mContext, "td_table_name", "string"));
            nsdk_events = getResources().getString(ViewUtil.getResId(mContext, "nsdk_events", "string"));
            game_events = getResources().getString(ViewUtil.getResId(mContext, "game_events", "string"));
        }catch (Exception e){
              e.printStackTrace();
        }

        // Initial configuration of applications as default.

        String Default_Json = "{\"packetzoom\":{\"enable\":false,\"key\":\"xyz\",\"key2\":\"xyza\"},"
                                  + "\"google\":{\"enable\":true,\"client_id\":\"client_id\",\"client_secret\":\"client_secret\",\"redirect_uri\":\"https://developers.google.com\",\"scope\":\"https://www.googleapis.com\"},"
                                  + "\"analytics\":[{\"name\":\"FLURRY\",\"enable\":" + flurry_enable +",\"key\":\"" + flurry_app_key + "\"},"
                                  + "{\"name\":\"TREASUREDATA\",\"enable\":" +  td_enable +",\"databaseName\":\"" + td_db_name + "\",\"tableName\":\"" + td_table_name + "\",\"key\":\"" + td_key + "\",\"nsdk_events\":" + nsdk_events + ",\"game_events\":" + game_events +"}," +
                                               "{\"name\": \"FIREBASE\",\"enable\": true,\"key\": \"" + firebase_name + "\", \"nsdk_events\": true, \"game_events\": true}],"
                                  + "\"ad\":{\"incentive\":[{\"name\":\"sequential\",\"sequential\":true,\"enable\":true,\"cache_top_priority\":true,\"retry_video\":4,\"retry_interstitial\":4}]},"
                                  + "\"push\":[{\"name\":\"gcm\",\"enable\":true,\"sender_id\":\"YOUR_GCM_SENDER_ID\",\"server_key\":\"YOUR_GCM_SERVER_KEY\"}],"
                                  + "\"game\":{},\"leaderboard\":[]}";
        NAZARASDK.Logger.setLogLevel(Log.INFO);
        HashMap<String, String> nsdkParams = new HashMap<>();
        // This lookup sits outside any try block, so an exception here ends onCreate before
        // Firebase, NAZARASDK and the later steps start.
        String app_secret = getResources().getString(ViewUtil.getResId(mContext, "app_secret", "string"));
        Log.e("NSDK", "====== Application NSDK version " + AppConstants.NSDK_FEATURES.NSDK_VERSION);
        nsdkParams.put("x-nordedex-app-secret-key", app_secret);
        // The config is built by concatenation. flurry_enable, td_enable, nsdk_events and
        // game_events are inserted unquoted, so they must already be valid JSON values such as true
        // or false.
        nsdkParams.put("AppConfig_INITIAL_CONFIG", Default_Json);

        try {
            // Firebase is initialized before NAZARASDK.init, whose config lists FIREBASE as
            // enabled.
            FirebaseApp.initializeApp(getApplicationContext());
        } catch(Exception ex){
            ex.printStackTrace();
        }
        
        // Init, version update and base URL change run in this order, after the params map holds
        // both the secret and the config.
        NAZARASDK.init(this, nsdkParams);
        NAZARASDK.App.updateVersion("1.00");
        NAZARASDK.URL.changeBaseURL("https://gateway.example/api/v1");

        try {
            String facebook_app_id = getResources().getString(ViewUtil.getResId(mContext, "facebook_app_id", "string"));
            // Facebook starts only when facebook_app_id is neither the game package name nor a
            // string containing "12345".
            if(!(facebook_app_id.equals(NAZARASDK.Util.getGamePackage()) || (facebook_app_id.contains("12345")))){
                FB_NSDK.init(this, true);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }


        try {
            // Kept in a static field; ExceptionHandler reads the same resource on its own to
            // decide on Crashlytics reporting.
            enable_crashlytics = getResources().getString(ViewUtil.getResId(mContext, "enable_crashlytics", "string"));
            if(enable_crashlytics.equals("true")){
                NAZARASDK.Crashlytics.enable(true);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        try {
            //For Background Permission Dialog
            permission_dialog = getResources().getString(ViewUtil.getResId(mContext, "permission_dialog", "string"));
            int sessionNumber = NAZARASDK.Util.getLifeTimeSessionNumber();
            // The permission dialog flag is set only in lifetime session 0 and only when the
            // resource is exactly "true".
            if(sessionNumber==0 && permission_dialog != null && !permission_dialog.isEmpty() && permission_dialog.equals("true")){
                NAZARASDK.Util.setPermissionDialog(true);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext and before onCreate, so the secondary dex files are
        // loaded before any code in onCreate needs their classes.
        MultiDex.install(this);
    }
}
