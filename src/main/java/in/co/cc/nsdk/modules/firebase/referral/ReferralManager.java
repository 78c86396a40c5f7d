/*
 * Runs a referral flow for an Android app, using Firebase Dynamic Links and a small HTTP backend
 * reached through a Volley queue. A singleton holds the settings that enable() stores. init()
 * reads the launch intent's dynamic link, saves any referrer code it carries, then asks the
 * backend for referrals made with this user's code and confirms each one for this package, adding
 * its points to a static total. shareLink() shortens a long link that wraps the store URL plus
 * this user's code, and hands it to a share intent. init() does work only after enable() has set
 * enableReferral true, and shareLink() uses the Activity that init() stores.
 */
package in.co.cc.nsdk.modules.firebase.referral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ProgressBarHandler;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Most members read and write fields through referralInstance rather than this, so they all act on
 * the one object that getInstance() creates.
 */
public class ReferralManager {

    /**
     * Counts successful referral updates in checkReferral, and the elements for other packages it
     * skips. Each check starts it at 1, so it matches jArray.length() on the last expected success.
     */
    private static int counter = 1;
    /**
     * Gates every ReferralLog call; when false, nothing is written to the log.
     */
    private boolean showLog;
    /**
     * Shown while shareLink waits for a short link and hidden when the result arrives.
     */
    private ProgressBarHandler mProgressBarHandler;

    /**
     * True when the running app version appears in excludedVersionList; isEnabled() then returns
     * false even when enableReferral is true.
     */
    private boolean excludedVersion = false;
    private boolean enableReferral;
    /**
     * Semicolon-separated app versions, for example "1.0;1.1", that checkReferralVersion scans.
     */
    private String excludedVersionList;
    /**
     * Host name of the long dynamic link that getDynamicLink builds.
     */
    private String linkDomain;
    /**
     * Used as the link's apn value, as package_id when saving, and as the filter for check
     * results.
     */
    private String packageName;
    private String referralTitle;
    private String referralMessage;
    private String storeUrl;
    private String utmSrc;
    /**
     * Points per referral as text; sent with each save and parsed as an int in
     * getTotalReferrerInstallCount.
     */
    private String referralPoints;
    /**
     * The "/NZReferral/" endpoints for check, save and update are appended to this.
     */
    private String referralBaseUrl;
    /**
     * Chooses the share target app and whether the title and message go into the link.
     */
    private String shareVia;
    private String gameVersion = null;
    /**
     * The SDK user id, filled in by init and sent as device_id by all three backend calls.
     */
    private String strDeviceId;

    /**
     * Static, so it keeps adding up across checks and inits until resetReferralPoints() clears it.
     */
    private static int totalPointsToGive = 0;
    private static final String TAG = "REFERRAL_MANAGER";

    private static ReferralManager referralInstance;
    private RequestQueue mReferralRequestQueue;
    private Activity mContext = null;




    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static ReferralManager getInstance()
    {
        if(referralInstance == null)
        {
            referralInstance = new ReferralManager();
        }
        return referralInstance;
    }

