/*
 * Loads one native custom-template ad through an AdLoader and shows it as a full-screen dialog,
 * reporting each stage to the ads funnel. A single shared instance holds the settings given by
 * enable(), setPackages() and setPriorities(). init() then builds the loader and starts the first
 * request, and isExitAdReady() and showAds() use the result. Requests target only the listed game
 * packages that are not installed, and no request is sent when all of them are installed. After a
 * failure, delayed retries can run up to a counter that is restored from the setPackages() value.
 * The flags isLoaded, isClicked and isFailedToLoad are shared by the listener callbacks, the
 * UI-thread runnables and the public calls.
 */
package in.co.cc.nsdk.exitads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExitAdsDFPManager {

    /**
     * Activity set by init(). isAdReady() and showAds() return false while it is null, and package
     * lookups and store intents go through it.
     */
    private Activity mContext;

    /**
     * Created lazily by getInstance(). Most methods read and write state through sInstance rather
     * than this, so they act on the instance getInstance() returns.
     */
    private static ExitAdsDFPManager sInstance;

    private Dialog MyDialog;

    private String TAG = "EXIT_DFP";
    /**
     * Last load error code as text. It is set only when a failure arrives with retry at 0, and is
     * attached to the "Fail To Load" event.
     */
    private String ERROR_STR = null;
    /**
     * Set by setPriorities() and returned by getAdsPriority(). It stays -1 until then, and is
     * reported as text when a dialog is shown.
     */
    private int ads_priority = -1;
    private boolean ads_enable = false;

    /**
     * Decremented by one on each successful load and never reset in this class. Starting from 1,
     * it reads 0 after the first load and -1 after the second.
     */
    public int ads_weightage_counter = 1;
    private AdLoader adLoader = null;
    /**
     * Last ad delivered to the template listener. isAdReady() needs it non-null as well as
     * isLoaded, and showAds() reads its assets.
     */
    private NativeCustomTemplateAd loaded_ad = null;
    private AdListener adListener;

    private boolean isLoaded = false;
    private boolean isClicked = false;
    /**
     * While true, a delayed retry is already scheduled, so further failures do not schedule
     * another.
     */
    private boolean isFailedToLoad = false;
    /**
     * Counts failures seen while online since the last load, show, click or dismiss. It is sent as
     * request_index with Requested and Fail To Load events.
     */
    private int fail_request_index = 0;
    private String adUnitId = null;
    private String templateId = null;
    private boolean exit_enable = true;
    private boolean debug = false;
    private boolean sdk_debug = false;
    /**
     * Retry delay in seconds. It is multiplied by 1000 for postDelayed, so the default of 10 waits
     * 10000 ms.
     */
    private int delay_time = 10;
    /**
     * When true, each isExitAdReady() call logs an "opportunitycheck" event.
     */
    private boolean spot_count_flag = false;
    /**
     * When true, a failed load schedules a delayed retry instead of requesting again at once.
     */
    private boolean cache_onfail = false;
    /**
     * Semicolon-separated package names, parsed by getAdTagToShow() on every request.
     */
    private String gamePackages = null;
    /**
     * Remaining delayed retries, counted down by the retry runnable. globalRetry keeps the value
     * from setPackages(), and reInitRetry() copies it back.
     */
    public int retry = 1;
    private int globalRetry = 1;

    /**
     * Last status recorded by sendCallBack (Requested, Loaded, Closed or Error codes), or
     * ACTION_LOADED when cacheAds() finds an ad ready. It is -1 before any of these.
     */
    public int STATUS_INTERSTITIAL = -1;

    //ACTIONS
    private final int TYPE_INTERSTITIAL = 0;
    private final int TYPE_VIDEO = 1;

    /**
     * Action codes passed to sendCallBack. Only some of them map to named events, and any other
     * code sends just the network and type.
     */
    private final int ACTION_REQUESTED = 0;
    private final int ACTION_LOADED = 1;
    private final int ACTION_STARTED = 2;
    private final int ACTION_CLICKED = 3;
    private final int ACTION_CLOSED = 4;
    private final int ACTION_ERROR = 5;
    private final int ACTION_GRATIFY = 6;
    private final int ACTION_SHOW_VIDEO = 7;
    private final int ACTION_SHOW_INTERSTITIAL = 8;
    private final int ACTION_REQUEST_TIME_OUT = 9;

    private int AD_TYPE = TYPE_VIDEO;

    /**
     * Replaced with a new map on every sendCallBack call.
     */
    HashMap<String, String> param = null;

    //To avoid creating a new object again and again
    //return reference to the same object
    public static ExitAdsDFPManager getInstance() {
        if (null == sInstance) {
            sInstance = new ExitAdsDFPManager();
        }
        return sInstance;
    }

    /**
     * Binds the activity, registers listeners, builds the loader and starts the first request. It
     * returns true once the loader is built, even if no request is sent because every listed
     * package is installed.
     */
    public boolean init(Activity activity) {

        // enable() must have set a non-null ad unit id first, or nothing is built and false is returned.
        if (activity == null || !isEnabled()) {
            MyLog("ExitAdsDFPManager Init failed");
            return false;
        }
        mContext = activity;
        // Cleared before the new loader exists, so isAdReady() stays false until this loader
        // reports a load.
        sInstance.isLoaded = false;
        // Must run before the builder, because withAdListener takes sInstance.adListener, which
        // setAdsCallback() assigns.
        setAdsCallback();
        sInstance.adLoader = new AdLoader.Builder(mContext, sInstance.adUnitId)
                .withAdListener(sInstance.adListener)
                .forCustomTemplateAd(sInstance.templateId,
                        new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(
                                    NativeCustomTemplateAd ad) {
                                // Only stores the ad. isLoaded is set separately when the
                                // AdListener's onAdLoaded fires. The getText call that follows
                                // discards its result.
                                sInstance.loaded_ad = ad;
                                sInstance.loaded_ad
                                        .getText("Caption").toString();
                            }
                        },
                        new NativeCustomTemplateAd.OnCustomClickListener() {
                            @Override
                            public void onCustomClick(NativeCustomTemplateAd ad,
                                                      String assetName) {
                                // Runs when the ad reports a click, such as through performClick
                                // from the dialog's main image.
                                if (ad != null) {
                                    String clicklink = ad.getText("clicklink")
                                            .toString();
                                    // The "Caption" asset is taken as the package id of the
                                    // advertised app. Both branches open that app's page in the
                                    // store app, and the fallback opens its web page.
                                    String appPackageName = ad.getText("Caption")
                                            .toString();

                                    MyLog("onCustomClick:clicklink="
                                            + clicklink);
                                    MyLog("onCustomClick:appPackageName="
                                            + appPackageName);
                                    try {
                                        if (clicklink != null && clicklink.length() > 0) {
                                            sInstance
                                                    .mContext
                                                    .startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id="
                                                                    + appPackageName)));
                                        } else {
                                            sInstance
                                                    .mContext
                                                    .startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id="
                                                                    + appPackageName)));
                                        }

                                    } catch (ActivityNotFoundException anfe) {
                                        // With no store app, the web details page is opened
                                        // instead, but only for a non-empty package id.
                                        if (appPackageName != null
                                                && appPackageName.length() > 0) {
                                            sInstance
                                                    .mContext
                                                    .startActivity(new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("https://play.google.com/store/apps/details?id="
                                                                    + appPackageName)));
                                        }
                                    }
                                }
                            }
                        }).build();
        // Click and failure state start fresh before cacheAds() sends the first request.
        sInstance.isClicked = false;
        sInstance.fail_request_index = 0;
        sInstance.cacheAds();
        return true;
    }

    //cache Ad
    public void cacheAds() {
        if (!isEnabled()) {
            NLog.e("ExitAdsDFPManager not initialised");
            return;
        }
        if (null != sInstance.adLoader) {
            // A ready ad only marks the status Loaded, and no new request is sent.
            if (sInstance.isAdReady()) {
                sInstance.STATUS_INTERSTITIAL = sInstance.ACTION_LOADED;
                return;
            } else {

                sInstance.loadDFP();

                // The Requested event is sent only while retry equals 4. For example, after
                // setPackages(list, 4) it is sent on each call until the first delayed retry
                // lowers retry to 3.
                if (retry == 4) {
                    sendCallBack(TYPE_INTERSTITIAL,
                            ACTION_REQUESTED);
                }

            }
        }
    }

    //Load Ad
    private void loadDFP() {

        // With an empty list no request is made and no listener callback follows, so every flag
        // keeps its previous value.
        List<String> appPackages = getAdTagToShow();// empty when nothing to show (all installed)

        if (appPackages.size() > 0) {
            MyLog("Requesting... " + appPackages);
            sInstance.isLoaded = false;
            sInstance.isClicked = false;
            sInstance.isFailedToLoad = false;
            // The uninstalled packages go out as values of the custom targeting key
            // app_android_package.
            sInstance.adLoader.loadAd(
                    new PublisherAdRequest.Builder().addCustomTargeting("app_android_package", appPackages)
                            .build());
        }
    }

    // Collects the ';'-separated game packages that are not installed, each cut to 40 characters
    private List<String> getAdTagToShow() {

        List<String> appPackages = new ArrayList<String>();
        int index=0;
        String games = sInstance.gamePackages;
        String gamePackage;

        while(games != null && !games.isEmpty()){
            if(games.indexOf(';')!=-1){
                gamePackage = games.substring(0,games.indexOf(';'));
                if(!sInstance.appInstalledOrNot(gamePackage)){
                    gamePackage = games.substring(0, games.indexOf(';'));
                    if(gamePackage.length()> 40)
                        appPackages.add(gamePackage.substring(0, 40));
                    else
                        appPackages.add(gamePackage);
                    // index counts only the entries added in this branch, so get(index) logs the
                    // one just added.
                    MyLog("appPackages == " + appPackages.get(index) );
                    index++;
                }
                games = games.substring(games.indexOf(';')+1);
            }else{
                // An installed last segment ends the loop through null. An uninstalled one is
                // added and the loop breaks.
                if(sInstance.appInstalledOrNot(games))
                    games = null;
                else{
                    if(games.length()>40){
                        MyLog("appPackages = " + games.substring(0,40));
                        appPackages.add(games.substring(0, 40));}
                    else {
                        MyLog("appPackages = " + games);
                        appPackages.add(games);}
                    break;
                }
            }
        }


        return appPackages;
    }

    /**
     * Uses mContext, so init() must have set it. getPackageInfo throwing NameNotFoundException is
     * taken to mean the package is not installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = sInstance.mContext.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    public void DFPLogEvent(String action, String msg, String request_index) {

    }

    //Register listeners
    private void setAdsCallback() {
        sInstance.adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                sInstance.isLoaded = false;
                sInstance.isClicked = false;
                // Retries are restored and a new request is started, so closing an ad leads
                // straight to the next load.
                sInstance.reInitRetry();
                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                sInstance.cacheAds();
                // load another AD
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sInstance.isLoaded = false;
                sInstance.isClicked = false;
                super.onAdFailedToLoad(errorCode);
                // The error event is sent only after the retries are used up. With
                // setPackages(list, 2), the first two failures each schedule a retry that lowers
                // retry to 1 and then 0. The third failure sends Fail To Load, requests again at
                // once and restores retry to 2.
                if (retry == 0) {
                    ERROR_STR = "" + errorCode;
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_ERROR);
                }
                MyLog("Error Str " + errorCode);
                // When offline, nothing is scheduled and fail_request_index does not grow, so no
                // request follows until something else calls cacheAds().
                if (null != NAZARASDK.mActivity && !NetworkUtil.isConnected(NAZARASDK.mActivity)) {
                    MyLog("onAdFailedToLoad Offline");
                } else {
                    MyLog("onAdFailedToLoad onLine " + sInstance.cache_onfail
                            + " failtoload " + sInstance.isFailedToLoad
                            + " delaytime " + sInstance.delay_time + " retry " + sInstance.retry);
                    sInstance.fail_request_index++;
                    if (sInstance.cache_onfail && !sInstance.isFailedToLoad
                            && retry > 0) {
                        sInstance.isFailedToLoad = true;
                        // Posted on the main looper, so loadDFP() runs on the main thread after
                        // delay_time seconds. retry is lowered only after the request has been
                        // sent.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        MyLog("IS HERE to Cache Ad");
                                        sInstance.isFailedToLoad = false;
                                        sInstance.loadDFP();
                                        sInstance.retry--;
                                    }
                                }, sInstance.delay_time * 1000);
                    } else {
                        // Used when delayed retry is off, one is already pending, or retry is 0.
                        // It requests again at once and restores the retry count.
                        sInstance.cacheAds();
                        sInstance.reInitRetry();
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                MyLog("onAdLeftApplication");
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening reports Started without changing the loaded state.
                sInstance.isClicked = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_STARTED);

            }

            @Override
            public void onAdLoaded() {
                // A successful load resets the failure count and restores retries. reInitRetry()
                // runs here and again inside sendCallBack for ACTION_LOADED.
                sInstance.ads_weightage_counter--;
                sInstance.isLoaded = true;
                sInstance.fail_request_index = 0;
                sInstance.isClicked = false;
                sendCallBack(TYPE_INTERSTITIAL, ACTION_LOADED);
                sInstance.reInitRetry();
                super.onAdLoaded();

            }

        };
    }

    //enabling Ad network
    public void enable(String adUnitId, String templateId, boolean isdebug,
                       boolean isdebug_sdk, boolean cacheonfail, int delaytime,
                       boolean spot_count_status) {
        this.sdk_debug = isdebug_sdk;
        this.adUnitId = adUnitId;
        this.templateId = templateId;
        this.debug = isdebug;
        this.cache_onfail = cacheonfail;
        // delaytime is in seconds, because the retry scheduling multiplies it by 1000.
        this.delay_time = delaytime;
        this.spot_count_flag = spot_count_status;
        MyLog("key " + this.adUnitId + " key2 " + this.templateId);
    }

    //Resetting the key values
    public void disable() {
        // Only the ad unit id is cleared. isEnabled then returns false and every public entry point
        // returns early, while the other settings stay for a later enable().
        this.adUnitId = null;
    }

    //Check whether the Ad network is enabled or not
    public boolean isEnabled() {
        return (this.adUnitId != null);
    }

    /**
     * Sets both the current retry count and the value that reInitRetry() restores.
     */
    public void setPackages(String gamePackages, int retry) {
        this.gamePackages = gamePackages;
        this.retry = retry;
        this.globalRetry = retry;
    }

    /**
     * Called after loads, closes, dismisses and exhausted retries, so each new cycle gets the full
     * retry budget.
     */
    private void reInitRetry() {
        this.retry = this.globalRetry;
    }


    //setting priorities for the Ad networks
    public void setPriorities(int exit, boolean adsflag) {
        this.ads_priority = exit;
        this.ads_enable = adsflag;

    }

    //Getting the Ad priorities for a particular ad network
    public int getAdsPriority() {
        return this.ads_priority;
    }

    /**
     * Optionally logs an opportunity event, then defers to isAdReady(). It returns false without
     * logging when disabled.
     */
    public boolean isExitAdReady() {

        if (!isEnabled()) {
            return false;
        }
        if (sInstance.spot_count_flag) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("Ad Network", TAG);
            param.put("Action", "opportunitycheck");
            param.put("Ad type", "Interstitial");
            AdsFunnel.getInstance().exitAdsLogEvent(param);
        }

        return getInstance().isAdReady();
    }

    // Returns whether an ad is loaded and ready to show
    public boolean isAdReady() {
        if (!isEnabled()) {
            MyLog("EXIT_DFP not initialised");
            return false;
        }

        if (null == mContext) {
            MyLog("EXIT_DFP isAdReadyToShow failed");
            return false;
        }
        return (sInstance.isLoaded && sInstance.loaded_ad != null);
    }

    //Show Ad
    public boolean showAds() {
        if (!isEnabled()) {
            MyLog("EXIT_DFP not initialised");
            return false;
        }

        if (null == mContext) {
            return false;
        }

        sInstance.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("EXIT_DFP Rendering");
                sInstance.MyDialog = new Dialog(sInstance.mContext);
                sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sInstance.MyDialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The layout is found by name through ViewUtil and must contain views with ids
                // mainImage and button_close.
                sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mContext, "dfp_custom_template_ad", "layout"));
                sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                // This call comes last, so the dialog window's final background is transparent.
                sInstance.MyDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                // The dialog is sized to the full display in pixels, for example 1080 by 1920.
                int screen_W = sInstance.mContext.getResources().getDisplayMetrics().widthPixels;
                int screen_H = sInstance.mContext.getResources().getDisplayMetrics().heightPixels;
                sInstance.MyDialog.getWindow().setLayout(screen_W, screen_H);

                // Get the locations of the buttons from the XML layout file.
                ImageView main_image = (ImageView) sInstance.MyDialog
                        .findViewById(ViewUtil.getResId(sInstance.mContext, "mainImage", "id"));
                main_image.setImageDrawable(sInstance.loaded_ad.getImage("MainImage")
                        .getDrawable());

                Log.e(getClass().getSimpleName(), sInstance.loaded_ad.getAvailableAssetNames().toString());
                // show Impression
                sInstance.loaded_ad.recordImpression();
                sInstance.isClicked = false;
                main_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the click to the ad, then marks it used. Dismissing the dialog
                        // also runs the dismiss listener below, which requests the next ad and
                        // sends Closed.
                        sInstance.loaded_ad.performClick("MainImage");
                        sInstance.fail_request_index = 0;
                        sInstance.isLoaded = false;
                        sInstance.isClicked = true;
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sendCallBack(TYPE_INTERSTITIAL, ACTION_CLICKED);
                    }
                });

                ImageView button_close = (ImageView) sInstance.MyDialog
                        .findViewById(ViewUtil.getResId(sInstance.mContext, "button_close", "id"));
                button_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLog("Closed Button");
                        // The close button only dismisses the dialog. Reloading, retry reset and
                        // the Closed event come from the dismiss listener.
                        sInstance.fail_request_index = 0;
                        sInstance.MyDialog.cancel();
                        sInstance.MyDialog.dismiss();
                        sInstance.isClicked = false;
                    }
                });

                // Outside touches do not close it, but cancelling, such as with the back key,
                // still ends in onDismiss.
                sInstance.MyDialog.setCanceledOnTouchOutside(false);
                sInstance.MyDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Every way the dialog closes arrives here. It clears the loaded
                                // flag, requests the next ad, restores retries and reports Closed.
                                sInstance.fail_request_index = 0;
                                MyLog("onDismiss CanceledOnTouchOutside");
                                sInstance.isLoaded = false;
                                sInstance.isClicked = false;
                                sInstance.cacheAds();
                                sInstance.MyDialog.cancel();
                                sInstance.MyDialog.dismiss();
                                sInstance.reInitRetry();
                                sendCallBack(TYPE_INTERSTITIAL, ACTION_CLOSED);
                            }
                        });
                // If the activity is finishing, the dialog is built but not shown, and no ShowAd
                // event or priority report is sent.
                if (!sInstance.mContext.isFinishing()) {
                    sInstance.MyDialog.show();
                    AdsFunnel.getInstance().adShownOnPriority("dfp_cp", sInstance.getAdsPriority() + "", 0);//exit
                    sendCallBack(TYPE_INTERSTITIAL, ACTION_SHOW_INTERSTITIAL);
                }
            }
        });

        return true;
    }

    //For debuging purpose
    private void MyLog(String Message) {
        // Logs only when enable() was given isdebug_sdk true.
        if (sdk_debug) {
            Log.e(TAG, Message);
        }
    }

    //For Resume purpose
    public void onResume() {
        // Only logs when disabled. Otherwise it has no effect on loading or showing.
        if (!isEnabled()) {
            MyLog("ExitAdsDFPManager not initialised");
        }
    }

    //For Pause purpose
    public void onPause() {
        // Only logs when disabled, like onResume().
        if (!isEnabled()) {
            MyLog("ExitAdsDFPManager not initialised");
        }
    }

    //Callback functions calls this method to send the analytics data
    private void sendCallBack(int Type, int Action) {
        param = new HashMap<String, String>();
        param.clear();
        param.put("Ad Network", TAG);
        if (Type == TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
            switch (Action) {
                case ACTION_REQUESTED:
                    sInstance.STATUS_INTERSTITIAL = Action;
                    param.put("Action", "Requested");
                    param.put("request_index",
                            "" + sInstance.fail_request_index);
                    MyLog(TAG + " Interstitial ACTION_REQUESTED");
                    break;
                case ACTION_LOADED:
                    sInstance.STATUS_INTERSTITIAL = Action;
                    param.put("Action", "Loaded");
                    // Restoring retries here means any Loaded event resets the retry budget as
                    // well.
                    sInstance.reInitRetry();
                    MyLog(TAG + " Interstitial ACTION_LOADED");
                    break;
                case ACTION_STARTED:
                    param.put("Action", "Opened");
                    MyLog(TAG + " Interstitial ACTION_STARTED");
                    break;
                case ACTION_CLICKED:
                    param.put("Action", "Clicked");
                    MyLog(TAG + " Interstitial ACTION_CLICKED");
                    break;
                case ACTION_CLOSED:
                    sInstance.STATUS_INTERSTITIAL = Action;
                    param.put("Action", "Closed");
                    MyLog(TAG + " Interstitial ACTION_CLOSED");
                    break;
                case ACTION_ERROR:
                    sInstance.STATUS_INTERSTITIAL = Action;
                    param.put("Action", "Fail To Load");
                    // ERROR_STR keeps the code from the last exhausted failure and is added only
                    // once it has been set.
                    if (ERROR_STR != null)
                        param.put("Error_Msg", ERROR_STR);
                    param.put("request_index",
                            "" + sInstance.fail_request_index);
                    MyLog(TAG + " Interstitial ACTION_ERROR " + ERROR_STR);
                    break;
                case ACTION_SHOW_INTERSTITIAL:
                    param.put("Action", "ShowAd");
                    MyLog(TAG + " Interstitial ACTION_SHOW_INTERSTITIAL");
                    break;
                default:
                    break;
            }
        }

        AdsFunnel.getInstance().exitAdsLogEvent(param);
    }
}
