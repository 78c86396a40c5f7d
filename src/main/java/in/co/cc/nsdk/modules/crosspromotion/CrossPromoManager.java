/*
 * Fetches a game's cross-promotion campaigns from a server, keeps them in a static list and opens
 * a pager activity to show them. Callers run enable to store the game id and display options, then
 * init to keep the activity, build the request queue and image loader and start the fetch when
 * online. isCPReady then tells whether the first campaign has images, and showCP sends an open
 * event to the ads funnel and starts the pager activity. The fetch runs on a Volley queue; its
 * success listener parses the JSON into campaign, spot and image models, drops inactive or
 * already-installed apps, swaps the list in and saves it as JSON in the default shared
 * preferences.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed to the pager activity's init in showCP, so that activity is handed this instance as its
 * events observer.
 */
public class CrossPromoManager implements CrossPromoViewPagerImageActivity.CrossPromotionEventsObserver, CrossPromoResponseObserver {
    /**
     * Created lazily by getInstance; most methods read fields through sInstance rather than this,
     * so they expect to run on the instance getInstance returns, after it has been called at least
     * once.
     */
    private  static CrossPromoManager sInstance;
    /**
     * Holds the application context, not the activity, so the stored reference outlives any one
     * screen; it serves connectivity checks, package checks, preferences and queue creation.
     */
    private Context mContext;
    /**
     * Used only to start the pager activity in showCP, so init must have succeeded before showCP
     * is called.
     */
    private Activity mActivity;

    /**
     * Base URL of the cross-promotion server; a local stand-in can be set here.
     */
    public static String baseUrl = "https://reward-gs.example/api/v1";

    private String TAG = "CrossPromo";
    private String strInternetConnectionErrorMsg = "Network Connectivity problem. Check your internet connection and try again.";

    /**
     * A null game id means disabled: isEnabled tests only this field, and enable with a null id
     * leaves the manager disabled.
     */
    public String gameId = null;
    private String adSpotId = null;
    private String ad_type = null;
    private boolean sdk_debug = false;
    private boolean debug = false;
    private boolean auto_scroll = false;
    /**
     * Both values stay at 5 until enable overwrites them.
     */
    public int auto_scroll_delay = 5;
    public int auto_scroll_period = 5;

    /**
     * Shared by the campaign fetch and the image loader; init creates it with
     * Volley.newRequestQueue, otherwise getRequestQueue builds a disk-cached one on first use.
     */
    private RequestQueue mCrossPromoRequestQueue;
    private ImageLoader mCrossPromoImageLoader;

    /**
     * Null before any fetch, set to an empty list as soon as a fetch starts, and replaced only by
     * a fully parsed successful answer.
     */
    private static ArrayList<CrossPromoMainModel> crossPromoMainList;
    private boolean isLoaded = false;

    public static CrossPromoManager getInstance() {
        if (sInstance == null) {
            sInstance = new CrossPromoManager();
        }

        return sInstance;
    }

    public boolean isEnabled(){ return null != gameId; }

    /**
     * Looks only at the first campaign: if campaign 0 has no images and campaign 1 has three, the
     * result is still false. It is also false while a fetch is in flight, since the list is empty
     * then.
     */
    public boolean toShowCP() {
        if(!isEnabled()) return false;

        if(crossPromoMainList == null) {
            MyLog("crossPromoMainList is null 222222");
            return false;
        }

        if(crossPromoMainList.size() <= 0) {
            MyLog("No more CrossPromo Images to show 00000");
            return false;
        }
        else{
            if(crossPromoMainList.get(0).getImagesItems().size() > 0) {
                return true;
            }
            else {
                MyLog("No more CrossPromo Images to show 11111");
                return false;
            }
        }
    }

    /**
     * Only stores settings; nothing is fetched until init is called afterwards.
     */
    public void enable(String game_id, String ad_spot_id, String ad_type, boolean debug, boolean sdk_debug, boolean auto_scroll, int auto_scroll_delay, int auto_scroll_period) {
        gameId = game_id;
        adSpotId = ad_spot_id;
        this.ad_type = ad_type;
        this.sdk_debug = sdk_debug;
        this.debug = debug;
        this.auto_scroll = auto_scroll;
        this.auto_scroll_delay = auto_scroll_delay;
        this.auto_scroll_period = auto_scroll_period;
    }