    public void init(Activity c) {

        // parseDeepLink reads this Activity's intent, and shareLink runs on its UI thread and
        // starts activities from it.
        referralInstance.mContext = c;
        referralInstance.gameVersion = NAZARASDK.Util.getAppVersion();
        // checkReferralVersion returns the running version only when it is listed, so a non-null
        // result always equals gameVersion. For example, list "1.0;1.1" and version "1.1" set
        // excludedVersion to true. When the version is not listed, the flag keeps whatever value
        // it had before.
        String listedVersion =  checkReferralVersion(referralInstance.excludedVersionList);
        if(listedVersion != null){
            referralInstance.excludedVersion = listedVersion.equals(referralInstance.gameVersion);
            ReferralLog("referralInstance.excludedVersion :: "+referralInstance.excludedVersion);
        }else {
            ReferralLog("temp_gameVersion is null");
        }

        // Set before any request is queued, because every request's getParams reads it.
        referralInstance.strDeviceId = NAZARASDK.Util.getUserId();
        if (isEnabled())
        {
          
            // One started queue serves every later init as well.
            if (referralInstance.mReferralRequestQueue == null) {
                referralInstance.mReferralRequestQueue = Volley.newRequestQueue(referralInstance.mContext);
            }
            // A fresh handler is built for this Activity on each enabled init.
            referralInstance.mProgressBarHandler = new ProgressBarHandler(c);

            // Chains the calls: checkReferral is sent only after the launch link has been handled,
            // so any save for this launch is answered before the check goes out.
            parseDeepLink(new DeepLinkParsingObserver() {
                @Override
                public void onDeepLinkParsingCompleted() {

                    checkReferral(new CheckReferralObserver() {
                        @Override
                        public void onCheckAPIResponse(String response, String points) {
                            // Either way the points stay in totalPointsToGive for the game to read
                            // with getTotalReferralPoints() and clear with resetReferralPoints().
                            if(response.equalsIgnoreCase("Success"))
                            {
                                // The total is already held in totalPointsToGive; this callback
                                // only logs it.
                                ReferralLog( "checkReferralAPI :: onCheckAPIResponse: Points to give :: " + points);
                            }
                            else{
                                ReferralLog("REFERRAL NOT SUCCESSFUL OR INITIATED");
                            }

                        }
                    });

                }
            });
        }
        else {
            ReferralLog("Referral is disable");
        }
    }

    /**
     * Only stores the settings. Nothing is validated here, and nothing runs until init().
     */
    public void enable(boolean enable, String excluded_versions, String link_domain, String package_name, String title,
                       String message, String play_store_url, String utm_source,
                       String referral_points, boolean show_log, String share_via, String referral_base_url)
    {
        // ReferralLog checks the showLog value stored before this call, so on the first enable
        // this log appears only if logging was already on.
        ReferralLog("enable = [" + enable + "], " +
                "excluded_versions = [" + excluded_versions + "], " +
                "link_domain = [" + link_domain + "], " +
                "package_name = [" + package_name + "], " +
                "title = [" + title + "], " +
                "message = [" + message + "], " +
                "play_store_url = [" + play_store_url + "], " +
                "utm_source = [" + utm_source + "], " +
                "referral_points = [" + referral_points + "]," +
                " show_log = [" + show_log + "]," +
                " share_via = [" + share_via + "]," +
                " referral_base_url = [" + referral_base_url + "]");

        this.enableReferral = enable;
        this.excludedVersionList = excluded_versions;
        this.linkDomain = link_domain;
        this.packageName = package_name;
        this.referralTitle = title ;
        this.referralMessage = message;
        this.storeUrl = play_store_url;
        this.utmSrc = utm_source;
        this.referralPoints = referral_points;
        this.showLog = show_log;
        this.shareVia = share_via;
        this.referralBaseUrl = referral_base_url;
    }

    /**
     * Both conditions are needed: referral must be switched on and the app version must not be
     * excluded.
     */
    public boolean isEnabled(){
        ReferralLog("===== Referral init enable "+referralInstance.enableReferral +" &&  !excludedVersion: "+!referralInstance.excludedVersion );
        return referralInstance.enableReferral && !referralInstance.excludedVersion ;
    }

    /**
     * Logs at error level so the messages show under the default logcat filter. It stays silent
     * until an instance exists with showLog set.
     */
    private void ReferralLog(String msg) {
        if(referralInstance != null && referralInstance.showLog){
            Log.e(TAG, msg);
        }
    }

    /**
     * Characters 4 through 11 of the user id, so the id must be at least 12 characters long or
     * substring throws. For example, "abcdefghijklmnop" gives "efghijkl". getDynamicLink and
     * checkReferral cut the same slice, so the code that is shared matches the code that is
     * checked.
     */
    public String getReferrerCode() {
        return NAZARASDK.Util.getUserId().substring(4, 12); //Total 8 characters
    }

