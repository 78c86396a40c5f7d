/*
 * Turns a custom native template ad into a MoPub interstitial. loadInterstitial reads three server
 * extras and builds an AdLoader whose listener and template callbacks forward events to the MoPub
 * listener, then loadDFP requests an ad targeted at the listed packages that are not installed on
 * the device. The template ad is held in loaded_ad, and showInterstitial later draws its MainImage
 * in a full-screen Dialog on the UI thread, recording the impression itself. Each state change
 * goes through logEvent, which builds a parameter map, times it against the last request and hands
 * it to a funnel logger on a new thread, reading and writing shared static fields of
 * NSDKMoPub.MoPubMediation along the way.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.nordedex.mopub.NSDKMoPub;
import com.nordedex.mopub.utils.GeneralUtil;
import com.nordedex.mopub.utils.NSDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DfpCustomInterstitial extends CustomEventInterstitial {

    private AdListener adListener;
    private CustomEventInterstitialListener mInterstitialListener;
    private Context mContext;
    private Activity mActivity;
    private AdLoader adLoader = null;
    /**
     * Set only by onCustomTemplateAdLoaded; showDFP_CP reads it without a check, so a show relies
     * on that callback having run first.
     */
    private NativeCustomTemplateAd loaded_ad = null;
    private String gamePackages = null;

    /**
     * Millisecond timestamps and durations used by logEvent: request_time is set on "requested"
     * and ad_start_time on "show_interstitial".
     */
    long state_action_time = 0;
    long request_time = 0;
    private String action_time = null;

    long ad_start_time = 0;
    long ad_time = 0;

    /**
     * Reused for every event: logEvent clears and refills it, then copies it for the logging
     * thread.
     */
    HashMap<String, String> eventParams = new HashMap<String, String>();

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // Clears the shared marker of which network holds a loaded interstitial, and bumps the
        // call counter that logEvent reports as the first part of mopub_priority.
        NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
        NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial++;

        mContext = context;
        // The cast throws ClassCastException unless the context is an Activity; mActivity is
        // needed for runOnUiThread and for the Dialog.
        mActivity = (Activity) context;

        // Impressions and clicks are reported by hand: recordImpression in showDFP_CP and
        // onInterstitialClicked in the click listener.
        setAutomaticImpressionAndClickTracking(false);
        mInterstitialListener = customEventInterstitialListener;

        // Logs the full key set once per key, each time with that key's value.
        Iterator it = serverExtras.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            NSDKUtils.log("e", "serverExtras " + serverExtras.keySet().toString() + " values " + serverExtras.get(key));
        }
        // Only key presence is checked. When a key is absent, only an error line is logged and no
        // listener method is called.
        if (extrasAreValid(serverExtras)) {

            String applicationID = serverExtras.get("applicationID");
            String adUnitID = serverExtras.get("adUnitID");
            // A ';'-separated package list that getAdTagToShow splits up.
            gamePackages = serverExtras.get("gamePackages");

            //set listener
            setAdsListener();

            // Create the ad loader and make the ad request.
            adLoader = new AdLoader.Builder(mContext, adUnitID)
                    .withAdListener(adListener)
                    .forCustomTemplateAd(applicationID,
                            new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                                @Override
                                public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                    // Only stores the ad for showDFP_CP; MoPub learns of the load
                                    // from adListener.onAdLoaded.
                                    loaded_ad = ad;

                                    loaded_ad.getText("Caption").toString();
                                }
                            },
                            new NativeCustomTemplateAd.OnCustomClickListener() {
                                @Override
                                public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                                    if(ad != null) {
                                        String clicklink = ad.getText("clicklink").toString();
                                        String appPackageName = ad.getText("Caption").toString();

                                        // With no app that handles market: links, startActivity
                                        // throws ActivityNotFoundException and the https store
                                        // page is opened instead, provided the package name is not
                                        // empty.
                                        try {
                                            if(clicklink != null && clicklink.length() > 0) {
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + appPackageName)));
                                            } else {
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id="
                                                                + appPackageName)));
                                            }
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            if(appPackageName != null && appPackageName.length() > 0) {
                                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("https://play.google.com/store/apps/details?id="
                                                                + appPackageName)));
                                            }
                                        }

                                        // Clicks are reported here, because automatic click
                                        // tracking is off and performClick in showDFP_CP only
                                        // routes the click to this listener.
                                        if (mInterstitialListener != null) {

                                            logEvent("clicked", null);
                                            mInterstitialListener.onInterstitialClicked();
                                        }
                                    }
                                }
                            }).build();

            loadDFP();
        } else {
            NSDKUtils.log("e", "DfpCustomInterstitial :: ERROR :: Could not parse server parameters");
        }
    }

    public void setAdsListener() {

        // Each callback logs, reports to MoPub only when a listener is set, and then calls the
        // base AdListener.
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                NSDKUtils.log("e", "DFP Interstitial onAdClosed");

                if (mInterstitialListener != null) {

                    logEvent("closed", null);
                    mInterstitialListener.onInterstitialDismissed();
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {

                NSDKUtils.log("e", "DFP Interstitial onAdFailedToLoad " + i);

                if (mInterstitialListener != null) {

                    NSDKMoPub.MoPubMediation.loaded_network_interstitial = null;
                    logEvent("fail to load", "DFP Interstitial onAdFailedToLoad " + i);
                    // Every error code maps to NO_FILL; the raw code is sent as error_msg.
                    mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NO_FILL);
                }
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {

                NSDKUtils.log("e", "DFP Interstitial onAdLeftApplication");
                // Unlike the other callbacks, the exit event is logged even when no listener is
                // set.
                logEvent("game_exit", null);
                if (mInterstitialListener != null) {
                    mInterstitialListener.onLeaveApplication();
                }
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {

                NSDKUtils.log("e", "DFP Interstitial onAdOpened");

                if (mInterstitialListener != null) {

                    logEvent("started", null);
                    mInterstitialListener.onInterstitialShown();
                }
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {

                NSDKUtils.log("e", "DFP Interstitial onAdLoaded");
                // "dfp_cp" marks this network as the holder of the loaded interstitial until a new
                // load or a failure clears it.
                NSDKMoPub.MoPubMediation.loaded_network_interstitial = "dfp_cp";

                if (mInterstitialListener != null) {

                    logEvent("loaded", null);
                    mInterstitialListener.onInterstitialLoaded();
                }
                super.onAdLoaded();
            }
        };
    }

    @Override
    protected void showInterstitial() {
        // The Dialog and its views must be built on the UI thread, whatever thread MoPub calls
        // from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDFP_CP();
            }
        });
    }

    @Override
    protected void onInvalidate() {
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return  serverExtras.containsKey("applicationID") &&
                serverExtras.containsKey("adUnitID") &&
                serverExtras.containsKey("gamePackages");
    }

    /**
     * Builds the targeting list and starts the request on the loader built in loadInterstitial.
     */
    private void loadDFP() {

        List<String> appPackages = getAdTagToShow();
        // When every listed package is installed, or the list is empty, nothing is requested and
        // no listener method is called.
        if (appPackages.size() <= 0) {

            NSDKUtils.log("e", "DfpCustomInterstitial :: ERROR :: No packages found");
            return;
        } else {
            NSDKUtils.log("e", "DfpCustomInterstitial :: Requesting... " + appPackages);
        }

        // Has to come before loadAd: it sets request_time, from which every later event's
        // action_time is measured.
        logEvent("requested", null);
        PublisherAdRequest request = new PublisherAdRequest.Builder()
                .addCustomTargeting("app_android_package", appPackages)
                .build();

        adLoader.loadAd(request);
    }

    // Splits the ';'-separated package list and keeps those not installed, each cut to 40 characters.
    private List<String> getAdTagToShow() {

        List<String> appPackages = new ArrayList<String>();

        String gameStringToSplit = gamePackages;
        int count = 0;
        // Trace for "a.b;c.d;e.f" with c.d installed: "a.b" is added and "c.d;e.f" remains; c.d is
        // skipped and "e.f" remains; with no ';' left, "e.f" is added and the loop breaks, giving
        // [a.b, e.f]. A trailing ';' leaves an empty rest, which also ends the loop.
        while (gameStringToSplit != null && !gameStringToSplit.isEmpty()) {

            if(gameStringToSplit.indexOf(';') != -1) {

                if (!appInstalledOrNot(gameStringToSplit.substring(0, gameStringToSplit.indexOf(';')))) {

                    String appPackageName = gameStringToSplit.substring(0, gameStringToSplit.indexOf(';'));
                    if(appPackageName.length() > 40) {
                        appPackages.add(appPackageName.substring(0, 40));
                    } else {
                        appPackages.add(appPackageName);
                    }
                    // count only advances when a package is added, so it always indexes the entry
                    // just added.
                    NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages == " + appPackages.get(count++));
                }
            } else {

                if (!appInstalledOrNot(gameStringToSplit)) {
                    if(gameStringToSplit.length() > 40) {
                        NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages = " + gameStringToSplit.substring(0, 40));
                        appPackages.add(gameStringToSplit.substring(0, 40));
                    } else {
                        NSDKUtils.log("e", "DfpCustomInterstitial :: appPackages = " + gameStringToSplit);
                        appPackages.add(gameStringToSplit);
                    }
                }
                break;
            }

            // Drops the segment just checked together with its ';'.
            gameStringToSplit = gameStringToSplit.substring(gameStringToSplit.indexOf(';') + 1);
        }

        return appPackages;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not present; any normal
     * return counts as installed.
     */
    private boolean appInstalledOrNot(String packageName) {

        boolean appInstalled = true;
        try {
            mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }

        return appInstalled;
    }

    /**
     * Resolves the layout and view ids by name at runtime. The layout dfp_custom_template_ad must
     * contain ImageViews named mainImage and button_close, or the findViewById results are null.
     */
    private void showDFP_CP() {

        NSDKUtils.log("e", "showDFP_CP :: Rendering");
        final Dialog MyDialog = new Dialog(mActivity);
        MyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyDialog.setContentView(GeneralUtil.getResId(mActivity, "dfp_custom_template_ad", "layout"));
        MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
        MyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        // Sizes the dialog window to the full display in pixels.
        MyDialog.getWindow().setLayout(screenWidth, screenHeight);

        final ImageView mainImage = (ImageView) MyDialog.findViewById(GeneralUtil.getResId(mActivity, "mainImage", "id"));
        mainImage.setImageDrawable(loaded_ad.getImage("MainImage").getDrawable());

        NSDKUtils.log("e", "DfpCustomInterstitial :: " + loaded_ad.getAvailableAssetNames().toString());

        //set impression
        loaded_ad.recordImpression();

        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick hands the click to the custom click listener, which reports it.
                loaded_ad.performClick("MainImage");

                // Dismissing runs the OnDismissListener, so a click on the image is also followed
                // by a "closed" event and onInterstitialDismissed.
                MyDialog.cancel();
                MyDialog.dismiss();
            }
        });

        ImageView button_close = (ImageView) MyDialog.findViewById(GeneralUtil.getResId(mActivity, "button_close", "id"));

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NSDKUtils.log("e", "DfpInterstitial :: Close button clicked");

                // Dismissing runs the OnDismissListener below, which reports the close once.
                MyDialog.cancel();
                MyDialog.dismiss();
            }
        });

        // Outside touches do not close the dialog. The back key still cancels it, which dismisses
        // it and reaches the same OnDismissListener.
        MyDialog.setCanceledOnTouchOutside(false);
        MyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                NSDKUtils.log("e", "DfpInterstitial :: onDismiss CanceledOnTouchOutside");
                // Every way of closing (image click, close button, back key) reports the dismissal
                // here.
                if (mInterstitialListener != null) {
                    logEvent("closed", null);
                    mInterstitialListener.onInterstitialDismissed();
                }
                MyDialog.cancel();
                MyDialog.dismiss();
            }
        });

        // Shows only while the activity is not finishing; otherwise the dialog is not shown and no
        // show events are sent.
        if (!mActivity.isFinishing()) {

            NSDKUtils.log("e", "DfpInterstitial :: showDFP_CP isFinishing");
            // Sets ad_start_time, from which the later "closed" event computes ad_time.
            logEvent("show_interstitial", null);
            MyDialog.show();
            // The template is drawn here, so no ad-opened event comes for it: the show is reported now.
            if (mInterstitialListener != null) {
                logEvent("started", null);
                mInterstitialListener.onInterstitialShown();
            }
        }
    }

    /**
     * Builds one funnel event for the action, with an optional error message, and sends it on a
     * background thread.
     */
    private void logEvent(String action, String message) {

        if(eventParams.size() > 0)
            eventParams.clear();
        eventParams.put("ad_network", "dfp_cp");
        eventParams.put("ad_type", "interstitial");
        eventParams.put("action", action);

        action_time = null;
        // Whole seconds by integer division. A request made 12,500 ms after mopub_init_time gives
        // "12"; a load 3,200 ms after that request gives "3".
        if(action.equalsIgnoreCase("requested")) {
            request_time = System.currentTimeMillis();
            action_time = "" + (request_time - NSDKMoPub.MoPubMediation.mopub_init_time) / 1000;
        } else {
            state_action_time = System.currentTimeMillis() - request_time;
            action_time = "" + (state_action_time / 1000);
        }

        if(action_time != null && !action_time.isEmpty())
            eventParams.put("action_time", action_time);

        if(action.equalsIgnoreCase("show_interstitial")) {
            ad_start_time = System.currentTimeMillis();
        }

        if(action.equalsIgnoreCase("closed")) {
            // A dialog shown at t and closed at t + 7,900 ms gives ad_time "7".
            ad_time = (System.currentTimeMillis() - ad_start_time) / 1000;
            eventParams.put("ad_time", "" + ad_time);
        }

        if(message != null && !message.isEmpty())
            eventParams.put("error_msg", message);

        eventParams.put("mopub_priority", NSDKMoPub.MoPubMediation.moPub_calling_priority_interstitial + ";" +
                NSDKMoPub.MoPubMediation.request_cycle_count_interstitial);

        // Pre-show events report spot_index as stored; all other events also send spot_name and
        // report an index one lower.
        if(action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") ||
                action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") ||
                action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", "" + NSDKMoPub.MoPubMediation.spot_index_interstitial);
            NSDKUtils.log("e", "dfp_cp ad_type: interstitial action: " + action +
                                " aTime: " + action_time + " eMsg: " + message +
                                " sIndex: " + NSDKMoPub.MoPubMediation.spot_index_interstitial +
                                " adTime: " + ad_time);
        } else {
            eventParams.put("spot_name", NSDKMoPub.MoPubMediation.SPOT_NAME);
            eventParams.put("spot_index", "" + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1));
            NSDKUtils.log("e", "dfp_cp ad_type: interstitial action: " + action +
                                " aTime: " + action_time + " eMsg: " + message +
                                " sIndex: " + (NSDKMoPub.MoPubMediation.spot_index_interstitial - 1) +
                                " adTime: " + ad_time);

            if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                // "closed" or "gratify" clears the shared SPOT_NAME, so later events send a null
                // spot_name until it is set again.
                NSDKMoPub.MoPubMediation.SPOT_NAME = null;
            }
        }

        // The thread gets its own copy: the next event clears and refills eventParams.
        final HashMap<String, String> params = new HashMap<String, String>(eventParams);
        new Thread() {
            public void run() {

                NSDKMoPub.logFunnelEvent(params);
            }
        }.start();
        // Reset so that the log lines of later events show an ad_time of 0 unless they are a
        // close.
        ad_time = 0;
    }
}
