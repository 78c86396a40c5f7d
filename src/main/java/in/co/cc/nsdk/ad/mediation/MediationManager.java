/*
 * Turns per-network config entries into ad adapter instances, ranks them by their video and
 * interstitial priorities, pre-caches the top few, and serves show requests from the first ready
 * adapter. The fallback order is a video adapter, then an interstitial adapter, then the house-ads
 * singleton. setNetworkData must run before init, because init walks networkParams. init builds
 * mediation_networks and two sorted NetworkPriority lists that hold indices into it, then issues
 * the first cache requests. Availability checks log one event per spot and snapshot their result
 * into fields, and the following show call reports that snapshot.
 */
package in.co.cc.nsdk.ad.mediation;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdsNetworkCommon;
import in.co.cc.nsdk.ad.AdsNetworks;
import in.co.cc.nsdk.ad.EventTracker;
import in.co.cc.nsdk.ad.NetworkParams;
import in.co.cc.nsdk.ad.NetworkPriority;
import in.co.cc.nsdk.ad.adapters.AdMobManager;
import in.co.cc.nsdk.ad.adapters.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.adapters.FANManager;
import in.co.cc.nsdk.ad.adapters.HouseAdsManager;
import in.co.cc.nsdk.ad.adapters.InMobiManager;
import in.co.cc.nsdk.ad.adapters.IronSourceManager;
import in.co.cc.nsdk.ad.adapters.MobVistaManager;
import in.co.cc.nsdk.ad.adapters.PokktManager;
import in.co.cc.nsdk.ad.adapters.UnityAdsManager;
import in.co.cc.nsdk.ad.adapters.VungleManager;
import in.co.cc.nsdk.ad.adapters.ZaprManager;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class MediationManager {
	/**
	 * Filled by setNetworkData with one entry per Incentive, in list order; init reads it, so it
	 * must be set before init runs.
	 */
	public NetworkParams networkParams[];
	private static MediationManager sInstance;

	/**
	 * Static counters, sent as spot_index in every tracked event; only incrementSpotIndex advances
	 * them.
	 */
	public static int spotIndexVideo = 0;
	public static int spotIndexInterstitial = 0;
	public Activity mActivity;

	private boolean sequential = false;
	private boolean cache_top_priority = false;
	private boolean video_cache_on_weightage = false;
	private boolean ads_cache_on_weightage = false;

	private int retryVideos = 5;
	private int retryInterstitial = 5;

	/**
	 * Keep the configured retry counts so resetRetryVideo and resetRetryInterstitial can restore
	 * the working counters above to them.
	 */
	private int localRetryVideos = 5;
	private int localRetryInterstitial = 5;
	private boolean mediationLog = false;
	private boolean isMediationInit = false;

	/**
	 * Number of ranked entries the initial cache pass requests; these defaults hold unless an
	 * enabled "sequential" config entry replaces them.
	 */
	private int FETCH_TOP_VIDEO = 2;
	private int FETCH_TOP_INTERSTITIAL = 3;

	/**
	 * When true, the zaprads network is left out at init unless record-audio permission is already
	 * granted.
	 */
	private boolean checkZaprPermission = false;

	/**
	 * Adapters in the order init created them; the priority lists store positions in this list, so
	 * entries must not be removed or reordered after init.
	 */
	public ArrayList<AdsNetworks> mediation_networks = new ArrayList<AdsNetworks>();

	private HashMap<String, String> hashParams = new HashMap<String, String>();

	/**
	 * Initial state given to every NetworkPriority that init creates.
	 */
	private final int IDLE = -1;

	/**
	 * Action values for adsSpotCount: a check comes from an availability query, show from a show
	 * request, and shown follows the adapter's show call.
	 */
	private final String OPPORTUNITY_CHECK = "opportunitycheck";
	private final String OPPORTUNITY_SHOW = "opportunitytoshow";
	private final String OPPORTUNITY_SHOWN = "opportunityshown";

	/**
	 * Limit the availability-check event to one per spot; the show methods clear them so the next
	 * check is logged again.
	 */
	private boolean isVideoSpotGenerated = false;
	private boolean isInterstitialSpotGenerated = false;

	/**
	 * Names init will build adapters for; "house_ads" is listed but has no switch case, so it
	 * falls to default and is skipped; house ads come only from HouseAdsManager.
	 */
	public String[] mediation_partners = { "pokkt", "unityads", "zaprads", "ironsrc", "admob", "mobvista", "inmobi",
			"dfp_cp", "fan", "vungle", "house_ads" };

	/**
	 * After init sorts them, position 0 is tried first by every cache, check and show loop; a
	 * network's position is also written to the adapter as its live priority.
	 */
	public ArrayList<NetworkPriority> video_priorities = new ArrayList<NetworkPriority>();
	public ArrayList<NetworkPriority> interstitial_priorities = new ArrayList<NetworkPriority>();
	public Long videoStartTime = Long.valueOf(0);
	public Long interstitialStartTime = Long.valueOf(0);

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static MediationManager getInstance() {
		if (sInstance == null) {
			sInstance = new MediationManager();
		}
		return sInstance;
	}

	private void MyLog(String Message) {
		Log.e("MediationManager", Message);
	}

	/**
	 * Writes through sInstance, so the values land on the singleton whatever the receiver is. init
	 * calls this while still looping over config entries, so new fetch-top counts are in place
	 * before the initial cache pass runs after the loop.
	 */
	public void setSequentialData(boolean sequential, boolean cache_top_priority, boolean video_cache_on_weightage,
			boolean ads_cache_on_weightage, int retry_video, int retry_interstitial, boolean mediationLog,
			int fetchTopVideo, int fetchTopInterstitial, boolean checkZaprPermission) {
		sInstance.sequential = sequential;
		sInstance.cache_top_priority = cache_top_priority;
		sInstance.video_cache_on_weightage = video_cache_on_weightage;
		sInstance.ads_cache_on_weightage = ads_cache_on_weightage;
		sInstance.retryVideos = retry_video;
		sInstance.retryInterstitial = retry_interstitial;

		sInstance.localRetryVideos = retry_video;
		sInstance.localRetryInterstitial = retry_interstitial;

		sInstance.mediationLog = mediationLog;

		sInstance.FETCH_TOP_VIDEO = fetchTopVideo;
		sInstance.FETCH_TOP_INTERSTITIAL = fetchTopInterstitial;

		sInstance.checkZaprPermission = checkZaprPermission;

		MyLog("setSequential " + sInstance.sequential + " " + sInstance.cache_top_priority + " " + sInstance.retryVideos + " " + sInstance.retryInterstitial + " " + sInstance.mediationLog + " " + sInstance.FETCH_TOP_VIDEO + " " + sInstance.FETCH_TOP_INTERSTITIAL);
	}

	public void resetRetryVideo() {
		sInstance.retryVideos = sInstance.localRetryVideos;
	}

	public void resetRetryInterstitial() {
		sInstance.retryInterstitial = sInstance.localRetryInterstitial;
	}

	public boolean isSequential() {
		return getInstance().sequential;
	}

	public boolean isCacheFromTop() {
		return sInstance.cache_top_priority;
	}

	public boolean isVideoCacheOnWeightage() {
		return sInstance.video_cache_on_weightage;
	}

	public boolean isAdsCacheOnWeightage() {
		return sInstance.ads_cache_on_weightage;
	}

	/**
	 * Keeps the Incentive order; an empty list yields an empty array, and init then registers no
	 * networks.
	 */
	public void setNetworkData(List<Incentive> sdk) {
		NetworkParams params[] = new NetworkParams[sdk.size()];
		int i = 0;
		for (Incentive incentive : sdk) {
			params[i] = NetworkParams.getInstance(incentive);
			i++;
		}
		networkParams = params;
	}

	/**
	 * Runs its body only while isMediationInit is false, and sets it true at the end, so a second
	 * call does nothing.
	 */
	public void init(Activity a, VideoCallback listener, InterstitialCallback iListener, BannerCallback bListener) {
		if(!isMediationInit){
			mActivity = a;
			EventTracker.setListener(listener, iListener);

			isMediationInit = false;

			for (int i = 0; i < networkParams.length; i++) {
				// Disabled entries are skipped entirely, including a "sequential" entry, so its
				// settings apply only when that entry is enabled.
				if (networkParams[i].getEnable()) {
					AdsNetworks adsNetworks = new AdsNetworks();
					adsNetworks.enable = networkParams[i].getEnable();
					adsNetworks.name = networkParams[i].getName();
					// Names outside mediation_partners go to the "sequential" check; any other
					// name is ignored.
					if (Arrays.asList(mediation_partners).contains(adsNetworks.name)) {
						switch (adsNetworks.name) {
						case "pokkt":
							adsNetworks.reference = new PokktManager();
							break;
						case "unityads":
							adsNetworks.reference = new UnityAdsManager();
							break;
						case "zaprads":

							boolean askForPermission = true;
							// The network is dropped only when the check is switched on and the
							// permission is missing; otherwise it is always added.
							if(sInstance.checkZaprPermission && !GeneralUtil.isRecordAudioGranted()) {
								askForPermission = false;
							}

							if(askForPermission){
								adsNetworks.reference = new ZaprManager();
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("data_sdk_enable", "" + networkParams[i].getZaprDataEnable());
								params.put("skippable", "" + networkParams[i].getSkippable());
								adsNetworks.reference.setRestParams(params);

							}else{
								// Skips to the next config entry, so this network gets no enable
								// call, init or priority entry.
								continue;
							}
							break;

						case "ironsrc":
							adsNetworks.reference = new IronSourceManager();
							break;
						case "admob":
							adsNetworks.reference = new AdMobManager();
							break;
						case "mobvista":
							adsNetworks.reference = new MobVistaManager();
							HashMap<String, String> params_mobvista = new HashMap<String, String>();
							params_mobvista.put("rv_unit_id", networkParams[i].getZoneIDVideo());
							params_mobvista.put("vi_unit_id", networkParams[i].getZoneIdVideoInt());
							params_mobvista.put("reward_vid", networkParams[i].getRewardVideoId());
							adsNetworks.reference.setRestParams(params_mobvista);
							break;
						case "inmobi":
							adsNetworks.reference = new InMobiManager();
							break;

						case "dfp_cp":
							adsNetworks.reference = new DFPCrosspromoManager();

							HashMap<String, String> params_dfp = new HashMap<String, String>();
							params_dfp.put("cache_onfail", "" + networkParams[i].getCacheOnFail());
							params_dfp.put("delay_time", "" + networkParams[i].getDelayTime());
							params_dfp.put("gamePackages", networkParams[i].getPackages());
							params_dfp.put("retry", "" + networkParams[i].getRetry());
							adsNetworks.reference.setRestParams(params_dfp);
							break;
						case "fan":
							adsNetworks.reference = new FANManager();
							break;
						case "vungle":
							adsNetworks.reference = new VungleManager();
							break;
						default:
							continue;
						}

						// Common setup applied to every adapter the switch created, after any
						// network-specific rest params.
						adsNetworks.reference.enable(networkParams[i].getEnable(), networkParams[i].getTAG(), networkParams[i].getKey(), networkParams[i].getKey2(), networkParams[i].getSdkDebug(), networkParams[i].getTestAds());
						adsNetworks.reference.setAdsKeys(networkParams[i].getVideoKey(), networkParams[i].getInterstitialKey());
						adsNetworks.reference.setPriorities(networkParams[i].getPriority(), networkParams[i].getAdsPriority(), networkParams[i].getVideoEnable(), networkParams[i].getInterstitial());

						adsNetworks.reference.rtCounterVideo = networkParams[i].getTimeoutVideo();
						adsNetworks.reference.rtCounterInterstitial = networkParams[i].getTimeoutInterstitial();

						// A network is initialised and registered only if at least one format is
						// enabled with a non-negative priority. Example: video enabled at -1 and
						// interstitial enabled at 2 registers it, and it then appears only in
						// interstitial_priorities.
						if ((adsNetworks.reference.isVideoEnable() && adsNetworks.reference.getVideoPriority() >= 0) || (adsNetworks.reference.isInterstitialEnable() && adsNetworks.reference.getInterstitialPriority() >= 0)) {
							adsNetworks.reference.init(a);
							mediation_networks.add(adsNetworks);
						}

						if ((adsNetworks.reference.isVideoEnable() && adsNetworks.reference.getVideoPriority() >= 0)) {
							// size() - 1 points at the entry the block above just added. That holds
							// because this condition is a subset of that block's, so the network has
							// always been appended first.
							video_priorities.add(new NetworkPriority(adsNetworks.name, mediation_networks.size() - 1, adsNetworks.reference.getVideoPriority(), IDLE));
						}
						if ((adsNetworks.reference.isInterstitialEnable() && adsNetworks.reference.getInterstitialPriority() >= 0)) {
							interstitial_priorities.add(new NetworkPriority(adsNetworks.name, mediation_networks.size() - 1, adsNetworks.reference.getInterstitialPriority(), IDLE));
						}
					} else if (adsNetworks.name.equals("sequential")) {
						setSequentialData(networkParams[i].getEnable(), networkParams[i].getCacheTopPriority(), networkParams[i].getVideoCacheOnWeightage(), networkParams[i].getInterstitialCacheOnWeightage(), networkParams[i].getRetryVideo(), networkParams[i].getRetryInterstitial(), networkParams[i].getMediationLog(), networkParams[i].getFetchTopVideo(), networkParams[i].getFetchTopInterstitial(), networkParams[i].getZaprPermissionCheck());
					}
				}
			}

			// Sorting must come before setLivePriorities, which writes list positions, and before
			// the initial cache pass, which requests the top positions.
			Collections.sort(video_priorities);
			Collections.sort(interstitial_priorities);

			setLivePriorities();

			// Reference points for start_to_action_time in every later event.
			videoStartTime = System.currentTimeMillis();
			interstitialStartTime = System.currentTimeMillis();

			// House ads get their own init and are never in the priority lists, so they serve only
			// as the final fallback.
			HouseAdsManager.getInstance().init(a);
			
			initialVideoCache();
			initialInterstitialCache();
			isMediationInit = true;
		}
	}

	/**
	 * Example: if the sorted video list holds B then A, B gets video_live_priority 0 and A gets 1.
	 */
	private void setLivePriorities() {
		for (int j = 0; j < video_priorities.size(); j++) {
			mediation_networks.get(video_priorities.get(j).index).reference.video_live_priority = j;
		}
		for (int j = 0; j < interstitial_priorities.size(); j++) {
			mediation_networks.get(interstitial_priorities.get(j).index).reference.interstitial_live_priority = j;
		}
	}

	/**
	 * Calls cacheVideo for positions 0 up to FETCH_TOP_VIDEO - 1, capped by the list size. With
	 * FETCH_TOP_VIDEO 2 and five entries, it calls cacheVideo(0) and cacheVideo(1), then stops
	 * when nextIndex reaches 2. The check follows the call, so a value of 0 or less still caches
	 * position 0 when the list is not empty.
	 */
	private void initialVideoCache() {
		ListIterator<NetworkPriority> video_iterator = video_priorities.listIterator();

		while (video_iterator.hasNext()) {
			cacheVideo(video_iterator.nextIndex());
			video_iterator.next();
			if (video_iterator.nextIndex() >= FETCH_TOP_VIDEO)
				break;
		}
	}

	/**
	 * The argument is a position in the sorted list, not a priority value; a position at or past
	 * the end does nothing, and it must not be negative.
	 */
	public void cacheVideo(int priority) {
		if (priority < video_priorities.size()) {
			for (int j = 0; j < video_priorities.size(); j++) {
				// While any video network is loaded, no new cache request is issued. A second
				// call from initialVideoCache can therefore do nothing if the first call already
				// moved a network into that state.
				if (mediation_networks.get(video_priorities.get(j).index).reference.VIDEO_STATE == AdsNetworkCommon.ACTION_LOADED) {
					return;
				}
			}
			if (priority < video_priorities.size()) {
				System.out.println("cacheVideo " + video_priorities.get(priority).name + " priority " + video_priorities.get(priority).priority + " STATE " + video_priorities.get(priority).state);
				mediation_networks.get(video_priorities.get(priority).index).reference.cacheVideo();
			}
		}
	}

	/**
	 * Snapshot of the last logged availability check; showVideo reports these in its
	 * "opportunitytoshow" event. isVideoAvailable shadows them with locals, so only
	 * videoStatusParams changes them.
	 */
	boolean videoAvailable = false;
	String video_network = null;
	String show_as_video = null;

	/**
	 * Returns true if any video adapter, any interstitial adapter or house ads is ready, in that
	 * order. show_as records which kind was found.
	 */
	public boolean isVideoAvailable() {

		boolean videoAvailable = false;
		String video_network = null;
		String show_as_video = null;

		for (int i = 0; i < video_priorities.size(); i++) {
			videoAvailable = mediation_networks.get(video_priorities.get(i).index).reference.isVideoAvailable();
			if (videoAvailable) {
				video_network = mediation_networks.get(video_priorities.get(i).index).reference.TAG;
				show_as_video = "video";
				break;
			}
		}
		if (videoAvailable == false) {
			for (int i = 0; i < interstitial_priorities.size(); i++) {
				videoAvailable = mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady();
				if (videoAvailable) {
					video_network = mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG;
					show_as_video = "interstitial";
					break;
				}
			}
		}

		if (videoAvailable == false) {
			// The network is reported as house_ads even when house ads are not ready and the
			// result is false.
			video_network = "house_ads";
			show_as_video = "interstitial";
			videoAvailable = HouseAdsManager.getInstance().isInterstitialReady();
		}

		// Only the first check after a show logs and snapshots; later checks still return a fresh
		// result but leave the snapshot as it was.
		if (!isVideoSpotGenerated) {
			adsSpotCount(AdsNetworkCommon.TYPE_VIDEO, OPPORTUNITY_CHECK, video_network, show_as_video, videoAvailable, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
			videoStatusParams(video_network, show_as_video, videoAvailable);
			isVideoSpotGenerated = true;
		}
		return videoAvailable;
	}

	private void videoStatusParams(String video_network, String show_as_video, boolean adsAvailable) {
		this.video_network = video_network;
		this.show_as_video = show_as_video;
		this.videoAvailable = adsAvailable;
	}

	/**
	 * The "opportunitytoshow" event uses the snapshot from the last logged check, which may differ
	 * from what is ready now. Selection then repeats the same order as isVideoAvailable.
	 */
	public void showVideo() {

		adsSpotCount(AdsNetworkCommon.TYPE_VIDEO, OPPORTUNITY_SHOW, video_network, show_as_video, videoAvailable, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
		isVideoSpotGenerated = false;

		System.out.println("ShowVideo Video");
		for (int i = 0; i < video_priorities.size(); i++) {

			if (mediation_networks.get(video_priorities.get(i).index).reference.isVideoAvailable()) {

				mediation_networks.get(video_priorities.get(i).index).reference.showVideo();

				adsSpotCount(AdsNetworkCommon.TYPE_VIDEO, OPPORTUNITY_SHOWN, mediation_networks.get(video_priorities.get(i).index).reference.TAG, "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
				isVideoSpotGenerated = false;
				return;
			}
		}

		System.out.println("ShowVideo Interstitial");
		for (int i = 0; i < interstitial_priorities.size(); i++) {

			if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {

				System.out.println("ShowVideo Interstitial Name " + mediation_networks.get(interstitial_priorities.get(i).index).name + " " + mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady());

				// Passes true here, while showInterstitial passes false, so the adapter can tell a
				// video-slot show from an interstitial one.
				mediation_networks.get(interstitial_priorities.get(i).index).reference.showInterstitial(true);

				adsSpotCount(AdsNetworkCommon.TYPE_VIDEO, OPPORTUNITY_SHOWN, mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG, "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
				isVideoSpotGenerated = false;
				return;
			}
		}

		System.out.println("ShowVideo HouseAds");

		// Reached when no adapter is ready; house ads are shown without checking their readiness,
		// and the event still reports the ad as available.
		HouseAdsManager.getInstance().showInterstitial(true);
		adsSpotCount(AdsNetworkCommon.TYPE_VIDEO, OPPORTUNITY_SHOWN, "house_ads", "video", true, new Long((System.currentTimeMillis() - videoStartTime) / 1000).intValue());
		isVideoSpotGenerated = false;
	}

	/**
	 * Same pattern as initialVideoCache, bounded by FETCH_TOP_INTERSTITIAL and the size of
	 * interstitial_priorities.
	 */
	private void initialInterstitialCache() {

		ListIterator<NetworkPriority> interstitial_iterator = interstitial_priorities.listIterator();

		while (interstitial_iterator.hasNext()) {
			cacheInterstitial(interstitial_iterator.nextIndex());
			interstitial_iterator.next();
			if (interstitial_iterator.nextIndex() >= FETCH_TOP_INTERSTITIAL)
				break;
		}
	}

	/**
	 * Same rules as cacheVideo: the argument is a position in the sorted list, and a position at
	 * or past the end does nothing.
	 */
	public void cacheInterstitial(int priority) {

		if (priority < interstitial_priorities.size()) {
			for (int j = 0; j < interstitial_priorities.size(); j++) {
				// Any loaded interstitial network blocks a new cache request, as on the video
				// side.
				if (mediation_networks.get(interstitial_priorities.get(j).index).reference.INTERSTITIAL_STATE == AdsNetworkCommon.ACTION_LOADED) {
					return;
				}
			}
			if (priority < interstitial_priorities.size()) {
				mediation_networks.get(interstitial_priorities.get(priority).index).reference.cacheInterstitial();
			}
		}
	}

	/**
	 * Snapshot of the last logged interstitial check, set only through interstitialStatusParams
	 * and read by showInterstitial.
	 */
	private boolean interstitialAvailable = false;
	private String interstitial_network = null;

	public boolean isInterstitialReady() {

		boolean interstitialAvailable = false;
		String interstitial_network = null;

		for (int i = 0; i < interstitial_priorities.size(); i++) {
			interstitialAvailable = mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady();
			if (interstitialAvailable) {
				// Records the adapter's config name here, whereas the shown event in
				// showInterstitial reports the adapter TAG.
				interstitial_network = mediation_networks.get(interstitial_priorities.get(i).index).name;
				break;
			}
		}

		if (interstitialAvailable == false) {
			interstitial_network = "house_ads";
			interstitialAvailable = HouseAdsManager.getInstance().isInterstitialReady();

		}

		if (!isInterstitialSpotGenerated) {
			adsSpotCount(AdsNetworkCommon.TYPE_INTERSTITIAL, OPPORTUNITY_CHECK, interstitial_network, "interstitial", interstitialAvailable, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
			interstitialStatusParams(interstitial_network, interstitialAvailable);
			isInterstitialSpotGenerated = true;
		}
		return interstitialAvailable;
	}

	private void interstitialStatusParams(String interstitial_network, boolean interstitialAvailable) {
		this.interstitial_network = interstitial_network;
		this.interstitialAvailable = interstitialAvailable;
	}

	public void showInterstitial() {

		adsSpotCount(AdsNetworkCommon.TYPE_INTERSTITIAL, OPPORTUNITY_SHOW, interstitial_network, "interstitial", interstitialAvailable, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
		isInterstitialSpotGenerated = false;
		for (int i = 0; i < interstitial_priorities.size(); i++) {
			if (mediation_networks.get(interstitial_priorities.get(i).index).reference.isInterstitialReady()) {
				mediation_networks.get(interstitial_priorities.get(i).index).reference.showInterstitial(false);
				adsSpotCount(AdsNetworkCommon.TYPE_INTERSTITIAL, OPPORTUNITY_SHOWN, mediation_networks.get(interstitial_priorities.get(i).index).reference.TAG, "interstitial", true, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
				isInterstitialSpotGenerated = false;
				return;
			}
		}

		// Reached when no adapter is ready; house ads are shown without a readiness check.
		HouseAdsManager.getInstance().showInterstitial(false);
		adsSpotCount(AdsNetworkCommon.TYPE_INTERSTITIAL, OPPORTUNITY_SHOWN, "house_ads", "interstitial", true, new Long((System.currentTimeMillis() - interstitialStartTime) / 1000).intValue());
		isInterstitialSpotGenerated = false;
		return;
	}

	/**
	 * type is TYPE_VIDEO or TYPE_INTERSTITIAL. Any other value sends only session_id and device_id.
	 * Key names are kept as they stand because they are the logged event fields.
	 */
	private void adsSpotCount(int type, String action, String adsNetwork, String showAs, boolean adsAvailable, int action_time) {
		// One map is reused and cleared on each call, so no keys from an earlier event remain.
		// action_time is whole seconds from init, truncated: 2500 ms gives 2.
		hashParams.clear();
		if (type == AdsNetworkCommon.TYPE_VIDEO) {
			hashParams.put("ad_type", "video");
			hashParams.put("Ad Network", adsNetwork);
			hashParams.put("Action", action);
			hashParams.put("spot_index", "" + spotIndexVideo);
			hashParams.put("sopt_index_video", "" + spotIndexVideo);
			hashParams.put("ads_available", "" + adsAvailable);
			hashParams.put("start_to_action_time", "" + action_time);
			if (showAs != null && !showAs.isEmpty())
				hashParams.put("show_as", showAs);
		} else if (type == AdsNetworkCommon.TYPE_INTERSTITIAL) {
			hashParams.put("ad_type", "interstitial");
			hashParams.put("Ad Network", adsNetwork);
			hashParams.put("Action", action);
			hashParams.put("spot_index", "" + spotIndexInterstitial);
			hashParams.put("sopt_index_interstitial", "" + spotIndexInterstitial);
			hashParams.put("ads_available", "" + adsAvailable);
			hashParams.put("start_to_action_time", "" + action_time);
			if (showAs != null && !showAs.isEmpty())
				hashParams.put("show_as", showAs);
		}

		// Added for every type, including values other than the two handled above.
		hashParams.put("session_id", FlurryAgent.getSessionId());
		hashParams.put("device_id", NAZARASDK.Util.getUserId());
		EventTracker.logEvent(hashParams);
	}

	/**
	 * TYPE uses the same TYPE_ values as adsSpotCount. Only ACTION_SHOW_FAIL, ACTION_CLOSED and
	 * ACTION_GRATIFY advance the counter; any other value is ignored.
	 */
	public void incrementSpotIndex(int TYPE, int ACTION) {
		if (TYPE == AdsNetworkCommon.TYPE_INTERSTITIAL) {
			switch (ACTION) {
			case AdsNetworkCommon.ACTION_SHOW_FAIL:
				// After a close, gratify or show failure, the next event carries the new index, so
				// a check that follows a closed spot 0 reports spot_index 1.
				spotIndexInterstitial++;
				break;
			case AdsNetworkCommon.ACTION_CLOSED:
				spotIndexInterstitial++;
				break;
			case AdsNetworkCommon.ACTION_GRATIFY:
				spotIndexInterstitial++;
				break;
			default:
				break;
			}
		} else if (TYPE == AdsNetworkCommon.TYPE_VIDEO) {
			switch (ACTION) {
			case AdsNetworkCommon.ACTION_SHOW_FAIL:
				spotIndexVideo++;
				break;
			case AdsNetworkCommon.ACTION_CLOSED:
				spotIndexVideo++;
				break;
			case AdsNetworkCommon.ACTION_GRATIFY:
				spotIndexVideo++;
				break;
			default:
				break;
			}
		}
	}

	private boolean isInitialized() {
		if ((sInstance == null) || (mActivity == null)) {
			NLog.e("Video ad initialized");
			return false;
		}
		return true;
	}

	/**
	 * Forwards the lifecycle event to every registered adapter in creation order; house ads are
	 * not in this list and are not called.
	 */
	public void onPause() {
		if (getInstance().mediation_networks != null) {
			for (int i = 0; i < getInstance().mediation_networks.size(); i++) {
				getInstance().mediation_networks.get(i).reference.onPause();
			}
		}
	}

	/**
	 * Same forwarding as onPause, for resume.
	 */
	public void onResume() {
		if (getInstance().mediation_networks != null) {
			for (int i = 0; i < getInstance().mediation_networks.size(); i++) {
				getInstance().mediation_networks.get(i).reference.onResume();
			}
		}
	}

	/**
	 * Same forwarding as onPause, for destroy; the list and priority entries stay in place
	 * afterwards.
	 */
	public void onDestroy() {
		if (getInstance().mediation_networks != null) {
			for (int i = 0; i < getInstance().mediation_networks.size(); i++) {
				getInstance().mediation_networks.get(i).reference.onDestroy();
			}
		}
	}

}
