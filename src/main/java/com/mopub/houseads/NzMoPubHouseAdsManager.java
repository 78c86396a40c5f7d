/*
 * Shows a full-screen house-ad interstitial that promotes games not installed on the device. init
 * reads two ';'-separated string resources, one of image names and one of package names, and
 * builds two parallel lists of the games whose packages are not installed. showInterstitial picks
 * one index at random, builds a dialog on the UI thread and routes clicks to the Play Store. Every
 * stage reports a funnel event through logEvent, which times actions from the last "requested"
 * event and from the last shown ad.
 */
package com.mopub.houseads;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.NSDKMoPub.MoPubMediation;
import com.nordedex.mopub.mediation.InterstitialCallback;
import com.nordedex.mopub.utils.GeneralUtil;
import com.nordedex.mopub.utils.NSDKUtils;

import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class NzMoPubHouseAdsManager {

    /**
     * Created on the first getInstance call; the dialog listeners and helper methods go through it
     * instead of this.
     */
    static NzMoPubHouseAdsManager sInstance = null;
    private Activity mActivity;
    /**
     * Replaced with a new Dialog on each show and read by the listeners to cancel it.
     */
    private Dialog MyDialog;
    private boolean houseAdsEnable = true;
    private boolean showAsVideo = false;
    private InterstitialCallback interstitialCallback;
    private HashMap<String, String> hashParams = new HashMap<String, String>();
    /**
     * Makes sure each shown dialog reports "closed" and onAdDismissed once, whether it is closed
     * by its button or dismissed another way.
     */
    private boolean isHouseAdClosed = false;
    private String house_ads_img_name;
    private String house_ads_package_name;
    /**
     * Static, so they keep the arrays from an earlier init when a later init finds the resource
     * string empty; index i of one must pair with index i of the other.
     */
    static String[] houseads_games;
    static String[] games_packagename;
    /**
     * Parallel lists filled by getUninstallGames: entry i of games_name is the image for the
     * package at entry i of not_install_games.
     */
    ArrayList<String> not_install_games = new ArrayList<String>();
    ArrayList<String> games_name = new ArrayList<String>();

    /**
     * request_time is set by the "requested" event and is the base for the action_time of all
     * later events.
     */
    long state_action_time = 0;
    long request_time = 0;
    private  String action_time = null;
    /**
     * ad_start_time is set on "show_interstitial"; ad_time is the seconds from then to "closed"
     * and is reset after each event.
     */
    long ad_start_time = 0,ad_time = 0;

    HashMap<String, String> eventParams = new HashMap<String, String>();

    public NzMoPubHouseAdsManager() {
    }

    public static NzMoPubHouseAdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new NzMoPubHouseAdsManager();
        }
        return sInstance;
    }

    /**
     * houseAdsEnable starts false and turns true if either resource string is non-empty; a missing
     * resource throws and leaves it false. The scan for uninstalled games runs in a separate try,
     * so an exception there only skips the "requested" event and the success log.
     */
    public void init(final Activity mActivity, final InterstitialCallback interstitialCallback) {
        this.mActivity = mActivity;
        this.interstitialCallback = interstitialCallback;
        isHouseAdClosed = false;
        try
        {
            houseAdsEnable = false;
            house_ads_img_name = mActivity.getResources().getString(GeneralUtil.getResId(this.mActivity, "house_ads_img_name","string"));
            house_ads_package_name = mActivity.getResources().getString(GeneralUtil.getResId(this.mActivity, "house_ads_package_name","string"));

            if(house_ads_img_name!=null && !house_ads_img_name.isEmpty()) {
                houseAdsEnable = true;
                houseads_games = getStringtoArray(house_ads_img_name);
            }

            if(house_ads_package_name!=null && !house_ads_package_name.isEmpty()) {
                houseAdsEnable = true;
                games_packagename = getStringtoArray(house_ads_package_name);
            }

        }catch (Exception e)
        {
            houseAdsEnable = false;
            e.printStackTrace();
        }

        try
        {
            sInstance.getUninstallGames();
            logEvent("requested", null);
            NSDKUtils.log("e","init Successfully");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Splits a ';'-separated list into its entries
    private String[] getStringtoArray(String str) {
        // Example: "a;b;c" adds "a", leaves "b;c", adds "b", leaves "c", which has no ';' and is
        // added before the break, giving [a, b, c]; a trailing ';' as in "a;" empties temp and
        // ends the loop with [a], while "a;;b" keeps an empty middle entry.
        String temp = str;
        List<String> applist = new ArrayList<String>();
        int x = 0;

        while (temp != null && !temp.isEmpty()){
            if (temp.indexOf(';') == -1) {
                NSDKUtils.log("e","DfpCustomInterstitial :: strings = " + temp);
                applist.add(temp);
                break;
            }else {
                applist.add(temp.substring(0, temp.indexOf(';')));
                NSDKUtils.log("e","DfpCustomInterstitial :: appPackages == " + applist.get(x));
            }
            temp = temp.substring(temp.indexOf(';') + 1);
            x++;
        }
        return Arrays.copyOf(applist.toArray(), applist.toArray().length, String[].class);
    }

    public boolean isInterstitialEnable() {
        return houseAdsEnable;
    }

    /**
     * Returns whether the interstitial is currently ready to be shown. {@code true} if the
     * interstitial is ready to be shown; {@code false} otherwise.
     */
    public boolean isInterstitialReady() {
        // Readiness depends on the uninstalled list from the last init, not on a fresh scan.
        return (houseAdsEnable && HouseAdsManager.getInstance().getEnable()
                && sInstance.not_install_games != null && sInstance.not_install_games.size() > 0);
    }

    public void showInterstitial(final String eventMsg)
    {
        isHouseAdClosed = false;
        Random rn = new Random();
        if (sInstance.not_install_games.size() > 0) {
            // nextInt returns a value from 0 to size-1, and the same index is used for both
            // parallel lists so the image matches the package.
            int i = rn.nextInt(sInstance.not_install_games.size());

            final String game_name = sInstance.games_name.get(i);
            final String packagename = sInstance.not_install_games.get(i);

            NSDKUtils.log("e", "show Intestitial");

            // The check runs before posting to the UI thread, so two calls in quick succession can
            // both pass it; the posted code checks again, so only the first shows a dialog.
            if (sInstance.MyDialog == null || !sInstance.MyDialog.isShowing()) {

                sInstance.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sInstance.MyDialog == null || !sInstance.MyDialog.isShowing()) {
                            sInstance.MyDialog = new Dialog(sInstance.mActivity);
                            sInstance.MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // The dialog is sized to the full display in pixels below; the second
                            // background call replaces the black one with a transparent one.
                            sInstance.MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            sInstance.MyDialog.setContentView(ViewUtil.getResId(sInstance.mActivity, "dfp_custom_template_ad", "layout"));
                            sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
                            sInstance.MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            int width = sInstance.mActivity.getResources().getDisplayMetrics().widthPixels;
                            int height = sInstance.mActivity.getResources().getDisplayMetrics().heightPixels;
                            sInstance.MyDialog.getWindow().setLayout(width, height);

                            ImageView mainImage = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "mainImage", "id"));
                            NSDKUtils.log("e", getClass().getSimpleName() + " " + game_name.trim());

                            // The drawable is looked up by the trimmed image name from the
                            // resource list, so each name must match a drawable resource.
                            mainImage.setImageDrawable(sInstance.mActivity.getResources().getDrawable(ViewUtil.getResId(sInstance.mActivity, game_name.trim(), "drawable")));

                            mainImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NSDKUtils.log("e", "Clicked");
                                    sInstance.MyDialog.cancel();
                                    sInstance.MyDialog.dismiss();
                                    String app_name = sInstance.mActivity.getResources().getString(ViewUtil.getResId(sInstance.mActivity, "app_name", "string"));
                                    if (app_name != null) {
                                        // Example: an app name of "My Game" becomes "my_game", and
                                        // the URL gets "&referrer=utm_source%3Dhouse_ads_my_game"
                                        // appended to the package.
                                        app_name = app_name.trim().toLowerCase().replaceAll(" ", "_");
                                        NSDKUtils.log("e", "HouseAds package " + app_name);
                                        openGameInPlayStore(sInstance.mActivity, packagename + "&referrer=utm_source%3Dhouse_ads_" + app_name);
                                    }
                                    // The flag stays false, so the dismiss listener, which runs
                                    // after this, reports "closed" once.
                                    logEvent("clicked",packagename);
                                    if (sInstance.interstitialCallback != null) {
                                        sInstance.interstitialCallback.onAdClicked();
                                    }
                                }
                            });
                            ImageView button_close = (ImageView) sInstance.MyDialog.findViewById(ViewUtil.getResId(sInstance.mActivity, "button_close", "id"));
                            button_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sInstance.MyDialog.cancel();
                                    sInstance.MyDialog.dismiss();
                                    NSDKUtils.log("e", "Closed Button");
                                    // The flag is set after dismiss(); the dismiss listener runs
                                    // afterwards, sees true and skips its own closed event and
                                    // callback.
                                    isHouseAdClosed = true;
                                    logEvent("closed",packagename);
                                    if (sInstance.interstitialCallback != null) {
                                        sInstance.interstitialCallback.onAdDismissed();
                                    }
                                }
                            });

                            sInstance.MyDialog.setCanceledOnTouchOutside(false);
                            // Handles dismissals that bypass both buttons, such as the back key,
                            // since touches outside are switched off just above.
                            sInstance.MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    sInstance.MyDialog.cancel();
                                    sInstance.MyDialog.dismiss();
                                    NSDKUtils.log("e", "Closed outside");
                                    if(!isHouseAdClosed)
                                    {
                                        logEvent("closed",packagename);
                                        if (sInstance.interstitialCallback != null) {
                                            sInstance.interstitialCallback.onAdDismissed();
                                        }
                                    }
                                    isHouseAdClosed = true;
                                }
                            });

                            // When the activity is finishing, the dialog is not shown and no shown
                            // events or callbacks fire, so the ad silently does nothing.
                            if (!sInstance.mActivity.isFinishing()) {
                                NSDKUtils.log("e", "showInterstitial isFinishing");
                                logEvent("show_interstitial",packagename);
                                logEvent("started",eventMsg);
                                if (sInstance.interstitialCallback != null) {
                                    sInstance.interstitialCallback.onAdShown();
                                }
                                sInstance.MyDialog.show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds both lists from scratch so repeated init calls do not add duplicates; returns
     * whether at least one listed game is missing from the device.
     */
    private boolean getUninstallGames() {
        if (not_install_games != null)
            not_install_games.clear();
        if (games_name != null)
            games_name.clear();

        for (int i = 0; i < games_packagename.length; i++) {
            if (!isAppInstalled(sInstance.mActivity, games_packagename[i])) {
                not_install_games.add(games_packagename[i]);
                games_name.add(houseads_games[i]);
            }
        }

        if(not_install_games.size() > 0)
        {
            return  true;
        }else
        {
            return false;
        }

    }

    /**
     * The market: URI opens the store app; if no activity handles it, the same id is opened as a
     * web page instead.
     */
    private static void openGameInPlayStore(Activity activity, String packagename) {
        try {
            NSDKUtils.log("e", "HouseAds package " + packagename.trim());
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packagename.trim())));
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packagename.trim())));
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is what turns the result false.
            pm.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds the parameter map for one funnel event, reusing eventParams, so the map holds only
     * the current call's keys after the clear.
     */
    private void logEvent(String action,String error_message)
    {
        if(eventParams.size() > 0)
        {
            eventParams.clear();
        }
        eventParams.put("ad_network","house_ads");
        eventParams.put("ad_type","interstitial");
        eventParams.put("action",action);

        action_time =null;
        if(action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            // Seconds since the mediation init time, by integer division: init at 10000 ms and a
            // request at 25500 ms give "15".
            action_time = ""+((request_time - MoPubMediation.mopub_init_time) / (1000));
        }else {
            // Every other action is timed from the most recent "requested" event, so a click 9800
            // ms after the request reports "9".
            state_action_time = (System.currentTimeMillis() - request_time);
            action_time = ""+(state_action_time/(1000));
        }
        if(action_time!=null && !action_time.isEmpty()){
            eventParams.put("action_time",action_time);
        }

        if(action.equalsIgnoreCase("show_interstitial")) {
            ad_start_time = System.currentTimeMillis();
        }
        if(action.equalsIgnoreCase("closed")) {
            // Example: shown at 100000 ms and closed at 107900 ms gives an ad_time of 7 seconds.
            ad_time = (System.currentTimeMillis() - ad_start_time) / (1000);
            eventParams.put("ad_time", ""+ad_time);
        }

        if(error_message != null && !error_message.isEmpty())
        {
            eventParams.put("error_msg",error_message);
        }
        // Sent as "priority;cycle count", both read from the mediation's shared interstitial
        // state.
        eventParams.put("mopub_priority", MoPubMediation.moPub_calling_priority_interstitial+";"+MoPubMediation.request_cycle_count_interstitial);

        // Setup and load actions report the current spot index; show, click and close actions
        // report one less, so with an index of 3 "requested" sends 3 and "clicked" sends 2.
        if(action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", ""+(MoPubMediation.spot_index_interstitial));
            NSDKUtils.log("e","house_ads ad_type: interstitial action: "+action+ " aTime: "+action_time+" eMsg: "+error_message+" sIndex: "+(MoPubMediation.spot_index_interstitial)+" adTime: "+ad_time);
        }else {
            eventParams.put("spot_index", ""+(MoPubMediation.spot_index_interstitial-1));
            NSDKUtils.log("e","house_ads ad_type: interstitial action: "+action+ " aTime: "+action_time+" eMsg: "+error_message+" sIndex: "+(MoPubMediation.spot_index_interstitial - 1)+" adTime: "+ad_time);
        }
        // Snapshot so a following logEvent call can't change the params before they are sent
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        // Sent on a new thread so the caller, which is the UI thread for the dialog events, does
        // not wait on the funnel call.
        new Thread(){
            @Override
            public void run()
            {
                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // Reset so the debug log of later non-closed events shows 0 and does not repeat the last
        // ad duration.
        ad_time = 0;
    }
}