    /**
     * Returns true once an activity and game id are present, even when offline or when the fetch
     * later fails, so the result says only that setup ran. Each call starts a new fetch and
     * replaces the image loader with a fresh cache.
     */
    public boolean init(Activity activity) {
        if(activity == null || !isEnabled()) {
            MyLog("CrossPromo Init failed");
            return false;
        }

        mActivity = activity;
        mContext = activity.getApplication();

        sInstance.isLoaded = false;

        // Creating the queue here means getRequestQueue() returns it instead of building its own
        // disk-cached queue. A later init reuses it.
        if (mCrossPromoRequestQueue == null)
            mCrossPromoRequestQueue = Volley.newRequestQueue(sInstance.mContext);
        // LruCache with the default size measure counts entries, so this cache holds up to 50
        // bitmaps whatever their byte size.
        mCrossPromoImageLoader = new ImageLoader(mCrossPromoRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(50);

            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }

            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }
        });

        // When offline no request is sent and the list keeps its earlier value, null on a first
        // run, so isCPReady reports false.
        if(CrossPromoUtils.isConnectingToInternet(sInstance.mContext))
            fetchCrossPromoData(sInstance.gameId, sInstance.adSpotId);
        else
            MyLog(strInternetConnectionErrorMsg);

        return true;
    }

    public boolean isAutoScroll() {
        return auto_scroll;
    }

    /**
     * toShowCP already checks isEnabled, so this returns the same value as toShowCP.
     */
    public boolean isCPReady() {
        return (isEnabled() && toShowCP());
    }

    /**
     * Does not check isCPReady itself; callers check readiness first, and init must have set
     * mActivity and mContext.
     */
    public void showCP() {
        if(!isEnabled()) return;

        HashMap<String, String> param = new HashMap<>();
        param.put("Action", "Open");
        param.put("gameId", sInstance.gameId);
        param.put("AdSpotId", sInstance.adSpotId);
        param.put("Value", sInstance.ad_type);
        // The funnel event carries Action "Open", the game id, the ad spot id, and the ad type
        // under "Value".
        AdsFunnel.getInstance().crossPromoEvent(param);

        CrossPromoViewPagerImageActivity.init(this, sdk_debug);

        // The extras pass the ad type as "Value" and the spot id as "AdSpotId" to the pager
        // activity.
        Intent i = new Intent(sInstance.mContext, CrossPromoViewPagerImageActivity.class);
        i.putExtra("Value", sInstance.ad_type);
        i.putExtra("AdSpotId", sInstance.adSpotId);
        sInstance.mActivity.startActivity(i);
    }

    /**
     * Logs at error level, and only when sdk_debug is on.
     */
    private void MyLog(String msg) {
        if(sdk_debug)
            Log.e(TAG, msg);
    }

    private void fetchCrossPromoData(String strGameId, String strAdSpotId) {
        String tag_json_obj = "json_obj_req_get_cross_promo_resources";
        // The game id is appended as the last path segment of the campaign endpoint under baseUrl.
        String url = baseUrl + "/playon/crosscampaign/getcrosscampaign/" + strGameId;
        if(sInstance.sdk_debug) Log.v(TAG, url);
        // Emptied before sending, so toShowCP reports false until a successful answer arrives; on
        // any failure the list stays empty.
        crossPromoMainList = new ArrayList<>();

        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(sInstance.sdk_debug) Log.e(TAG+"_CROSS_PROMO_DATA", response);
                try {
                    // Read into a list of its own, put in place only once the whole answer is read:
                    // a second answer replaces the list, and a broken one leaves it as it was.
                    ArrayList<CrossPromoMainModel> mainList = new ArrayList<>();
                    JSONObject mainJsonObject = new JSONObject(response);
                    // getString throws if "Success" is missing, which the catch below absorbs; any
                    // value other than "true", ignoring case, leaves the list empty.
                    String status = mainJsonObject.getString("Success");
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray dataArray = mainJsonObject.getJSONArray("Data");
                        // Every field is read with getString or getJSONArray, so one missing key
                        // in any campaign, spot or image throws and the whole answer is dropped.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jObject = dataArray.getJSONObject(i);
                            String strCampaignName = jObject.getString("campaignname");
                            String strDescription = jObject.getString("description");
                            String strStatus = jObject.getString("status");
                            String strLayout = jObject.getString("layout");
                            String strFrequency = jObject.getString("frequency");
                            String strFormat = jObject.getString("format");
                            String strAutoShuffle = jObject.getString("autoshuffle");

                            CrossPromoMainModel cpm = new CrossPromoMainModel();
                            cpm.setCampaignName(strCampaignName);
                            cpm.setCampaignDesription(strDescription);
                            cpm.setCampaignStatus(strStatus);
                            cpm.setCampaignLayout(strLayout);
                            cpm.setCampaignFrequency(strFrequency);
                            cpm.setCampaignFormat(strFormat);
                            cpm.setAutoShuffle(strAutoShuffle);

                            ArrayList<CrossPromoSpotModel> spotItemsList = new ArrayList<>();
                            JSONArray subSpotArray = jObject.getJSONArray("spot");
                            for (int j = 0; j < subSpotArray.length(); j++) {
                                JSONObject jSpotObject = subSpotArray.getJSONObject(j);
                                String strSpotId = jSpotObject.getString("spotid");
                                String strSpotName = jSpotObject.getString("spotname");
                                String strGameSpotName = jSpotObject.getString("game_spot_name");
                                CrossPromoSpotModel csm = new CrossPromoSpotModel();
                                csm.setSpotId(strSpotId);
                                csm.setSpotName(strSpotName);
                                csm.setGameSpotName(strGameSpotName);
                                spotItemsList.add(csm);
                            }

                            ArrayList<CrossPromoImagesModel> imagesItemsList = new ArrayList<>();
                            JSONArray subImagesArray = jObject.getJSONArray("images");
                            for (int k = 0; k < subImagesArray.length(); k++) {
                                JSONObject jImagesObject = subImagesArray.getJSONObject(k);
                                String strAdId = jImagesObject.getString("addid");
                                String strAdName = jImagesObject.getString("addname");
                                String strPackageName = jImagesObject.getString("packagename");
                                String strAdImagePath = jImagesObject.getString("filepath");
                                String strAdUrl = jImagesObject.getString("addurl");
                                String strAdVideoUrl = jImagesObject.getString("videourl");
                                String strPriority = jImagesObject.getString("priority");
                                String strAdStatus = jImagesObject.getString("status");

                                CrossPromoImagesModel cim = new CrossPromoImagesModel();
                                cim.setAdId(strAdId);
                                cim.setAdName(strAdName);
                                cim.setPackageName(strPackageName);
                                cim.setAdImagePath(strAdImagePath);
                                cim.setAdUrl(strAdUrl);
                                cim.setAdVideoUrl(strAdVideoUrl);
                                cim.setPriority(strPriority);
                                cim.setAdStatus(strAdStatus);

                                // Keeps an image only if its status is "Active", ignoring case,
                                // and its package is not installed: of three images, one
                                // "Inactive" and one installed, one remains. A campaign is still
                                // added with zero images.
                                if(strAdStatus.equalsIgnoreCase("Active"))
                                    if(!CrossPromoUtils.isAppInstalled(sInstance.mContext, strPackageName))
                                        imagesItemsList.add(cim);
                            }

                            cpm.setSpotItems(spotItemsList);
                            cpm.setImagesItems(imagesItemsList);

                            mainList.add(cpm);
                        }
                        crossPromoMainList = mainList;

                        // The saved JSON is a Gson array of the campaign models under
                        // "CROSS_PROMO_MAIN_LIST"; commit writes synchronously on the delivering
                        // thread.
                        SharedPreferences.Editor appSharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(sInstance.mContext).edit();
                        Gson gson = new Gson();
                        String jsonPromoMainList = gson.toJson(crossPromoMainList);
                        appSharedPrefsEditor.putString("CROSS_PROMO_MAIN_LIST", jsonPromoMainList);
                        appSharedPrefsEditor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(sInstance.sdk_debug) Log.e(TAG, "Error: populateAllGameData:: " + error.getMessage());
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before the NetworkError branch to be reported as a timeout. Every branch only
                // logs.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    if(sInstance.sdk_debug) Log.e(TAG, "Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    if(sInstance.sdk_debug) Log.e(TAG, "AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    if(sInstance.sdk_debug) Log.e(TAG, "ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    // MyLog checks sdk_debug again, so the outer test only skips the call.
                    if(sInstance.sdk_debug) MyLog(strInternetConnectionErrorMsg);
                } else if (error instanceof ParseError) {
                    if(sInstance.sdk_debug) Log.e(TAG, "ParseError. Try again");
                }
            }
        });

        // A 30 000 ms first timeout with 3 retries and the default backoff multiplier of 1 gives
        // up to four attempts with timeouts of 30, 60, 120 and 240 seconds, as each retry adds the
        // current timeout times the multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Logs every event at verbose level whether or not sdk_debug is on.
     */
    @Override
    public void onListenEvents(String eventName, HashMap<String, String> mapEventsParams) {
        Log.v(TAG, "Event :: " + eventName);
    }

    /**
     * For each campaign with a spot whose game spot name matches strAdSpotId, ignoring case, walks
     * its images. With auto-shuffle "Yes" each non-installed image's path replaces imageUrl, so
     * the last one wins. Otherwise an image is considered only when its priority string equals its
     * 1-based position; the image at index 2 must have priority "3". The chosen path is only
     * logged, when sdk_debug is on.
     */
    @Override
    public void onResponseReceived(ArrayList<CrossPromoMainModel> mainItemsList, String strAdSpotId) {
        String imageUrl = "";
        ArrayList<CrossPromoSpotModel> spotList;
        String campaignSpotId = "";
        ArrayList<CrossPromoImagesModel> imageList;
        String gamePackageName = "";
        String priority;
        String crossPromoTypeFormat;
        String autoShuffle;

        for (int i = 0; i < mainItemsList.size(); i++) {
            spotList = mainItemsList.get(i).getSpotItems();
            for (int j = 0; j < spotList.size(); j++) {
                campaignSpotId = spotList.get(j).getGameSpotName();
                if (campaignSpotId.equalsIgnoreCase(strAdSpotId)) {
                    imageList = mainItemsList.get(i).getImagesItems();
                    crossPromoTypeFormat = mainItemsList.get(i).getCampaignFormat();
                    autoShuffle = mainItemsList.get(i).getAutoShuffle();
                    for (int k = 0; k < imageList.size(); k++) {
                        if(autoShuffle.equalsIgnoreCase("Yes")){
                            gamePackageName = imageList.get(k).getPackageName();
                            if(!CrossPromoUtils.isAppInstalled(sInstance.mContext, gamePackageName)) {
                                imageUrl = imageList.get(k).getAdImagePath();
                                if(crossPromoTypeFormat.equalsIgnoreCase("Image")) {
                                    if(sInstance.sdk_debug) Log.e(TAG, "00000000000 imageUrl :: " + imageUrl);
                                }
                            }
                            else if(sInstance.sdk_debug) Log.i(TAG, "********************* GAME ALREADY INSTALLED 1111 *****************************");
                        }
                        else {
                            priority = imageList.get(k).getPriority();
                            if(priority.equalsIgnoreCase((k + 1) + "")) {
                                gamePackageName = imageList.get(k).getPackageName();
                                if(!CrossPromoUtils.isAppInstalled(sInstance.mContext, gamePackageName)) {
                                    imageUrl = imageList.get(k).getAdImagePath();
                                    if(crossPromoTypeFormat.equalsIgnoreCase("Image")) {
                                        if(sInstance.sdk_debug) Log.i(TAG, "imageUrl :: " + imageUrl);
                                        // Leaves only the image loop; the spot and campaign loops
                                        // go on, so a later matching spot can replace imageUrl.
                                        break;
                                    }
                                }
                                if(sInstance.sdk_debug) Log.i(TAG, "********************* GAME ALREADY INSTALLED 222 *****************************");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After init this returns the queue made there. Before init, mContext is null, the resulting
     * exception is caught and null is returned; otherwise a queue with a 10 MB disk cache in the
     * app cache directory is built and started once.
     */
    public RequestQueue getRequestQueue() {
        RequestQueue queue;
        try{
            if (this.mCrossPromoRequestQueue == null) {
                Cache cache = new DiskBasedCache(sInstance.mContext.getCacheDir(), 10 * 1024 * 1024); // 10MB cap
                Network network = new BasicNetwork(new HurlStack());
                this.mCrossPromoRequestQueue = new RequestQueue(cache, network);
                this.mCrossPromoRequestQueue.start();
            }

            queue = this.mCrossPromoRequestQueue;
        } catch(Exception e) {
            e.printStackTrace();
            queue = null;
        }

        return queue;
    }

    /**
     * Once init has run the loader already exists with its 50-entry cache, so
     * CrossPromoLruBitmapCache is used only when this is called before init.
     */
    public ImageLoader getImageLoader() {
        try{ getRequestQueue(); }
        catch(Exception e){ e.printStackTrace(); }
        if (mCrossPromoImageLoader == null) {
            mCrossPromoImageLoader = new ImageLoader(this.mCrossPromoRequestQueue, new CrossPromoLruBitmapCache());
        }

        return mCrossPromoImageLoader;
    }

    /**
     * A null or empty tag falls back to TAG; the fetch passes its own tag, so
     * cancelPendingRequests can cancel it on its own.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        try{ getRequestQueue().add(req); }
        catch(Exception e){ e.printStackTrace(); }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        try{ getRequestQueue().add(req); }
        catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Does nothing if no queue has been created yet.
     */
    public void cancelPendingRequests(Object tag) {
        if (mCrossPromoRequestQueue != null) {
            mCrossPromoRequestQueue.cancelAll(tag);
        }
    }
}