    public boolean isReferralPointsAvailable()
    {
        // Any non-zero total counts as available, including a negative one.
        return referralInstance.totalPointsToGive != 0;
    }

    public int getTotalReferralPoints() {
        return referralInstance.totalPointsToGive;
    }

    public void resetReferralPoints() {
        referralInstance.totalPointsToGive = 0;
    }

    /**
     * Turns the point total back into a referral count. For example, a total of 150 with
     * referralPoints "50" gives 3. A referralPoints value that is not an integer throws
     * NumberFormatException, and "0" throws ArithmeticException.
     */
    public int getTotalReferrerInstallCount() {
        return referralInstance.totalPointsToGive / Integer.parseInt(referralInstance.referralPoints);
    }

    /**
     * Returns the configured per-referral points unchanged, as text.
     */
    public String getTotalReferrerPointsToShow(){
        return referralInstance.referralPoints;
    }

    // Returns the current app version if it is listed in the semicolon-separated versions, else null
    private String checkReferralVersion(String versions)
    {
        String version;
        String rest = versions;

        // A null or empty list is never entered, so it returns null.
        while (rest != null && !rest.isEmpty()) {
            ReferralLog("getVersionKey semiColon index " + rest.indexOf(';') + " localKey " + rest);
            // The last segment has no ';' and is compared on its own. A list ending in ';' leaves
            // rest empty, and the loop then ends with null.
            if (rest.indexOf(';') == -1) {
                version = rest;
                if (!NAZARASDK.Util.getAppVersion().equals(version))
                    version = null;
                return version;
            } else {
                // Takes the text before the first ';'. With "1.0;1.1;2.0" and version "1.1", the
                // first pass rejects "1.0", rest becomes "1.1;2.0", and the second pass returns
                // "1.1".
                String key_version = rest.substring(0, rest.indexOf(';'));
                version = key_version;
                ReferralLog("getVersionKey key_version " + key_version + " version " + version + " Version " + NAZARASDK.Util.getAppVersion());
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    return version;
                } else {
                    rest = rest.substring(rest.indexOf(';') + 1);
                }
            }
        }
        return null;
    }


    // A launch link carrying a referrer's code saves that referral, then the listener is told.
    private void parseDeepLink(final DeepLinkParsingObserver mListener) {
        // An exception thrown while starting the lookup is caught here. The listener is then never
        // called, so checkReferral does not run for this init.
        try {
            ReferralLog("********************** Inside parseDeepLink() called ************************");
            // Resolves the link from the Activity's launch intent, and completes asynchronously.
            FirebaseDynamicLinks.getInstance().getDynamicLink(referralInstance.mContext.getIntent())
                    .addOnCompleteListener(new OnCompleteListener<PendingDynamicLinkData>() {
                @Override
                public void onComplete(Task<PendingDynamicLinkData> task) {
                    // A failed task and a task with no link both become null, which the matcher
                    // below treats as having no code.
                    Uri deepLink = task.isSuccessful() && task.getResult() != null ? task.getResult().getLink() : null;
                    // The store URL may carry its own "?", so the code is read from the text.
                    Matcher m = Pattern.compile("referralCode=([^&?#]+)").matcher(deepLink == null ? "" : deepLink.toString());
                    // With no referralCode parameter there is nothing to save, so the chain moves
                    // straight on to the check.
                    if (!m.find()) {
                        mListener.onDeepLinkParsingCompleted();
                        return;
                    }
                    // Saves the captured code, for example "ab12cd34" from
                    // "...&referralCode=ab12cd34&x=1", with the configured package and points. The
                    // listener runs after both a success and a failure. If the save response
                    // cannot be parsed, saveReferral calls no listener and the chain stops.
                    saveReferral(m.group(1), referralInstance.packageName, referralInstance.referralPoints, new SaveReferralObserver() {
                        @Override
                        public void onSaveReferralResponse(String response) {
                            ReferralLog("saveReferral :: " + response);
                            mListener.onDeepLinkParsingCompleted();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // build the deep links
    private void buildLink(final BuildLinkObserver mListener) {

        // The long link already carries every parameter; Firebase only shortens it.
        String url = getDynamicLink();
        ReferralLog("---------- Full url :: "+url);
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(url)).buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                // A failed task is reported as the literal "Error", which shareLink tests before
                // sharing.
                mListener.onBuildLinkCompletedResponse(task.isSuccessful() ? task.getResult().getShortLink().toString() : "Error");
            }
        });
    }

    // share the dynamic link
    public void shareLink() {
        // The work runs on the UI thread because it shows a progress dialog and starts activities.
        referralInstance.mContext.runOnUiThread(new Runnable()
        {
            @Override
                public void run()
                {
                    // The handler is built here when init did not create one, for example when
                    // referral was disabled at init.
                    if (referralInstance.mProgressBarHandler == null)
                    {
                        referralInstance.mProgressBarHandler = new ProgressBarHandler(referralInstance.mContext);
                    }

                    referralInstance.mProgressBarHandler.show();

                    buildLink(new BuildLinkObserver() {
                        @Override
                        public void onBuildLinkCompletedResponse(String shortUrl) {
                            try {
                                ReferralLog("-------- @@@@@@@@@@@@@@  onBuildLinkCompletedResponse() called with: shortUrl = [" + shortUrl + "]");
                                // Hidden before the result is tested, so both the error path and
                                // the share path dismiss it.
                                referralInstance.mProgressBarHandler.hide();
                                // On "Error", nothing is shared and no analytics event is logged.
                                if (!shortUrl.equalsIgnoreCase("Error")) {

                                    // Decodes the short link and parses it into a URL. A malformed
                                    // result throws and ends in the catch below.
                                    URL url = new URL(URLDecoder.decode(shortUrl, "UTF-8"));
                                    final HashMap<String, String> param = new HashMap<String, String>();
                                    param.put("action", "share_click");
                                    param.put("referrer_code", getReferrerCode());
                                    param.put("url", url.toString());
                                    // The share click is logged before any share screen opens, so
                                    // it counts attempts, not completed shares.
                                    NAZARASDK.Analytics.TDLogEvent("Referral_Share_Click", param);

                                    // Compared case-insensitively; any value that matches none of
                                    // the four names falls through to the generic chooser.
                                    if (shareVia.equalsIgnoreCase("whatsapp")) {
                                        shareToSpecificApp(url, "com.whatsapp");
                                    }else if (shareVia.equalsIgnoreCase("twitter")) {
                                        shareToSpecificApp(url, "com.twitter.android");
                                    }else if (shareVia.equalsIgnoreCase("sms")) {
                                        shareToSpecificApp(url, "com.android.mms");
                                    }else if (shareVia.equalsIgnoreCase("facebook")) {
                                        shareToSpecificApp(url, "com.facebook.katana");
                                    }else{
                                        // The shared text is the message, a newline, then the
                                        // link; the title goes into the subject.
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
                                        intent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referralTitle);

                                        referralInstance.mContext.startActivity(Intent.createChooser(intent, "Share using"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                     });
                }
            });
        }

    /**
     * Opens the target app directly when it is installed; otherwise it falls back to the system
     * chooser with the same text.
     */
    private void shareToSpecificApp(URL url , String application){

        ReferralLog("-------- @@@@@@@@@@@@@@ URL = "+ url.toString());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referralTitle);
        if (GeneralUtil.isAppInstalled(referralInstance.mContext,application)) {
            intent.setPackage(application);
            referralInstance.mContext.startActivity(intent);
        }else
        {
            referralInstance.mContext.startActivity(Intent.createChooser(intent, "Share using"));
        }

    }



    private String getDynamicLink(){


        String referralCode = NAZARASDK.Util.getUserId().substring(4, 12); //Total 8 characters
        // The deep link is the store URL with the code added to its query, encoded like every
        // value so that none of it leaks into the outer link's parameters.
        String deepLink = Uri.encode(referralInstance.storeUrl + (referralInstance.storeUrl.contains("?") ? "&" : "?") + "referralCode=" + referralCode);

        String dynamicLink = "";
        // For WhatsApp, the link also carries st and sd, the social title and description that
        // Firebase uses for the link preview.
        if(referralInstance.shareVia.equalsIgnoreCase("whatsapp")){

            dynamicLink = "https://"+referralInstance.linkDomain+"/?link="+deepLink+
                    "&apn="+referralInstance.packageName+
                    "&st="+Uri.encode(referralInstance.referralTitle)+
                    "&sd="+Uri.encode(referralInstance.referralMessage)+
                    "&utm_source="+Uri.encode(referralInstance.utmSrc);

        }else {
        // Other targets get only the deep link, the package name and the utm source.
        dynamicLink = "https://"+referralInstance.linkDomain+"/?link="+deepLink+
                "&apn="+referralInstance.packageName+
                "&utm_source="+Uri.encode(referralInstance.utmSrc);
        }
        return dynamicLink;
    }


    //Check for referrals
    private void checkReferral(final CheckReferralObserver mListener)
    {
        // This tag lets cancelPendingRequests drop only pending check requests.
        String tag_json_obj = "json_obj_req_check_referral";
        String url = referralBaseUrl + "/NZReferral/";
        ReferralLog(url);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                ReferralLog( "CheckReferral :: Response : " + response);

                try
                {
                    // Peeks at the first JSON value to tell an object reply from an array reply
                    // before parsing it fully.
                    Object json = new JSONTokener(response).nextValue();

                    if (json instanceof JSONObject)
                    {
                        //you have an object
                        JSONObject jObj = new JSONObject(response);

                        // An object reply with a code reports "Failure" in both branches below. An
                        // object without a code, or a reply that is neither an object nor an
                        // array, calls no listener.
                        if(jObj.has("code"))
                        {
                            final String statusCode = jObj.getString("code");
                            jObj.getString("status");
                            if(statusCode.equalsIgnoreCase("200"))
                            {
                                mListener.onCheckAPIResponse("Failure",null);
                            }else {
                                ReferralLog("Referral issue :: Record already exists");
                                mListener.onCheckAPIResponse("Failure", null);
                            }
                        }
                    }
                    else if (json instanceof JSONArray)
                    {
                        // Each element is a referral made with this user's code, carrying its
                        // server id, package and points.
                        JSONArray jArray = new JSONArray(response);
                        // Each check counts its own confirmed updates.
                        counter = 1;
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            final JSONObject jArrayObj = jArray.getJSONObject(i);

                            final String uniqueServerCode = jArrayObj.getString("id");
                            final String referralCode = jArrayObj.getString("referral_code");
                            final String packageId = jArrayObj.getString("package_id");
                            final boolean isReferralCompleted = jArrayObj.getBoolean("isreferral");
                            final String pointsToGive = jArrayObj.getString("points");
                            final String deviceId = jArrayObj.getString("device_id");


                            ReferralLog("^^^^^^^^^ Referral User-"+i+" :: uniqueServerCode: " + uniqueServerCode
                                    + "    referralCode: " + referralCode
                                    +"    isReferralCompleted: " + isReferralCompleted
                                    +"     pointsToGive: " + pointsToGive
                                    +"    deviceId : " + deviceId
                                    +"     packageId: " +packageId);

                            // Only referrals for the configured package are confirmed. Others
                            // still bump counter, so the final count can reach jArray.length().
                            if(packageId.equalsIgnoreCase(referralInstance.packageName))
                            {
                                ReferralLog("@@@@@@@@ PACKAGE NAME ARE EQUAL :: Updating Points @@@@@@@@@");

                                // Parsed before the update is sent. A non-numeric value throws to
                                // the outer catch, which skips the remaining elements.
                                final int points = Integer.parseInt(pointsToGive);
                                // Updates run asynchronously, and their callbacks arrive after
                                // this loop has finished, in the order the server answers.
                                updateReferral(referralCode, uniqueServerCode,new UpdateReferralObserver() {
                                    @Override
                                    public void onUpdateReferralResponse(String response) {
                                        if(response.equalsIgnoreCase("Success"))
                                        {
                                            ReferralLog("POINTS to be GIVEN AS REFERRAL FLOW IS SUCCESS :: counter: "+counter+" & jArray.length(): "+jArray.length());
                                            // Points are added only for updates the server
                                            // confirms.
                                            referralInstance.totalPointsToGive = referralInstance.totalPointsToGive + points;
                                            // Worked case: three elements, one for another
                                            // package. The loop leaves counter at 2. The first
                                            // success sees 2 and moves it to 3, and the second
                                            // sees 3 and reports the total.
                                            if(counter == jArray.length())
                                            {
                                                ReferralLog("TOTAL POINTS :: " + referralInstance.totalPointsToGive);
                                                mListener.onCheckAPIResponse("Success", ""+referralInstance.totalPointsToGive);
                                            }
                                            counter++;

                                        }
                                        else{
                                            ReferralLog("POINTS not GIVEN AS REFERRAL FLOW IS FAILURE");
                                            // Each failed update reports on its own, so the
                                            // listener can be called more than once per check.
                                            mListener.onCheckAPIResponse("Failure", null);
                                        }
                                    }
                                });
                            }
                            else {
                                ReferralLog("@@@@@@@@ PACKAGE NAME not EQUAL :: NOT Updating Points @@@@@@@@@");
                                counter++;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ReferralLog("Error: checkReferral:: " + error.getMessage());
                // NoConnectionError is a Volley subclass of NetworkError, so it must be tested
                // before the NetworkError branch to get its own message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                {
                    ReferralLog("Network timeout. Try again");
                }
                else if (error instanceof AuthFailureError)
                {
                    ReferralLog("AuthFailureError. Try again");
                }
                else if (error instanceof ServerError)
                {
                    ReferralLog("ServerError. Try again");
                }
                else if (error instanceof NetworkError)
                {
                    ReferralLog("NetworkError. Try again");
                }
                else if (error instanceof ParseError)
                {
                    ReferralLog("ParseError. Try again");
                }
                // Every network error reports "Failure" after logging, whatever its kind.
                mListener.onCheckAPIResponse("Failure",null);
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The same eight-character slice used in shared links, so the server matches
                // referrals against the code this user sent out.
                final String strReferralCode = NAZARASDK.Util.getUserId().substring(4, 12); //Total 8 characters

                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id",referralInstance.strDeviceId);
                params.put("referral_code", strReferralCode);
                ReferralLog("---- checkReferral called :: referral_code : " + strReferralCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding that Volley uses for the getParams body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // A 30-second timeout with three retries. Each retry stretches the timeout by the default
        // backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addToRequestQueue(strReq, tag_json_obj);
    }


    //Save a referral for later checking
    private void saveReferral(final String strReferralCode,final String strPackageId,final String strPoints,final SaveReferralObserver mListener)
    {
        // The tag separates pending saves from checks and updates when cancelling.
        String tag_json_obj = "json_obj_req_save_referral";
        String url = referralBaseUrl + "/NZReferral/save";
        ReferralLog(url);
        ReferralLog("ReferralCode :: "+strReferralCode+"  &&  strPackageId :: "+strPackageId+"  &&  strPoints :: " + strPoints);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {
                ReferralLog( "SaveReferral:: Response : " + response);

                try {
                    //you have an object
                    JSONObject jObj = new JSONObject(response);
                    // Only a status of "Done", in any case, counts as success. A missing status
                    // throws JSONException, and no listener is called.
                    final String status = jObj.getString("status");
                    if(status.equalsIgnoreCase("Done")) {
                        mListener.onSaveReferralResponse("Success");
                    }else{
                        mListener.onSaveReferralResponse("Failure");
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                ReferralLog("Error: saveReferral:: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                {
                    ReferralLog("Network timeout. Try again");
                }
                else if (error instanceof AuthFailureError)
                {
                    ReferralLog("AuthFailureError. Try again");
                }
                else if (error instanceof ServerError)
                {
                    ReferralLog("ServerError. Try again");
                }
                else if (error instanceof NetworkError)
                {
                    ReferralLog("NetworkError. Try again");
                }
                else if (error instanceof ParseError)
                {
                    ReferralLog("ParseError. Try again");
                }
                // Network errors always report "Failure", so parseDeepLink still moves on to the
                // check.
                mListener.onSaveReferralResponse("Failure");
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the referrer's code from the link together with this device's id, so the
                // server can credit the referrer later.
                params.put("referral_code",strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);
                params.put("package_id", strPackageId);
                params.put("points",strPoints);

                ReferralLog("---- saveReferral called ------");
                ReferralLog("device_id : "+ referralInstance.strDeviceId);
                ReferralLog("referral_code : "+ strReferralCode);
                ReferralLog("package_id : "+ strPackageId);
                ReferralLog("points : " + strPoints);

                return params;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        addToRequestQueue(strReq, tag_json_obj);
    }

    //Update a referral when checked
    private void updateReferral(final String strReferralCode,final String serverId,final UpdateReferralObserver mListener) {
        String tag_json_obj = "json_obj_req_update_referral";
        String url = referralBaseUrl + "/NZReferral/update";
        ReferralLog( url);
        ReferralLog( "ReferralCode :: " + strReferralCode + "  &&  strServerId :: " + serverId);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                ReferralLog( "UpdateReferral:: Response : " + response);

                try {
                    // Only an object reply is examined; an array or any other value calls no
                    // listener.
                    Object json = new JSONTokener(response).nextValue();

                    if (json instanceof JSONObject) {
                        //you have an object
                        JSONObject jObj = new JSONObject(response);

                        // An object without a code calls no listener, so that element never counts
                        // toward the check total.
                        if (jObj.has("code")) {
                            final String statusCode = jObj.getString("code");
                            jObj.getString("status");

                            // Only code "200" means the referral was confirmed.
                            if (statusCode.equalsIgnoreCase("200")) { //Success
                                mListener.onUpdateReferralResponse("Success");
                            } else {
                                ReferralLog("Update Referral issue :: Record already exists");
                                mListener.onUpdateReferralResponse("Failure");
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: UpdateReferral:: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                // Network errors report "Failure", which checkReferral passes on as a check
                // failure.
                mListener.onUpdateReferralResponse("Failure");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The id comes from the check result, so the server can mark that exact referral
                // as completed.
                params.put("id", serverId);
                params.put("referral_code", strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);

                ReferralLog( "---- updateReferral called ------");
                ReferralLog( "serverId : " + serverId);
                ReferralLog( "referral_code : " + strReferralCode);
                ReferralLog( "device_id : " + referralInstance.strDeviceId);

                return params;
            }

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        addToRequestQueue(strReq, tag_json_obj);
    }


    private RequestQueue getRequestQueue() {
        // Used when init did not create a queue. It needs mContext for the cache directory, so
        // init must have stored an Activity.
        if (referralInstance.mReferralRequestQueue == null) {
            // A 10 MB disk cache (10 * 1024 * 1024 bytes) in the app's cache directory.
            Cache cache = new DiskBasedCache(referralInstance.mContext.getCacheDir(), 10 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            referralInstance.mReferralRequestQueue = new RequestQueue(cache, network);
            // A RequestQueue built by hand does not process requests until start() is called,
            // unlike one from Volley.newRequestQueue.
            referralInstance.mReferralRequestQueue.start();
        }

        return referralInstance.mReferralRequestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a tag that can be
        // cancelled.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Always uses TAG, so cancelPendingRequests(TAG) cancels requests added through this method.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels queued and in-flight requests whose tag equals the given one. Volley delivers no
     * callback for them, so their observers never run. It does nothing when no queue exists yet.
     */
    public void cancelPendingRequests(Object tag) {
        if (referralInstance.mReferralRequestQueue != null) {
            referralInstance.mReferralRequestQueue.cancelAll(tag);
        }
    }
}
