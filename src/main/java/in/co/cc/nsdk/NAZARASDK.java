/*
 * A static facade that a game calls for device, app and user data, analytics, push, ads,
 * subscriptions, rewards and referrals. init must run first: it creates the single instance
 * holding the application context, loads saved params from preferences, merges the caller's params
 * over them, runs module setup and builds the bitmap cache. Most nested classes then forward each
 * call to a manager singleton through sInstance's context, and return null, false, 0 or nothing
 * while isInitialized fails. initializeNSDK is a second, Activity-based step that installs the
 * crash handler and starts crash reporting, ads, cross promotion, force update, rate-us and the
 * subscription flow. Shared static state (sInstance, mActivity, the cache, the subscription flags)
 * ties these calls together, so the order of calls matters.
 */
package in.co.cc.nsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.nordedex.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nordedex.rewardsmodule.CampaignAvailabilityObserver;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.GetPlayerProfileObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.ScorePostObserver;
import com.nordedex.rewardsmodule.UpcomingCampaignsObserver;

import in.co.cc.nsdk.acquisition.AcquisitionListener;
import in.co.cc.nsdk.acquisition.InstallTrackListener;
import in.co.cc.nsdk.acquisition.ManageAcquisition;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.exitads.ExitAdsDFPManager;
import in.co.cc.nsdk.fabric.CrashlyticsManager;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.TelcoModel;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.event.EventBuilder;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager;
import in.co.cc.nsdk.modules.firebase.fpm.FPMManager;
import in.co.cc.nsdk.modules.firebase.referral.ReferralManager;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.modules.rewardmerchandise.RewardMerchandiseManager;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.FyberObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.subscription.CheckSubscriptionCallback;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.InitSubscriptionObserver;
import in.co.cc.nsdk.subscription.SubscriptionBase;
import in.co.cc.nsdk.subscription.SubscriptionDialogListener;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one instance, created only by init through the private constructor; all public entry
 * points are static and reach instance state through sInstance.
 */
public class NAZARASDK {

	/**
	 * Log tag shared by init, the subscription callbacks and the FirebaseNSDK helpers, so their
	 * lines can be filtered together.
	 */
	private static String TAG = "PROFILE_SDK";

	/** Faster Initialization Boolean Check For FirstTime  **/
	private static boolean isFirstLaunch;

	/**application Activity Object */
	public static Activity mActivity;

	/** application context */
	private Context mContext;

	/** custom implementation where storing context in it */
	private static NAZARASDK sInstance = null;

	/** boolean to enable the sdk in debug mode  or not */
	public static boolean isDebug = true;

	/** Constant Value For Encryption */
	public static String APP_NETWORK_KEY = null;
	/**
	 * Both this IV and APP_NETWORK_KEY are rebuilt at the start of every encrypt and decrypt call,
	 * so a value assigned here from outside never reaches a cipher operation.
	 */
	public static String APP_NETWORK_IV = null;

	/** holds parameters you provide along with sdk constants params as well */
	public HashMap<String, String> mParams;

	/**
	 * Later calls reuse the existing instance, so the context from the first call stays in place;
	 * each call still reloads params from preferences, merges param over them, reruns module setup
	 * and rebuilds the bitmap cache and complex preferences. A null param is ignored by addParams,
	 * leaving the stored params as they are.
	 */
	public static void init(Context aContext, HashMap<String, String> param) {
		// The instance must exist before addParams and initializeSdkModules run, because both go
		// through isInitialized and would silently do nothing while sInstance is null. Keeping the
		// application context rather than the passed one means the singleton does not hold an
		// Activity alive.
		if (sInstance == null)
			sInstance = new NAZARASDK(aContext.getApplicationContext());

		// read the first launch flag
		isFirstLaunch = SPManager.getInstance(aContext).isFirstLaunchSDK();

		// Logs the feature list at error level so it shows whatever log level NLog is set to.
		NLog.e("NSDK_FEATURES : " + Arrays.toString(AppConstants.NSDK_FEATURES.NEW_FEATURES));
		Log.e(TAG, "init() :: isFirstLaunch: " + !isFirstLaunch);
		/** initializing params */
		sInstance.mParams = PreferenceUtils.getParams(aContext);
		// overriding/updating new values for keys
		addParams(param);

		// various inits
		sInstance.initializeSdkModules(sInstance.getParams());

		// Cache Memory Init
		FirebaseNSDK.initcasheMemory();
	}

	/**
	 * Method for apps acquisitions - install referrer
	 */
    public static void sdkInstallReferrer() {
        // read the stored referrer after a delay on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable runs 4000 ms later on the main thread and reads sInstance.mContext without
        // an initialization check, so init must have completed before this method is called.
        handler.postDelayed(new Runnable() {

            // Reads the stored referrer map; a null map means no referrer was recorded and the
            // whole block is skipped.
            @Override
            public void run() {
                // INSTALL REFERRER
                HashMap<String , String> installData = (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
                // The install report goes out only when referrer data exists and the
                // "install_analytics" tracking value is not "INSTALL_SEND"; setInstallTracking is
                // called at the end of the block, after the events are logged, so later runs can
                // see that tracking was recorded.
                if (installData != null && !ManageInstallReceiver.getInstance().getInstallTracking(sInstance.mContext , "install_analytics").equals("INSTALL_SEND")) { // Install Tracking
                    // The referrer map is enriched in place with the user id (stored app id, else
                    // ANDROID_ID), a fixed app_name marker, the package, the version name and the
                    // local date and time, so server and analytics rows carry the same fields.
                    installData.put("android_id", Util.getUserId());
                    installData.put("app_name", "INSTALL_REFERRER");
                    installData.put("package_name", sInstance.mContext.getPackageName());
                    installData.put("app_version", Util.getAppVersion());
                    installData.put("app_date", Util.getCurrentDate().toString());
                    installData.put("app_time", Util.getCurrentTime().toString());

                    // The server call depends on Acquisition's source flag, which defaults to
                    // false; the TreasureData and Flurry events below are logged whatever that
                    // flag holds.
                    if(Acquisition.getSource()){
                        Api.sendInstallReferrer(installData, new InstallReferrerObserver() {
                            @Override
                            public void onInstallReferrerSend(boolean succes, String response) {
                                // The server's reply is only printed when isDebug is set; nothing
                                // else depends on the result.
                                SOP("====***** 1111 GCMIdObserver succes = " + succes + " response " + response);
                            }
                        });
                    }
                    // Both analytics calls receive the same map, so the TreasureData row and the
                    // Flurry event carry identical fields.
                    Analytics.TDLogEvent("sdk_install_referrer", installData);
                    Analytics.FlurryLogEvent("sdk_install_referrer", installData);
					// Pushes queued TreasureData events right away rather than waiting for a later
					// upload.
					Analytics.TreasureData.uploadEventsTD();
                    // Recorded after the events are queued and uploaded, so a crash before this
                    // line lets the next run attempt the report again.
                    ManageInstallReceiver.getInstance().setInstallTracking(true, sInstance.mContext);
                    // Debug-only trace that the install block ran.
                    NAZARASDK.SOP("=====***** NAZARASDK installTracking");
                }
            }
        }, 4000);
    }

	/**
	 * Order matters here: the initial config from the AppConfig_INITIAL_CONFIG param is saved
	 * before reflectFromAppConfig(0) converts stored values to runtime config, and storeAndroidId
	 * runs after, so DEVIE_ID is filled only when neither the caller nor earlier launches supplied
	 * it. The user and app managers are then created with the application context; every step
	 * relies on sInstance already being set.
	 */
	private void initializeSdkModules(HashMap<String, String> param) {

		/** Store the Mcc and mNc information */
        storeMccMnc();

		/** the app's initial config (param AppConfig_INITIAL_CONFIG) is the default config */
		AppConfigUtil.saveAppConfig(mContext, param.get("AppConfig_INITIAL_CONFIG"));

		/** convert store values to runtimeConfig */
		AppConfig.reflectFromAppConfig(0);

		/** save android id in cased user wants to override */
		storeAndroidId(param);

		//Initialise User Manager
		UserManager.getsInstance(mContext);

		//Initialise App Manager
		AppManager.getsInstance(mContext);
	}

	/**
	 * prints to Standard Output if debugging is enabled
	 *
	 * @param aMessage
	 */
	public static void SOP(String aMessage) {
		// isDebug starts true, so these prints appear until a caller sets it to false.
		if (isDebug)
			System.out.println(aMessage);
	}

	/**
	 * Read and store The Mcc And Mnc for user and show it on Dashboard <== for
	 * debug purposes <==
	 */
	private void storeMccMnc() {
		// The lookup below always runs on the fixed pair held in this array.
		int[] mccMnc = {0, 0};
        if (mccMnc != null) {
            // Resolves the telco line for the pair and hands it to SPManager's initial save.
            String line = TelcoModel.getEntireLineFromMccMnc(mccMnc[0], mccMnc[1]);
            SPManager.getInstance(sInstance.getContext()).initialSaveMCCMNC(line);
        }
	}

	/**
	 * Store Android Id To Preference Manager
	 */
	private void storeAndroidId(HashMap<String, String> param) {
		// Fills DEVIE_ID only when the merged params lack it, so a value passed by the caller or
		// saved by an earlier launch is kept; the key is used exactly as spelled and must match
		// wherever it is read.
		if (param.get("DEVIE_ID") == null) {
			HashMap<String, String> additonalParams = new HashMap<String, String>();
			// Uses the device's ANDROID_ID from Settings.Secure as the default.
			additonalParams.put("DEVIE_ID", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
			// addParams writes to memory and preferences, so the id is found on the next init and
			// this branch is then skipped.
			addParams(additonalParams);
		}
	}

	// ==============================================================================
	// ======= checks / getters / and setter for context =========
	// ==============================================================================
	private NAZARASDK(Context aContext) {
		// Private so that init is the only way to create the instance.
		setContext(aContext);
	}

	/**
	 * Every isInitialized check depends on this value being non-null.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Setting null here makes isInitialized fail, turning most facade calls into no-ops.
	 */
	public void setContext(Context aContext) {
		this.mContext = aContext;
	}

	// ==============================================================================
	// ======= checks / getters / and setter for params =========
	// ==============================================================================
	public HashMap<String, String> getParams() {
		// Returns the live map the SDK writes into, so a caller's changes to it show up in later
		// reads but are not written to preferences.
		return mParams;
	}

	/**
	 * Before init this returns the shared EMPTY_HASHMAP from NordedexConstants instead of null.
	 */
	public static HashMap<String, String> getAllParams() {
		if (!isInitialized())
			return NordedexConstants.EMPTY_HASHMAP;

		return sInstance.getParams();
	}

	/**
	 * Ignored before init or when aParam is null. Duplicate keys take the new value in memory and
	 * in preferences: stored {A=1} plus {A=2, B=3} gives {A=2, B=3}.
	 */
	public static void addParams(HashMap<String, String> aParam) {
		if (!isInitialized() || aParam == null)
			return;

		sInstance.getParams().putAll(aParam);
		PreferenceUtils.updateParams(sInstance.getContext(), aParam);
	}

	/**
	 * Both the instance and its context must be non-null; each failed check logs "SDK not
	 * initialized", so repeated calls before init produce repeated log lines.
	 */
	private static boolean isInitialized() {
		if (sInstance == null || sInstance.getContext() == null)  {
			NLog.e("SDK not initialized");
			return false;
		}
		return true;
	}

	// --------------------------------------------------
	// all helper
	// --------------------------------------------------

	public static void clearAllParams() {
		// Does nothing before init.
		if (!isInitialized())
			return;

		// Memory gets a fresh map and preferences are cleared; on the next init DEVIE_ID is filled
		// again from ANDROID_ID because it is absent.
		NLog.d("All parameters have been cleared");
		// clear in memory HashMap
		sInstance.mParams = new HashMap<String, String>();
		// clear in preferences
		PreferenceUtils.clearAllParams(sInstance.getContext());
	}

	/**
	 * Only request codes 3444 and 5485 are handled; any other result is ignored here, as is
	 * everything before init.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!isInitialized()) {
			return;
		}

		// subscription request codes
		if(requestCode==3444){
			// Both codes go to the same subscription handler, which receives the original
			// requestCode and can tell them apart.
			CheckUserSubscription.getInstance().onActivityResult(requestCode, resultCode, data);
		}else if(requestCode== 5485){
			CheckUserSubscription.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Android 23 is needed for shouldShowRequestPermissionRationale on the Activity.
	 */
	@TargetApi(23)
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {

		// Only GeneralUtil.PERMISSIONS_REQUEST_CODE is evaluated; every other code reports false
		// to the external observer.
		switch (requestCode) {
			// request code used when asking for multiple permissions
			case GeneralUtil.PERMISSIONS_REQUEST_CODE: {
				// allow to prompt app settings only once
				boolean callPermissionSetting = false;
				// An empty grant array, which Android delivers when the request is interrupted,
				// counts as not granted.
				boolean allGranted = grantResults.length > 0;
				if (requestCode == GeneralUtil.PERMISSIONS_REQUEST_CODE) {
					// Assumes permissions and grantResults have the same length, as Android
					// supplies them.
					for (int i = 0, len = permissions.length; i < len; i++) {
						String permission = permissions[i];
						// Any single denial makes the whole result false: with two permissions and
						// one denied, the observer gets false.
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							allGranted = false;
							// After a denial, a false rationale flag means the user chose not to
							// be asked again or the permission is blocked, so no dialog can be
							// shown.
							boolean showRationale = activity.shouldShowRequestPermissionRationale(permission);

							if (!showRationale) {

								// Editor and reader both use the private NEVER_ASK_PERMISSION
								// file, keyed by permission name.
								SharedPreferences.Editor editor = activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).edit();
								SharedPreferences prefs = activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE);
								// Reads whether this permission was already marked before the mark
								// below is written.
								if (!prefs.getBoolean(permission, false) && !callPermissionSetting) {
									callPermissionSetting = true;
								}
								// Marks the permission as never-ask; commit writes synchronously,
								// so the mark is on disk before the observer is told.
								editor.putBoolean(permission, true);
								editor.commit();

							} else if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
							}
						}
					}
				}

				// The observer is optional; with none registered the result is dropped.
				if (GeneralUtil.externalObserver != null) {
					GeneralUtil.externalObserver.onAskPermission(allGranted);
				}

			}
			break;
			// Any unexpected request code counts as a refusal for the observer.
			default: {
				if (GeneralUtil.externalObserver != null) {
					GeneralUtil.externalObserver.onAskPermission(false);
				}
			}
			break;
		}
	}

	/**
	 * Beyond the initialization check no pause work happens here.
	 */
	public static void onPause(Activity activity) {
		if (!isInitialized()) {
			return;
		}
	}

	/**
	 * Beyond the initialization check no resume work happens here.
	 */
	public static void onResume(Activity activity) {
		if (!isInitialized()) {
			return;
		}
	}

	/**
	 * Beyond the initialization check no back-press work happens here.
	 */
	public static void onBackPressed() {
		if (!isInitialized()) {
			return;
		}
	}

	/**
	 * Releases the subscription callback before force update; nothing is released before init.
	 */
	public static void onDestroy() {
		if (isInitialized()) {
			/** release check subscription callback before releasing all*/
			CheckUserSubscription.getInstance().onDestroy();
			ForceUpdateManager.getInstance().onDestroy();
		}
	}

	//Init All NSDK
	public static void initializeNSDK(final Activity mActivity) {
		// An uncaught exception from here on opens the crash report screen (SendLogActivity).
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(mActivity));
		// Starts crash reporting only when Crashlytics.enable(true) was called earlier and init
		// has run.
		Crashlytics.initCrashlytics(mActivity);
		// Each module starts in its own try block, so an exception in one is printed and the next
		// module still starts.
		try {
			Offerwall.Fyber.init(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ExitAds.init(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			CrossPromotion.init(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ====================================================================================================================================================================================
			//Force Update Initialization
			ForceUpdateManager.getInstance().init(mActivity);
			// ====================================================================================================================================================================================
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ====================================================================================================================================================================================
			//Rate US Initialization
			RateUsManager.getInstance().init(mActivity);
			// ====================================================================================================================================================================================
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ====================================================================================================================================================================================
			//Google Subscription Initialization

			if(GoogleSubscription.isSubscriptionAvailable()){
				// The subscription helper gets the Activity before initGoogleSubscription reads
				// its subscriptionID, license_key and debug fields.
				CheckUserSubscription.getInstance().setContext(mActivity);

				// Skipped entirely unless CheckUserSubscription reports the feature enabled.
				SubscriptionBase.getInstance(mActivity).initGoogleSubscription(CheckUserSubscription.getInstance().subscriptionID,
						CheckUserSubscription.getInstance().license_key,
						CheckUserSubscription.getInstance().debug,
						new InitSubscriptionObserver() {
							// Success means an existing subscription was found: the flag is set
							// and a USER_ALREADY_SUBSCRIBE action is logged.
							@Override
							public void onSuccess() {
								// user is already a subscribers
								Log.e(TAG, "..........User already subscribed..... ");

								// Stored through CheckUserSubscription, so isUserSubscribe reads
								// true afterwards.
								GoogleSubscription.setUserSubscribe(true);// user has subscribed
								// ====== logEvent
								HashMap<String, String> param = new HashMap<>();
								param.put("action", "USER_ALREADY_SUBSCRIBE");
								// The action map goes to the subscription helper's own
								// TreasureData logging.
								GoogleSubscription.TDLogEvent(param);
							}

							// Failure is treated as a new user: the price is fetched and then
							// passed to the offer dialog.
							@Override
							public void onFailure() {
								// user is new so fetch the Price to continue the process next
								SubscriptionBase.getInstance(mActivity).getSkuPrice(new SubscriptionBase.IABPriceListener() {
									@Override
									public void onResponse(String data) {
										// The dialog receives the price data string as fetched,
										// with no parsing here.
										GoogleSubscription.showDialog(mActivity, data, new SubscriptionDialogListener() {
											@Override
											public void onSuccess(String message) {
												// A successful purchase sets the flag and shows the
												// congratulations dialog.
												GoogleSubscription.setUserSubscribe(true);
												GoogleSubscription.showCongratsDialog(mActivity);
											}

											@Override
											public void onError(String message) {
												// Any dialog error leaves the user marked as not
												// subscribed.
												GoogleSubscription.setUserSubscribe(false);
											}
										});
									}
								});
							}
						});
			}

			// ====================================================================================================================================================================================
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String encrypt(String string) throws NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException {
		// Key and IV are rebuilt on each call from fixed text plus today's local date as yyyyMMdd,
		// so a value encrypted on one day decrypts only with that same day's key; after midnight
		// decrypt usually fails with BadPaddingException.
		APP_NETWORK_KEY = "KEYPLACEHOLDER16" + NAZARASDK.getCurrentDate("yyyyMMdd");
		APP_NETWORK_IV = NAZARASDK.getCurrentDate("yyyyMMdd") + "IVSUFFIX";

		String encryptionKey = NAZARASDK.APP_NETWORK_KEY;
		String encryptionIV = NAZARASDK.APP_NETWORK_IV;

		// AES accepts only 16, 24 or 32 key bytes and a 16-byte IV in CBC mode; other lengths make
		// cipher.init throw.
		byte[] encryptionKeyBytes = encryptionKey.getBytes("UTF8");
		byte[] encryptionIVBytes = encryptionIV.getBytes("UTF8");

		// Input text is encoded as UTF-8, matching the decoding in decrypt.
		byte[] inputByteArray = string.getBytes("UTF8");

		SecretKeySpec skeySpec = new SecretKeySpec(encryptionKeyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(encryptionIVBytes);
		// A new Cipher is created per call, so concurrent calls do not share cipher state.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		// Padding rounds the output up to the next 16-byte block: a 5-byte input gives 16 bytes,
		// and a 16-byte input gives 32.
		byte[] results = cipher.doFinal(inputByteArray);

		// Hex doubles the length, so 16 cipher bytes become a 32-character string.
		return bytesToHex(results);
	}

	/**
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 */
	public static String decrypt(String encrypted) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		APP_NETWORK_KEY = "KEYPLACEHOLDER16" + NAZARASDK.getCurrentDate("yyyyMMdd");
		APP_NETWORK_IV = NAZARASDK.getCurrentDate("yyyyMMdd") + "IVSUFFIX";

		String encryptionKey = NAZARASDK.APP_NETWORK_KEY;
		String encryptionIV = NAZARASDK.APP_NETWORK_IV;

		byte[] encryptionKeyBytes = encryptionKey.getBytes("UTF8");
		byte[] encryptionIVBytes = encryptionIV.getBytes("UTF8");

		// Expects the lowercase or uppercase hex produced by bytesToHex; odd or non-hex input
		// fails in hexStringToByteArray.
		byte[] inputByteArray = hexStringToByteArray(encrypted);

		SecretKeySpec skeySpec = new SecretKeySpec(encryptionKeyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(encryptionIVBytes);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		// A wrong day's key or damaged input usually surfaces here as BadPaddingException.
		byte[] results = cipher.doFinal(inputByteArray);

		// Decoded as UTF-8, the same charset encrypt used.
		return new String(results, "UTF8");
	}

	/**
	 * Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping a leading
	 * zero: byte 0x0A gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (byte b : bytes)
			result.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		return result.toString();
	}

	/**
	 * Reads two characters per byte; an odd trailing character is ignored, and a non-hex pair
	 * throws NumberFormatException. For "0aff" the result is {10, -1}, since (byte) 255 is -1.
	 */
	public static byte[] hexStringToByteArray(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(s.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}

	/**
	 * Get Current Date
	 */
	public static String getCurrentDate(String format) {
		// Formats with the device's default time zone and locale, so the same instant can give
		// different strings on different devices.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(c.getTime());
	}

	// ==============================================================================
	// ============================= feature part ===================================
	// ==============================================================================

	public static class Resource	{
		/**
		 * get integer ApplicationResourceId for NAZARASDK.Resource<br>
		 *
		 * @param resourceName String, Name of the resource you want to get ID.
		 * @resourceType  String,  resourse type like drwable etc
		 * @return by default 0, otherwise the identifier if associated with the name
		 */
		public static int getApplicationResourceId(String resourceName, String resourceType){
			// Returns 0 before init; getIdentifier also returns 0 when no resource of that name
			// and type exists in the app's package.
			if(!isInitialized()) return 0;

			Resources res = sInstance.getContext().getResources();
			return res.getIdentifier(resourceName, resourceType, sInstance.getContext().getPackageName());
		}

		public static int getSystemResourceId(String resourceName, String resourceType){
			// Looks only in the framework's "android" package and works without init.
			return Resources.getSystem().getIdentifier(resourceName, resourceType, "android");
		}
	}

	public static class URL {
		public static void changeBaseURL(String url) {
			// A null or empty url keeps the previous BASE_URL and logs an error; a valid url
			// affects requests built afterwards.
			if (!TextUtils.isEmpty(url)) {
				NetworkConstants.BASE_URL = url;
			} else
				NLog.e("changeBaseURL url is empty");
		}
	}

	public static class AppConfig {
		/**
		 * Stores the given JSON as the app config through AppConfigUtil; ignored before init.
		 */
		public static void initialSave(String jsonData) {
			if (!isInitialized()) return;

			AppConfigUtil.saveAppConfig(sInstance.getContext(), jsonData);
		}

		/**
		 * Passes new JSON to AppConfigUtil's update path rather than replacing the saved config.
		 */
		public static void updateParams(String jsonData) {
			if (!isInitialized()) return;

			AppConfigUtil.updateAppConfig(sInstance.getContext(), jsonData);
		}

		/**
		 * Turns the stored config into runtime values; init itself calls this with orientation 0.
		 */
		public static void reflectFromAppConfig(int orientation) {
			if (!isInitialized()) return;

			AppConfigUtil.reflectFromAppConfig(sInstance.getContext(), orientation);
		}

		/**
		 * Unlike the methods above, there is no initialization check here, so this and
		 * getAppConfig must only be called after init.
		 */
		public static String getAppConfigString() {
			return SPManager.getInstance(sInstance.getContext()).getAppConfigString();
		}

		public static SDKAppConfig getAppConfig() {
			return SPManager.getInstance(sInstance.getContext()).getAppConfig();
		}

		/**
		 * Parses the stored config text and returns the "game" object as JSON text; returns null
		 * when "game" is missing or not an object, or when the text is not valid JSON.
		 */
		public static String getGameConfigString() {
			String gameConfigString = null;
			try {
				String appConfig = SPManager.getInstance(sInstance.getContext()).getAppConfigString();
				JSONObject jsonObject = new JSONObject(appConfig);
				JSONObject game = jsonObject.optJSONObject("game");
				if (game != null) gameConfigString = game.toString();
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return gameConfigString;
		}

		/**
		 * GSON = new Gson().toJson(getAppConfig().game) is not working, getting few extra ".0" for eg 3.0, 5.0
		 * using custom serializers
		 *
		 **/
		public static String getGameConfig() {
			// Returns null when the config or its game field is missing, including any exception
			// thrown while reading them.
			String jsonData = null;
			Object gameObject = null;
			try {
				gameObject = getAppConfig().game;
				if (gameObject == null) return jsonData;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				return jsonData;
			}
			try {
				// The custom Double serializer writes whole-number doubles as longs, so 3.0
				// becomes 3 while 2.5 stays 2.5.
				Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
					@Override
					public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
						JsonPrimitive primitive = null;
						try {
							// The double is compared with its long value after widening; a
							// fractional value such as 2.5 differs from 2 and keeps its decimal
							// form.
							primitive = src == src.longValue()
									? new JsonPrimitive(src.longValue())
									: new JsonPrimitive(src);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						return primitive;
					}
				}).create();
				// Serialises the whole game object, with the serializer above applied to every
				// Double field.
				jsonData = gson.toJson(gameObject);

			} catch (Throwable throwable) {
				// Fallbacks run in order: plain Gson, where whole numbers keep their ".0", then
				// the object's toString, then null.
				try {
					jsonData = new Gson().toJson(gameObject);
				} catch (Throwable throwable2) {
					try {
						jsonData = gameObject.toString();
					} catch (Throwable throwable3) {
						jsonData = null;
						throwable3.printStackTrace();
					}
				}
			}
			return jsonData;
		}

		/**
		 * public method for leaderboard ID
		 *
		 * @param leaderboard
		 * @return
		 */
		public static String getLeaderboradID(String leaderboard) {

			// Linear scan over AppConfigUtil.lTypes; the first entry whose name equals the
			// argument wins, and null is returned for a missing list, an empty list or no match.
			if (AppConfigUtil.lTypes == null || AppConfigUtil.lTypes.size() == 0)
				return null;

			for (int i = 0; i < AppConfigUtil.lTypes.size(); i++) {
				if (AppConfigUtil.lTypes.get(i).name.equals(leaderboard))
					return AppConfigUtil.lTypes.get(i).id;
			}
			return null;
		}

		/**
		 * public method for leaderboard Title
		 *
		 * @param leaderboard
		 * @return
		 */
		public static String getLeaderboradTitle(String leaderboard) {

			// Same scan as getLeaderboradID but returns the entry's title.
			if (AppConfigUtil.lTypes == null || AppConfigUtil.lTypes.size() == 0)
				return null;

			for (int i = 0; i < AppConfigUtil.lTypes.size(); i++) {
				if (AppConfigUtil.lTypes.get(i).name.equals(leaderboard))
					return AppConfigUtil.lTypes.get(i).title;
			}
			return null;
		}
	}

	/**
	 * These persisting calls pass a null observer and true as the third argument, whereas the
	 * matching Api calls pass an observer and false.
	 */
	public static class Persist {

		/**persistently save user data*/
		public static void updateUserDetails(int priority) {
			// The priority value is passed through unchanged to ApiManager.
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(null, true, priority, false);
		}

		/**persistently save app data*/
		public static void updateAppAttributes(int priority) {
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(null, true, priority);
		}

		/**persistently delete app data*/
		public static void deleteAppAttributes(int priority) {
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(null, true, priority);
		}


		public static class Event {
			/**
			 * Sends the event JSON with a null observer and the same persisting flag used by the
			 * other Persist calls.
			 */
			public static void event(JSONObject eventData, int priority) {
				if (!isInitialized()) return;
				ApiManager.getsInstance(sInstance.getContext()).event(eventData, null, true, priority);
			}
		}
	}

	public static class Logger {
		/**
		 * Log level and file logging are static NLog settings and work before init.
		 */
		public static void setLogLevel(int level) {
			NLog.setLogLevel(level);
		}
		public static void enableFileLogging(boolean isEnable)
		{
			NLog.enableFileLogging(isEnable);
		}
	}

	public static class Push {
	}

	/**
	 * Thin wrappers over NordedexAnalytics; almost every method is a no-op before init, and enable
	 * must run first for the analytics types to be set up.
	 */
	public static class Analytics {
		public static class TreasureData {

			/**
			 * Session start and end take the caller's context rather than the SDK's stored one.
			 */
			public static void startSessionTD(Context mContext) {
				if (!isInitialized()) return;
				TreasureDataAnalyticsManager.startSessionTD(mContext);
			}

			public static void endSessionTD(Context mContext) {
				if (!isInitialized()) return;
				TreasureDataAnalyticsManager.endSessionTD(mContext);
			}

			public static void uploadEventsTD() {
				if (!isInitialized()) return;
				// Sends queued TreasureData events now; sdkInstallReferrer relies on this to flush
				// the install row.
				TreasureDataAnalyticsManager.uploadEventsTD();
			}

			/**
			 * Has no initialization check and reports TreasureDataAnalyticsManager's own first-run
			 * state.
			 */
			public static boolean checkIfFirstRun(){
				return TreasureDataAnalyticsManager.checkFirstRun();
			}

			public static void addFirstEventTD(String tableName, Map<String, Object> eventData){
				if (!isInitialized()) return;
				TreasureDataAnalyticsManager.addFirstLaunchEvent(tableName, eventData);
			}
		}

		public static void enable(ArrayList<AnalyticsType> analyticsTypes) {
			if (!isInitialized()) return;
			// Registers the chosen analytics types with the application context held by the SDK.
			NordedexAnalytics.getInstance().init(sInstance.getContext(), analyticsTypes);
		}

		public static NordedexAnalytics getManager() {
			// Returns null before init, so callers must check before using the manager.
			if (!isInitialized()) return null;
			return NordedexAnalytics.getInstance();
		}

		/**
		 * Logs a Flurry event with no parameters.
		 */
		public static void FlurryLogEvent(String eventName) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().FlurryLogEvent(eventName,null);
		}

		public static void FlurryLogEvent(String eventName, Map<String, String> eventValue) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().FlurryLogEvent(eventName, eventValue);
		}

		/**
		 * The table name is lowercased while the database name keeps its case: "Level_Up" goes to
		 * database "Level_Up", table "level_up".
		 */
		public static void TDLogEvent(String dbTable) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().TDLogEvent(dbTable, null, dbTable.toLowerCase());
		}

		public static void TDLogEvent(String dbTable, Map<String, String> rowContent) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().TDLogEvent(dbTable, rowContent, dbTable.toLowerCase());
		}

		/**
		 * Only the third argument is lowercased; dbName passes through as given.
		 */
		public static void TDLogEvent(String dbName, Map<String, String> rowContent, String dbTable) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().TDLogEvent(dbName, rowContent, dbTable.toLowerCase());
		}

		/**
		 * The private overloads pass an empty Flurry parameter string.
		 */
		private static void logEvent(String eventName) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().logEvent(eventName, null, "");
		}

		private static void logEvent(String dbName, Map<String, String> rowContent) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().logEvent(dbName, rowContent, "");
		}

		private static void logEvent(String dbName, Map<String, String> rowContent, String flurryParam) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().logEvent(dbName, rowContent, flurryParam);
		}

		/**
		 * Public overload that lets NordedexAnalytics choose the table and Flurry parameter from
		 * the event name.
		 */
		public static void logEvent(Map<String, String> rowContent, String eventName) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().logEvent(rowContent, eventName);
		}

		public static void logEvent(Map<String, String> rowContent, String dbName, String tdParam, String flurryParam) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().logEvent(rowContent, dbName, tdParam, flurryParam);
		}

		/**
		 * Starts a session for a named database; the one-argument overloads below pass null as the
		 * name.
		 */
		public static void startSession(Activity mActivity, String dbName) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().startSession(mActivity, dbName);
		}

		public static void stopSession(Activity mActivity, String dbName) {
			if (!isInitialized()) return;
			NordedexAnalytics.getInstance().stopSession(mActivity, dbName);
		}

		public static void startSession(Activity mActivity) {
			if (!isInitialized()) return;
			startSession(mActivity, null);
		}

		public static void stopSession(Activity mActivity) {
			if (!isInitialized()) return;
			stopSession(mActivity, null);
		}

		/**
		 * Has no initialization check, so it reaches NordedexAnalytics even before init.
		 */
		public static void disableAllAnalytics(){
			NordedexAnalytics.getInstance().disableAllAnalytics();
		}

		/**
		 * Both checks return false before init regardless of analytics state.
		 */
		public static boolean isEnabled(){
			if (!isInitialized()) return false;
			return NordedexAnalytics.getInstance().isEnabled();
		}

		public static boolean checkEnabled(String tag){
			if (!isInitialized()) return false;
			return NordedexAnalytics.getInstance().checkIsEnabled(tag);
		}
	}

	public static class FBSDK {
		/**
		 * Public and readable by anyone, but only this package and subclasses can change it
		 * through setFBEnable.
		 */
		public static boolean FBEnable = false;

		protected static void setFBEnable(boolean isEnable){
			FBEnable = isEnable;
		}

		/**
		 * Events are dropped while FBEnable is false; otherwise they go to FB_NSDK's instance.
		 */
		public static void logEvent(String dbTable , HashMap<String , String> rowContent){
			if(FBEnable){
				FB_NSDK.getInstance().logEvent(dbTable , rowContent);
			}
		}
	}

	public static class Crashlytics {
		/**
		 * Defaults to false, so enable(true) must be called before initializeNSDK for crash
		 * reporting to start there.
		 */
		private static boolean isCrashEnable = false;

		public static void enable(boolean isCrashEnable) {
			Crashlytics.isCrashEnable = isCrashEnable;
		}

		public static boolean isCrash() {
			return isCrashEnable;
		}

		/**
		 * Needs both init and the enable flag; with either missing nothing is started.
		 */
		public static void initCrashlytics(Activity mActivity) {
			if (!isInitialized())
				return;

			if (isCrash()) {
				CrashlyticsManager.getInstance().initCrashlytics(mActivity);
			}
		}
	}

	public static class Event {
		/**
		 * Each call returns a new builder, so builders are not shared between events.
		 */
		public static EventBuilder getEventBuilder() {
			return EventBuilder.getNewInstance();
		}

		/**
		 * Sends through Persist.Event with the default priority; ignored before init.
		 */
		public static void event(JSONObject eventBuilderObject) {
			if (!isInitialized()) return;
			Persist.Event.event(eventBuilderObject, NordedexConstants.Priority.DEFAULT);
		}
	}

	public static class Api {

		/**
		 * Goes through FirebaseNSDK.initNSDK, which arranges the FCM token before or alongside the
		 * API init call.
		 */
		public static void apiInit(InitApiObserver apiObserver) {
			if (!isInitialized()) return;
			FirebaseNSDK.initNSDK(apiObserver);
		}

		/**
		 * Has no initialization check; initNSDK calls it only after apiInit has passed that check.
		 */
		public static void apiInitInternal(InitApiObserver apiObserver) {
			ApiManager.getsInstance(sInstance.getContext()).apiInit(apiObserver, false, NordedexConstants.Priority.DEFAULT);
		}

		/**
		 * The final true argument is passed through to ApiManager's create call.
		 */
		public static void apiCreate(InitApiObserver apiObserver) {
			if (!isInitialized()) return;
			NLog.d("apiCreate Called");
			ApiManager.getsInstance(sInstance.getContext()).apiCreate(apiObserver, false, NordedexConstants.Priority.DEFAULT, true);
		}

		public static void getUserProfile(UserProfileObserver observer) {
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).getUserProfile(observer, false, NordedexConstants.Priority.DEFAULT);
		}

		/**
		 * A null observer switches to the persisting path; otherwise the call carries the observer
		 * and a false persist flag with default priority.
		 */
		public static void updateUserDetails(UpdateUserProfileObserver observer) {
			if (!isInitialized()) return;
			if (observer == null)
				updateUserDetails();
			else
				ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(observer, false, NordedexConstants.Priority.DEFAULT, true);
		}

		public static void updateUserDetails() {
			if (!isInitialized()) return;
			Persist.updateUserDetails(NordedexConstants.Priority.DEFAULT);
		}

		/**
		 * Reads app attributes into the observer using default priority.
		 */
		public static void getAppAttributes(AppAttributeObserver observer) {
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).getAppAttributes(observer, false, NordedexConstants.Priority.DEFAULT);
		}

		/**
		 * As with updateUserDetails, a null observer routes to Persist.
		 */
		public static void updateAppAttributes(UpdateAppObserver observer) {
			if (!isInitialized()) return;
			if (observer == null)
				updateAppAttributes();
			else
				ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(observer, false, NordedexConstants.Priority.DEFAULT);
		}

		public static void updateAppAttributes() {
			if (!isInitialized()) return;
			Persist.updateAppAttributes(NordedexConstants.Priority.DEFAULT);
		}


		/**
		 * As with the update methods, a null observer routes to Persist.
		 */
		public static void deleteAppAttributes(DeleteAppObserver observer) {
			if (!isInitialized()) return;
			if (observer == null)
				deleteAppAttributes();
			else
				ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(observer, false, NordedexConstants.Priority.DEFAULT);
		}

		public static void deleteAppAttributes() {
			if (!isInitialized()) return;
			Persist.deleteAppAttributes(NordedexConstants.Priority.DEFAULT);
		}

		/**
		 * The map built by sdkInstallReferrer arrives here when the acquisition source flag is
		 * true.
		 */
		public static void sendInstallReferrer(HashMap<String, String> params, InstallReferrerObserver observer) {
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).sendInstallReferrer(params, observer, false, NordedexConstants.Priority.DEFAULT);
		}
	}

	/**
	 * Every getter returns null before init; the values come from DeviceManager's instance for the
	 * application context.
	 */
	public static class Device {

		public static String getModel() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getModel();
		}

		public static String getManufacturer() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getManufacturer();
		}

		public static String getOs() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getOs();
		}

		public static String getMcc() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getMcc();
		}

		public static String getMnc() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getMnc();
		}

		public static String getIMEI() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getIMEI();
		}

		public static String getIMSI() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getIMSI();
		}

		public static String getAdditionalAttributes() {
			if (!isInitialized()) return null;
			// Returns the text form of the additional attributes, not the object itself.
			return DeviceManager.getsInstance(sInstance.getContext()).getAdditionalAttributes().toString();
		}

		public static String getAdvertisingId() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getAdvertisingId();
		}

		public static String getCreatedOnTime() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
		}

		public static String getUpdatedOnTime() {
			if (!isInitialized()) return null;
			return DeviceManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
		}

		/**
		 * Clearing and updating additional params go to DeviceManager only after init.
		 */
		public static void clearAdditionalParam() {
			if (!isInitialized()) return;
			DeviceManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
		}

		public static void updateAdditionalParams(HashMap<String, String> newAdditionalParams) {
			if (!isInitialized()) return;
			DeviceManager.getsInstance(sInstance.getContext()).updateAdditionalParams(newAdditionalParams);
		}
	}

	/**
	 * Same pattern as Device, backed by AppManager, which init has already created.
	 */
	public static class App {

		/**
		 * New version and name values go to AppManager, which init created with the application
		 * context.
		 */
		public static void updateVersion(String appVersion) {
			if (!isInitialized()) return;
			AppManager.getsInstance(sInstance.getContext()).updateVersion(appVersion);
		}

		public static String getAppVersion() {
			if (!isInitialized()) return null;
			return AppManager.getsInstance(sInstance.getContext()).getAppVersion();
		}

		public static void updateAppName(String appName) {
			if (!isInitialized()) return;
			AppManager.getsInstance(sInstance.getContext()).updateAppName(appName);
		}

		public static String getAppName() {
			if (!isInitialized()) return null;
			return AppManager.getsInstance(sInstance.getContext()).getAppName();
		}

		public static String getCreatedOnTime() {
			if (!isInitialized()) return null;
			return AppManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
		}

		public static String getUpdatedOnTime() {
			if (!isInitialized()) return null;
			return AppManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
		}

		public static void clearAdditionalParam() {
			if (!isInitialized()) return;
			AppManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
		}

		public static void updateAdditionalParams(HashMap<String, String> newAdditionalParams) {
			if (!isInitialized()) return;
			AppManager.getsInstance(sInstance.getContext()).updateAdditionalParams(newAdditionalParams);
		}
	}

	/**
	 * Same pattern again, backed by UserManager, which init has already created; getters return
	 * null before init.
	 */
	public static class User {

		public static void updateFirstName(String firstName) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateFirstName(firstName);
		}

		public static String getFirstName() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getFirstName();
		}

		public static String getLastName() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getLastName();
		}

		public static void updateLastName(String lastName) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateLastName(lastName);
		}

		public static void updateEmail(String email) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateEmail(email);
		}

		public static String getEmail() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getEmail();
		}

		public static void updateAge(String age) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateAge(age);
		}

		public static String getAge() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getAge();
		}

		public static void updateGender(String gender) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateGender(gender);
		}

		public static String getGender() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getGender();
		}

		public static void updateCity(String city) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateCity(city);
		}

		public static String getCity() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getCity();
		}

		public static void updateAddress(String address) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateAddress(address);
		}

		public static String getAddress() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getAddress();
		}

		public static void updatePhone(String phone) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updatePhone(phone);
		}

		public static String getPhone() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getPhone();
		}

		public static void updateProfilePic(String profilePic) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateProfilePic(profilePic);
		}

		public static String getProfilePic() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getProfilePic();
		}

		public static void updateGameInterests(String gameInterests) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateGameInterests(gameInterests);
		}

		public static String getGameInterests() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getGameInterests();
		}

		/**
		 * Returns the id held by UserManager; null before init.
		 */
		public static String getNordedexId() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getNordedexId();
		}

		public static String getCreatedOnTime() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
		}

		public static String getUpdatedOnTime() {
			if (!isInitialized()) return null;
			return UserManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
		}

		public static void clearAdditionalParam() {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
		}

		public static void updateAdditionalParams(HashMap<String, String> newAdditionalParams) {
			if (!isInitialized()) return;
			UserManager.getsInstance(sInstance.getContext()).updateAdditionalParams(newAdditionalParams);
		}
	}

	/**
	 * Token changes are forwarded to TokenManager only after init.
	 */
	public static class Token {
		public static void clearTokens() {
			if (!isInitialized()) return;
			TokenManager.getsInstance(sInstance.getContext()).clearTokens();
		}

		public static void updateTokens(HashMap<String, String> params) {
			if (!isInitialized()) return;
			TokenManager.getsInstance(sInstance.getContext()).updateTokens(params);
		}
	}

	// ========================================================================
	// ======= checks / getters / and setter for Offerwall =========
	// ========================================================================
	public static class Offerwall {
		/**
		 * Delegates to Fyber, whose shown checks return false in every case.
		 */
		public static boolean isOfferAvailable() {
			if (!isInitialized()) return false;
			return Fyber.isOfferAvailable();
		}

		public static void showOfferwall(FyberObserver fyberObserver) {
			if (!isInitialized()) return;
			Fyber.showOfferwall(fyberObserver);
		}

		/**
		 * Each member only checks initialization; isEnabled and isOfferAvailable return false
		 * either way.
		 */
		public static class Fyber {
			public static boolean isEnabled() {
				if (!isInitialized()) return false;
				return false;
			}

			public static void init(Activity activity) {
				if (!isInitialized()) return;
			}

			public static boolean isOfferAvailable() {
				if (!isInitialized()) return false;
				return false;
			}

			public static void showOfferwall(final FyberObserver fyberObserver) {
				if (!isInitialized()) return;
			}
		}
	}

	// ============================================================================
	// ======= checks / getters / and setter for Exit Ads =========
	// ============================================================================
	public static class ExitAds {
		/**
		 * Called from initializeNSDK inside its own try block; readiness and showing depend on
		 * ExitAdsDFPManager.
		 */
		public static void init(Activity activity) {
			if (!isInitialized()) return;
			ExitAdsDFPManager.getInstance().init(activity);
		}

		/**
		 * Returns false before init, so callers can use it as a gate before showExitAd.
		 */
		public static boolean isExitAdReady() {
			if (!isInitialized()) return false;
			return ExitAdsDFPManager.getInstance().isExitAdReady();
		}

		public static void showExitAd() {
			if (!isInitialized()) return;
			ExitAdsDFPManager.getInstance().showAds();
		}
	}

	// ============================================================================
	// ======= checks / getters / and setter for Cross Promotion =========
	// ============================================================================
	public static class CrossPromotion {
		/**
		 * Called from initializeNSDK; isCPReady and showCP then read CrossPromoManager's state.
		 */
		public static void init(Activity activity) {
			if (!isInitialized()) return;
			CrossPromoManager.getInstance().init(activity);
		}

		public static boolean isCPReady() {
			if (!isInitialized()) return false;
			return CrossPromoManager.getInstance().isCPReady();
		}

		public static void showCP() {
			if (!isInitialized()) return;
			CrossPromoManager.getInstance().showCP();
		}
	}

	// ============================================================================
	// ======= checks / getters / and setter for RateUs =========
	// ============================================================================
	public static class RateUs {

		/**
		 * isRateUs reflects RateUsManager's own state, which initializeNSDK sets up.
		 */
		public static boolean isEnable() {
			if (!isInitialized()) return false;
			return RateUsManager.getInstance().isRateUs();
		}

		public static void showRateUs() {
			if (!isInitialized()) return;
			RateUsManager.getInstance().showRateUs();
		}
	}

	// ============================================================================
	// ======= checks / getters / and setter for Acquisitions =========
	// ============================================================================
	public static class Acquisition {

		/**
		 * Defaults to false, so sdkInstallReferrer skips the server call until setSource(true) is
		 * called.
		 */
		private static boolean SOURCE_UNKNOWN = false;

		public static boolean getSource(){
			return SOURCE_UNKNOWN;
		}

		public static void setSource(boolean isFromUnknown){
			SOURCE_UNKNOWN = isFromUnknown;
		}

		/**
		 * Registers the listener with ManageAcquisition only after init.
		 */
		public static void init(AcquisitionListener iListener) {
			if (!isInitialized()) return;
			ManageAcquisition.getInstance().init(iListener);
		}

		public static class NordedexInstallTacking {
			/**
			 * Returns false before init and true once the listener is registered.
			 */
			public static boolean init(InstallTrackListener iListener) {
				if (!isInitialized()) return false;
				ManageInstallReceiver.getInstance().init(iListener);
				return true;
			}
		}

		public static HashMap<String, String> getInstallData() {
			// Has no initialization check and casts the stored referrer map to a HashMap; null
			// when nothing was stored.
			return (HashMap<String,String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
		}
	}

	// ============================================================================
	// ======= checks / getters / and setter for Utilities =========
	// ============================================================================
	public static class Util {

		/**
		 * Reads Build.VERSION.SDK_INT directly and works without init.
		 */
		public static int getAndroidAPILevel() {
			return Build.VERSION.SDK_INT;
		}

		public static void setPermissionDialog(boolean setDialogType) {
			GeneralUtil.setPermissionDialog(setDialogType);
		}

		/**
		 * Each call increments the lifetime session counter; below API 23 permissions are granted
		 * at install, so the observer gets true without a dialog.
		 */
		public static void askPermission(Activity mActivity, AskPermissionObserver observer, String[] permission) {
			setLifeTimeSessionNumber();
			Log.e("NSDK", "===== 0000 askPermission " + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT < 23) {
				Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
				observer.onAskPermission(true);
			} else {
				GeneralUtil.askPermission(mActivity, observer, permission);
			}
		}

		/**
		 * Unlike the array overload, this does not touch the session counter.
		 */
		public static void askPermission(Activity mActivity, AskPermissionObserver observer, String permission) {
			if (Build.VERSION.SDK_INT < 23) {
				Log.e("NSDK", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
				observer.onAskPermission(true);
			} else {
				GeneralUtil.askPermission(mActivity, observer, permission);
			}
		}

		/**
		 * Goes through the two-argument askPermission, which also stores the Activity and starts
		 * anonymous Firebase sign-in.
		 */
		public static void askAllPermission(Activity mActivity, AskPermissionObserver observer) {
			askPermission(mActivity, observer);
		}

		public static void openAppSetting(Activity mActivity) {
			GeneralUtil.openAppSetting(mActivity);
		}

		/**
		 * Stores the Activity in the static mActivity, which hasAllPermissionGranted() and
		 * isOnline read later.
		 */
		public static void askPermission(Activity mActivity, AskPermissionObserver observer) {
			NAZARASDK.mActivity = mActivity;
			//SignIn through Firebase
			try {
				// A failed anonymous sign-in is printed and the permission flow continues.
				FirebaseManager.getInstance().fbAnonymousSignIn();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Counts this call as one lifetime session.
			setLifeTimeSessionNumber();
			Log.e("NSDK", "===== askPermission");
			if (Build.VERSION.SDK_INT < 23) {
				Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
				observer.onAskPermission(true);
			} else {
				Log.e("NSDK", "===== askPermission 1111");
				GeneralUtil.askPermission(mActivity, observer);
			}
		}

		/**
		 * Always true below API 23; otherwise reads the grant state with the stored context.
		 */
		public static boolean hasPermissionGranted(String permission) {
			if (Build.VERSION.SDK_INT < 23) {
				return true;
			} else {
				return GeneralUtil.hasPermissionGranted(sInstance.mContext, permission);
			}
		}

		/**
		 * Uses the static mActivity, which stays null until askPermission(Activity,
		 * AskPermissionObserver) has run.
		 */
		public static boolean hasAllPermissionGranted() {
			if (Build.VERSION.SDK_INT < 23) {
				return true;
			} else {
				return GeneralUtil.hasAllPermissionGranted(mActivity, GeneralUtil.permissions);
			}
		}

		public static boolean hasAllPermissionGranted(Activity mActivity) {
			if (Build.VERSION.SDK_INT < 23) {
				return true;
			} else {
				return GeneralUtil.hasAllPermissionGranted(mActivity, GeneralUtil.permissions);
			}
		}

		/**
		 * Below API 23 there is no rationale to show, so this returns false.
		 */
		public static boolean shouldShowRequestPermissionRationale(Activity mActivity, String permission) {
			if (Build.VERSION.SDK_INT < 23) {
				return false;
			} else {
				return GeneralUtil.shouldShowRequestPermissionRationale(mActivity, permission);
			}
		}

		public static boolean shouldShowRequestPermissionRationale(String permission) {
			if (Build.VERSION.SDK_INT < 23) {
				return false;
			} else {
				return GeneralUtil.shouldShowRequestPermissionRationale(permission);
			}
		}

		/**
		 * Opens the system app-details screen for this package; needs init because the package
		 * name comes from sInstance.
		 */
		public static void openPermissionSetting(Activity mActivity) {

			Intent i = new Intent();
			i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", sInstance.getContext().getPackageName(), null);
			i.setData(uri);
			mActivity.startActivity(i);
		}

		/** Sets the global timeout for volley requests */
		public static void setReuqestTimeout(int milliseconds) {
			// Changes a static value, so every request built afterwards uses the new timeout.
			VolleyHelper.DEFAULT_TIMEOUT_MS = milliseconds;
		}

		/**
		 * Check Api successfully has been just called
		 */
		public static boolean isApiInited() {
			// Returns false before init; otherwise reports ApiManager's access-token check.
			if (!isInitialized()) return false;
			return ApiManager.getsInstance(sInstance.getContext()).validateAccessToken();
		}

		/**
		 * Before init returns the fixed literal below; afterwards prefers the stored app id and
		 * falls back to ANDROID_ID when that is null or empty.
		 */
		public static String getUserId() {
			String userID = null;
			if(sInstance==null || sInstance.getContext()==null){
				return "1234567890";
			}
			//1st check: the stored app id
			userID = PreferenceUtils.getAppId(sInstance.getContext());
			//2nd check, if above one fails, this is final one.
			if (userID == null || userID.isEmpty() || userID.equals("")) {
				// Fallback reached when no app id has been stored.
				userID = Settings.Secure.getString(sInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			return userID;
		}

		/**
		 * Get Current Date
		 */
		public static String getCurrentDate() {
			// Formats the local date as year-month-day with dashes, e.g. four-digit year, then
			// two-digit month and day.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(c.getTime());
		}

		/**
		 * Get Current Time
		 */
		public static String getCurrentTime() {
			// 24-hour clock, so a quarter past two in the afternoon gives "14:15:00".
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			return df.format(c.getTime());
		}

		/**
		 * Get App Version
		 */
		public static String getAppVersion() {
			// Returns null when the context is missing or the package is not found; a null
			// sInstance throws NullPointerException, which the NameNotFoundException catch does
			// not cover.
			String version = null;
			try {
				if (sInstance.mContext != null) {
					PackageInfo pInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
					version = pInfo.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
			return version;
		}

		/**
		 * Get Game Package Name
		 */
		public static String getGamePackage() {
			String game_package = null;
			try {
				if (sInstance.mContext != null) {
					game_package = sInstance.mContext.getPackageName();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return game_package;
		}

		/**
		 * Get Session ID
		 */
		public static String getSessionID() {
			// Any exception from Flurry yields null instead of propagating.
			String sessionID = null;
			try {
				sessionID = FlurryAgent.getSessionId();
			} catch (Exception e) {
			}
			return sessionID;
		}

		/**
		 * Set Life time Session Number if user play ever game Increment session number
		 * by only one
		 */
		public static void setLifeTimeSessionNumber() {
			// Read, add one, write: the first call stores 1, the next 2, and so on, in a
			// per-package preference file; commit writes synchronously.
			try {
				if (sInstance.mContext != null) {
					String gamePackageName = sInstance.mContext.getPackageName();
					SharedPreferences sharedpreferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + gamePackageName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					int session_number = sharedpreferences.getInt("lifetime_session", 0);
					int session = session_number + 1;
					editor.putInt("lifetime_session", session);
					Log.e("NSDK", "===== lifetime_session " + session);
					editor.commit();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Get User Life Time Session Number
		 */
		public static int getLifeTimeSessionNumber() {
			// Returns 0 if the counter was never set and -1 when the context is missing or an
			// exception occurs, so callers can tell "never counted" from "could not read".
			try {
				if (sInstance.mContext != null) {
					String gamePackageName = sInstance.mContext.getPackageName();
					SharedPreferences sharedpreferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + gamePackageName, Context.MODE_PRIVATE);
					return sharedpreferences.getInt("lifetime_session", 0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return -1;
		}

		/**
		 * Get User Life Time Days Number
		 */
		public static long getLifeTimeDay() {
			// Uses the package's first-install time above API 8 and the APK file's modification
			// time otherwise.
			long differenceDays = -1;
			Date install_date = null;
			try {
				if (Build.VERSION.SDK_INT > 8) {
					PackageInfo packageInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
					install_date = new Date(packageInfo.firstInstallTime);
				} else {
					ApplicationInfo appInfo = sInstance.mContext.getPackageManager().getApplicationInfo(sInstance.mContext.getPackageName(), 0);
					String sAppFile = appInfo.sourceDir;
					File file = new File(sAppFile);
					long installed = file.lastModified();
					install_date = new Date(installed);
				}
				if (install_date != null) {
					Calendar c1 = Calendar.getInstance();
					Date current_date = c1.getTime();
					// Integer division floors the result: 47 hours after install gives 1 day, and
					// 23 hours gives 0.
					long different = current_date.getTime() - install_date.getTime();
					long secondsInMilli = 1000;
					long minutesInMilli = secondsInMilli * 60;
					long hoursInMilli = minutesInMilli * 60;
					long daysInMilli = hoursInMilli * 24;
					differenceDays = different / daysInMilli;
				} else
					differenceDays = -1;
			} catch (Exception ex) {
			}
			return differenceDays;
		}

		/**
		 * Check App Subscription
		 */
		public static boolean checkAppSubscription() {
			// False when the context is null; otherwise ManageInstallReceiver decides.
			return (sInstance.mContext != null) ? ManageInstallReceiver.checkAppSubscription(sInstance.mContext) : false;
		}

		public static boolean isOnline() {
			// Reads the static mActivity, so this is false until askPermission(Activity,
			// AskPermissionObserver) has stored one.
			return (mActivity != null) ? NetworkUtil.isConnected(mActivity) : false;
		}

		/**
		 * Logs the API init code with the user id and lifetime session count to the
		 * "InitApiObserver" table, lowercased by TDLogEvent.
		 */
		public static void LogApiInitEvent(String code) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_id", getUserId());
			param.put("api_init", code);
			param.put("LifeTimeSessionNumber", "" + getLifeTimeSessionNumber());
			Analytics.TDLogEvent("InitApiObserver", param);
		}

		public static void exitGame() {
			// Ends the whole process at once; no onDestroy or analytics flush runs.
			System.exit(0);
		}

		/**
		 * Returns null when there is no active network or the network is neither mobile nor Wi-Fi.
		 */
		public static String getLocalIPAddress() {
			String ip = null;
			ConnectivityManager cm = (ConnectivityManager) sInstance.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// no active network, so no local address
			if (cm.getActiveNetworkInfo() == null) return ip;
			String networkTypeName = cm.getActiveNetworkInfo().getTypeName();
			int networkType = cm.getActiveNetworkInfo().getType();

			// On mobile data the address comes from scanning network interfaces.
			if (networkType == cm.TYPE_MOBILE) {
				Log.e("NSDK", "mobile networkTypeName " + networkTypeName + " GetLocalIpAddress() " + GetLocalIpAddress() + " networkType " + networkType);
				ip = GetLocalIpAddress();
			} else if (networkType == cm.TYPE_WIFI) {
				WifiManager wm = (WifiManager) sInstance.mContext.getSystemService(Context.WIFI_SERVICE);
				// formatIpAddress expects the little-endian int that WifiManager reports and
				// returns dotted text.
				String ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
				Log.e("NSDK", "wifi networkTypeName " + networkTypeName + " GetLocalIpAddress() " + ipAddress + " networkType " + networkType);
				ip = ipAddress;
			}

			return ip;
		}

		/**
		 * Returns the first non-loopback address with 4 bytes, i.e. IPv4, in interface order; null
		 * when none exists or a SocketException occurs.
		 */
		public static String GetLocalIpAddress() {
			try {
				for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
					NetworkInterface networkInterface = interfaces.nextElement();
					for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
						InetAddress inetAddress = addresses.nextElement();
						if ((!inetAddress.isLoopbackAddress()) && (inetAddress.getAddress().length == 4)) {
							return inetAddress.getHostAddress();
						}
					}
				}
			} catch (SocketException exception) {
				System.out.println(exception.toString());
			}
			return null;
		}
	}

	// ========================================================================
	// ======= checks / getters / and setter for googlepayment subs check =========
	// ======== =========== ========
	// ========================================================================
	public static class GoogleSubscriptionCheck {
		/**
		 * @param activity
		 * @param subscriptionID
		 * @param isPackageOver
		 * @param debugEnabled
		 */
		public static void init(Activity activity, String subscriptionID, boolean isPackageOver, boolean debugEnabled) {
			// Only the initialization check runs; the parameters are not used.
			if (!isInitialized()) return;

		}
	}

	// ========================================================================
	// ======= checks / getters / and setter for Google Subscription =========
	// ======== =========== ========
	// ========================================================================
	public static class GoogleSubscription {
		/**
		 * All subscription wrappers here read and write CheckUserSubscription's singleton state;
		 * the guarded ones do nothing before init.
		 */
		public static boolean isSubscriptionAvailable(){
			if (!isInitialized()) return false;
			return CheckUserSubscription.getInstance().isEnabled();
		}

		/**
		 * False before init, regardless of any stored subscription state.
		 */
		public static boolean isUserSubscribe(){
			if (!isInitialized()) return false;
			return CheckUserSubscription.getInstance().getUserSubscribe();
		}

		public static void setUserSubscribe(boolean isUserSubscribe){
			if (!isInitialized()) return;
			CheckUserSubscription.getInstance().setUserSubscribe(isUserSubscribe);
		}

		/**
		 * Passes the Activity and callback to CheckUserSubscription's init; ignored before init.
		 */
		public static void init(Activity activity, CheckSubscriptionCallback checkSubscriptionCallback){
			if (!isInitialized()) return;
			CheckUserSubscription.getInstance().init(activity,checkSubscriptionCallback);
		}

		public static void showDialog(Activity mActivity, String data, SubscriptionDialogListener dialogListener) {
			if (!isInitialized()) return;
			CheckUserSubscription.getInstance().showDialog(mActivity,data,dialogListener);
		}

		public static void showCongratsDialog(Activity activity){
			if (!isInitialized()) return;
			CheckUserSubscription.getInstance().showCongratulationsDialog(activity);
		}

		/**
		 * Has no initialization check and logs through the subscription helper.
		 */
		public static void TDLogEvent(HashMap<String, String> param){
			CheckUserSubscription.getInstance().TDLogEvent(param);
		}

		public static void getGratify_value(){
			CheckUserSubscription.getInstance().getGratify_value();
		}
	}

	// ========================================================================
	// ======= checks / getters / and setter for REWARDS =========
	// ========================================================================
	public static class RewardMerchandise {
		/**
		 * @param mActivity
		 * @param gameID
		 * @param isDebug
		 * @param isLive
		 */
		public static void init(Activity mActivity, String gameID, boolean isDebug, boolean isLive) {
			// enable must run before init so the game id and debug flag are in place when the
			// manager starts.
			if (!isInitialized()) return;
			Log.e("REWARDS", "init GameID " + gameID + " Debug " + isDebug + " liveUrl "+isLive);
			RewardMerchandiseManager.getInstance().enable(gameID, isDebug);
			RewardMerchandiseManager.getInstance().init(mActivity, isLive);
		}

		/**
		 * @param mActivity
		 * @param gameID
		 * @param isDebug
		 * @param isLive
		 * @param mListener
		 */
		public static void init(Activity mActivity, String gameID, boolean isDebug, boolean isLive, CampaignAvailabilityObserver mListener) {
			if (!isInitialized())
				return;
			Log.e("REWARDS", "init GameID " + gameID + " Debug " + isDebug + " liveUrl " + isLive);
			RewardMerchandiseManager.getInstance().enable(gameID, isDebug);
			// The wrapper forwards status and response unchanged; a null mListener throws when the
			// campaign result arrives, not here.
			RewardMerchandiseManager.getInstance().init(mActivity, isLive, new CampaignAvailabilityObserver() {
				@Override
				public void onCampaignAvailable(boolean status, String response) {
					mListener.onCampaignAvailable(status, response);
				}
			});
		}

		/**
		 * From here on the reward calls have no initialization check and go straight to
		 * RewardMerchandiseManager.
		 */
		public static void checkIsUserWinner(CheckIfWinnerObserver mListener) {
			Log.e("REWARDS", "checkIsUserWinner");
			RewardMerchandiseManager.getInstance().checkIsUserWinner(mListener);
		}

		public static void submitWinnerDetails(CheckWinnerDetailsSubmitted mListener) {
			Log.e("REWARDS", "submitWinnerDetails");
			RewardMerchandiseManager.getInstance().submitWinnerDetails(mListener);
		}

		/**
		 * Reads the manager's current state, so it reflects whatever init has fetched so far.
		 */
		public static boolean isCampaignsAvailable() {
			Log.e("REWARDS", "isCampaignsAvailable");
			return RewardMerchandiseManager.getInstance().isCampaignsAvailable();
		}

		public static String getCampaignsResponse() {
			Log.e("REWARDS", "getCampaignsResponse");
			return RewardMerchandiseManager.getInstance().getCampaignsResponse();
		}

		public static void isUserWinner(String game_id, IsWinnerObserver mListener) {
			Log.e("REWARDS", "isUserWinner gameID " + game_id);
			RewardMerchandiseManager.getInstance().isUserWinner(game_id, mListener);
		}

		public static void checkIfUserIsLevelBaseWinner(String campaign_id, String giftId, String level, LevelBaseWinnerObserver mListener) {
			Log.e("REWARDS", "checkIfUserIsLevelBaseWinner campaignID " + campaign_id + " giftId " + giftId + " level " + level);
			RewardMerchandiseManager.getInstance().checkIfUserIsLevelBaseWinner(campaign_id, giftId, level, mListener);
		}

		public static void getLeaderboardRewards(String campaign_id, LeaderboardRewardsObserver mListener) {
			Log.e("REWARDS", "getLeaderboardRewards campaignID " + campaign_id);
			RewardMerchandiseManager.getInstance().getLeaderboardRewards(campaign_id, mListener);
		}

		public static void getLevelBaseRewards(String campaign_id, LevelBaseRewardsObserver mListener) {
			Log.e("REWARDS", "getLevelBaseRewards campaignID " + campaign_id);
			RewardMerchandiseManager.getInstance().getLevelBaseRewards(campaign_id, mListener);
		}

		public static void submitWinnerRewardsDetails(String campaign_id, String type_game, String userName, String email, String mobileNo, CheckWinnerDetailsSubmitted mListener) {
			Log.e("REWARDS", "getLevelBaseRewards campaignID " + campaign_id + " type_game " + type_game + " username " + userName + " email " + email + " mobile " + mobileNo);
			RewardMerchandiseManager.getInstance().submitWinnerRewardsDetails(campaign_id, type_game, userName, email, mobileNo, mListener);
		}

		/**
		 * Score and user name are sent as strings exactly as given.
		 */
		public static void submitScore(String gameName, String score, String userName, String strTag, ScorePostObserver iListener) {
			Log.e("REWARDS", "submitScore gameName " + gameName + " score " + score + " username " + userName + " strTag " + strTag);
			RewardMerchandiseManager.getInstance().submitScore(gameName, score, userName, strTag, iListener);
		}

		public static void getPlayerProfile(GetPlayerProfileObserver iListener) {
			Log.e("REWARDS", "getPlayerProfile");
			RewardMerchandiseManager.getInstance().getPlayerProfile(iListener);
		}

		public static void addPlayerProfileDetails(String strName, String strEmail, String strMobile, AddPlayerProfileDetailsObserver iListener) {
			Log.e("REWARDS", "addPlayerProfileDetails strName " + strName + " strEmail " + strEmail + " strMobile " + strMobile);
			RewardMerchandiseManager.getInstance().addPlayerProfileDetails(strName, strEmail, strMobile, iListener);
		}

		public static void getUpcomingCampaigns(UpcomingCampaignsObserver iListener) {
			Log.e("REWARDS", "getUpcomingCampaigns");
			RewardMerchandiseManager.getInstance().getUpcomingCampaigns(iListener);
		}
	}

	/**
	 * Push, auth, analytics and bitmap cache helpers; most read sInstance's context without
	 * checking it, so they need init first.
	 */
	public static class FirebaseNSDK {

		// ====================================================================================================================================================================================
		// Init Inner Interface
		public interface InitSDKObserver{
			/**
			 * Callback with no arguments, for signalling that setup has finished.
			 */
			void onComplete();
		}

		// ===================================================================================
		// Init NSDK Firebase
		public static void initNSDK(final InitApiObserver initApiObserver) {
			// From API 23 the token request and the API init start together without waiting; below
			// 23 a stored token lets API init start at once, and otherwise API init waits for the
			// token callback.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Log.e(TAG, "initNSDK: Permissions ask required");
				// Call NSDK initFirebasePush()
				initFirebasePush(new FCMTokenObserver() {
					@Override
					public void onFCMTokenRefreshed(String refreshToken) {
						// Marks the first SDK call and stores the new token before anything else
						// uses it.
						SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
						Log.e(TAG, "()()()()()()()()() Current token sending it to NORDEDEX SDK: " + refreshToken);
						setCurrentFirebaseRefreshToken(refreshToken);
					}
				});
				//Call NSDK apiInit()
				Api.apiInitInternal(initApiObserver);
			} else {
				Log.e(TAG, "initNSDK: Permissions ask NOT required");

				// A null or empty stored token sends control to the push setup branch.
				String refreshToken = getFCMTokenId();
				Log.e(TAG, "[][][][][][] ===== refreshToken :: " + refreshToken);

				if (refreshToken != null && !refreshToken.isEmpty()) {
					System.out.println("#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@# refreshToken :: Inside else :: --------------------------------------------");
					// Call NSDK apiInit()
					Api.apiInitInternal(initApiObserver);
				} else {
					System.out.println("<><><><><><><><><><><><><><><><><> refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
					//Call NSDK initFirebasePush()
					initFirebasePush(new FCMTokenObserver() {
						@Override
						public void onFCMTokenRefreshed(String refreshToken) {
							SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
							Log.e(TAG, "()()()()()()()()() Current token sending it to NORDEDEX SDK: " + refreshToken);
							// Stores the token first, so the API init that follows can use it.
							setCurrentFirebaseRefreshToken(refreshToken);
							// Call NSDK apiInit()
							Api.apiInitInternal(initApiObserver);
						}
					});
				}
			}
		}

		//FCM PUSH
		public static void sendFCMPush(Map<String, String> fcmPayload) {
			try {
				// Silently returns before init; a null payload is ignored and any exception is
				// printed instead of thrown.
				if(NAZARASDK.sInstance == null || NAZARASDK.sInstance.getContext()==null) return;
				if(fcmPayload!=null)	/** verify if passed map/bundle is not null */
					FcmManager.getInstance().sendPush(NAZARASDK.sInstance.getContext(), fcmPayload);
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// ===================================================================================

		private static LruCache<String, Bitmap> mMemoryCache;

		/**
		 * Created by initcasheMemory and null until then.
		 */
		private static ComplexPreferences complexPreferences = null;	// SharedPreferences

		//Create Bitmap Cash
		public static void initcasheMemory() {
			// Get max available VM memory, exceeding this amount will throw an
			// OutOfMemory exception. Stored in kilobytes as LruCache takes an
			// int in its constructor.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;
			// With a 256 MB heap, maxMemory/1024 is 262144 KB and one eighth gives a 32768 KB
			// cache; sizeOf counts kilobytes so both sides use the same unit, and a bitmap under 1
			// KB counts as 0.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}
			};
			// Also needs sInstance, so initcasheMemory only works after the instance exists, as in
			// init.
			complexPreferences = ComplexPreferences.getComplexPreferences(sInstance.getContext(), "NZ_SDK", Context.MODE_PRIVATE);
		}

		public static ComplexPreferences getComplexPreference(){
			return complexPreferences;
		}

		public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
			// Keeps the first bitmap stored under a key; a second bitmap for the same key is
			// dropped. Throws NullPointerException if initcasheMemory has not run.
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		public static Bitmap getBitmapFromMemCache(String key) {
			return mMemoryCache.get(key);
		}

		/**
		 * Stores the whole payload as one JSON string under FCM_PUSH_PAYLOAD_PREFS, replacing any
		 * earlier payload; commit writes synchronously.
		 */
		public static void saveFirebasePushPayload(Map<String, String> inPayload) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext());
			SharedPreferences.Editor editor = settings.edit();

			Gson gson = new Gson();
			String json = gson.toJson(inPayload);
			editor.putString("FCM_PUSH_PAYLOAD_PREFS", json);
			editor.commit();
		}

		public static Map<String, String> getFirebasePushPayload() {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext());

			Gson gson = new Gson();
			// With nothing saved the string is empty and Gson returns null, so callers must handle
			// a null map.
			String json = settings.getString("FCM_PUSH_PAYLOAD_PREFS", "");
			Type type = new TypeToken<HashMap<String, String>>(){}.getType();
			return gson.fromJson(json, type);
		}


		/**
		 * Saves the token id through FirebaseManager using the SDK's context.
		 */
		public static void setFCMTokenId(String InstanceId) {
			FirebaseManager.setFirebaseInstanceId(sInstance.getContext(), InstanceId);
		}

		public static String getFCMTokenId() {
			return FirebaseManager.getFirebaseInstanceId(sInstance.getContext());
		}

		public static String getFirebaseUserId() {
			return FirebaseManager.getInstance().getFirebaseUserId();
		} //getFirebaseUserId

		/**
		 * @param path
		 * @param payload
		 */
		public static void storeBitmapInCache(File path, NotificationPayload payload) {		//Bitmap
			// The file stream is opened before the download, so a failed download or decode leaves
			// an empty file at that path.
			FileOutputStream fos = null;
			try {
				// Save notification-id with .png extension
				File myPath = new File(path, payload.getNotificationId() + ".png");
				String basePath = path.getCanonicalPath();
				if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
				// Canonical paths resolve ".." and links, so an id such as "../x" lands outside
				// the folder and the method returns without writing.
				if (!myPath.getCanonicalPath().startsWith(basePath)) {
					Log.e(TAG, "File path outside cache folder :: " + myPath);
					return;
				}
				fos = new FileOutputStream(myPath);
				Log.e(TAG, "File path ---- 2 :: " + myPath);

				Bitmap image;
				// The image is downloaded from the payload URL, and the stream is closed by
				// try-with-resources.
				try (InputStream in = (InputStream)new java.net.URL(payload.getImageUrl()).getContent()) {
					image = BitmapFactory.decodeStream(in);
				}
				if(image!=null){
					// The bitmap is cached under its URL, not the notification id, and a null
					// decode skips both cache and file.
					FirebaseNSDK.addBitmapToMemoryCache(payload.getImageUrl(), image);
					// PNG is lossless, so the quality value 100 has no effect on the output.
					image.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns the class object of default activity if not passed any
		 * @param mContext
		 * @param mDefaultActivityName	if this is passed null,then it takes default
		 * @return
		 */
		public static Class openDefaultClass(Context mContext, String mDefaultActivityName){
			// Falls back to the context's own class when the lookup fails.
			Class defaultClass = mContext.getClass();

			try {
				// A null or empty name reads the "FCMReceivingActivity" meta-data; missing
				// meta-data causes a NullPointerException that is caught, leaving the fallback
				// class.
				if(mDefaultActivityName==null){
					ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
					defaultClass = Class.forName(ai.metaData.getString("FCMReceivingActivity"));
					Log.e(TAG, "openDefaultClass: classToLaunch :: " + defaultClass);
				}else{
					// A non-empty name must be a fully qualified class name, or Class.forName
					// throws and the fallback is kept.
					if(mDefaultActivityName.length()>0)
						defaultClass = Class.forName(mDefaultActivityName);
					else {
						ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
						defaultClass = Class.forName(ai.metaData.getString("FCMReceivingActivity"));
						Log.e(TAG, "openDefaultClass: classToLaunch :: " + defaultClass);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				NLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
				NLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
			} catch (Throwable throwable){
				NLog.e("Failed to load meta-data " + throwable.getMessage());
			}
			return defaultClass;
		}

		// ------------------------------------------------------------------------------
		// Nordedex FCM Push SDK call Api
		public static void enable(NotificationToggleListener enableToggleListener){
			// Push enable and disable go through ApiManager with default priority; disable passes
			// no listener.
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).enablePush(enableToggleListener, false, NordedexConstants.Priority.DEFAULT);
		}

		public static void disable(){
			if (!isInitialized()) return;
			ApiManager.getsInstance(sInstance.getContext()).disablePush(null, false, NordedexConstants.Priority.DEFAULT);
		}

		// ------------------------------------------------------------------------------
		// Firebase Auth Instance
		public static void initFirebaseAuth(String appName) {
			// This and the Firebase helpers below, except initFirebaseAnalytics, have no
			// initialization check; those that read sInstance's context need init first.
			FirebaseManager.getInstance().initFireBaseAuth(sInstance.getContext(), appName);
		}

		// ------------------------------------------------------------------------------
		// Firebase Auth Instance
		public static FirebaseAuth getFirebaseAuth() {
			return FirebaseManager.getInstance().getFirebaseAuthInstance();
		}

		// ------------------------------------------------------------------------------
		// Add Auth Listener To NSDK
		public static void addAuthStateListener() {
			FirebaseManager.getInstance().addAuthStateListener();
		}

		// ------------------------------------------------------------------------------
		// Remove Auth Listener To NSDK
		public static void removeAuthStateListener() {
			FirebaseManager.getInstance().removeAuthStateListener();
		}

		// ------------------------------------------------------------------------------
		// Firebase Push Instance
		public static void initFirebasePush(FCMTokenObserver mObserver) {
			// initNSDK calls this to get the token callback that feeds
			// setCurrentFirebaseRefreshToken.
			FirebaseManager.getInstance().initFirebasePush(mObserver);
		}

		// ------------------------------------------------------------------------------
		// Firebase Analytics Instance
		public static void initFirebaseAnalytics() {
			FirebaseManager.getInstance().initFireBaseAnalytics(sInstance.getContext());
		}
		// ------------------------------------------------------------------------------
		// Log firebase event
		public static void logFirebaseEvent(String eventTableName, Bundle mBundle) {
			FirebaseManager.getInstance().logFirebaseEvent(eventTableName, mBundle);
		}

		// ------------------------------------------------------------------------------

		public static void setCurrentFirebaseRefreshToken(String strToken) {
			// Called from initNSDK's token callbacks before API init runs.
			FirebaseManager.getInstance().setCurrentFCMToken(strToken);
		}

		// ------------------------------------------------------------------------------
		// Return Firebase Analytics Instance
		public static FirebaseAnalytics getFirebaseAnalytics() {
			return FirebaseManager.getInstance().getFirebaseAnalyticsInstance();
		}

		// ------------------------------------------------------------------------------
		// Return FCM Token Listener
		public static FCMTokenObserver getFCMTokenListener() {
			// Returns the listener FirebaseManager holds.
			return FirebaseManager.getmFCMListener();
		}
	}

	// ========================================================================
	// ======= checks / getters / Firebase Performance =========
	// ======== =========== ========
	// ========================================================================
	public static class FirebasePerformance {

		/**
		 * The guarded methods return false or do nothing before init; the rest is up to
		 * FPMManager.
		 */
		public static boolean isEnabled() {
			if (!isInitialized()) return false;
			return FPMManager.getInstance().isEnabled();
		}

		public static void init(Activity activity) {
			if (!isInitialized()) return;
			FPMManager.getInstance().init(activity);
		}

		/** init with a boolean variable as parameter (For Enable/Disable) across FPM*/
		public static void enableFPM(boolean isEnabled) {
			// Turns performance monitoring on or off through FPMManager after init.
			if (!isInitialized()) return;
			FPMManager.getInstance().enableFPM(isEnabled);
		}
	}

	// ========================================================================
	// ======= checks / getters / Referral module =========
	// ======== =========== ========
	// ========================================================================
	public static class ReferralFirebaseModule {

		// ------------------------------------------------------------------------------
		// Checks isReferralAvailable
		public static boolean isReferralAvailable() {
			// False before init; otherwise ReferralManager's enabled flag.
			if (!isInitialized()) return false;
			return ReferralManager.getInstance().isEnabled();
		}

		// ------------------------------------------------------------------------------
		// Init Referral Module
		public static void init(Activity activity) {
			// Starts the referral manager only when referral is enabled; otherwise logs "Referral
			// is disable", and any exception during start is printed.
			if (!isInitialized()) return;
			if (isReferralAvailable()) {
				try {
					ReferralManager.getInstance().init(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else NLog.e("Referral is disable");
		}

		// ------------------------------------------------------------------------------
		// Share Application
		public static void shareApp() {
			if (!isInitialized()) return;
			// Exceptions from sharing are printed and not passed to the caller.
			try {
				ReferralManager.getInstance().shareLink();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// ------------------------------------------------------------------------------
		// Return Referral Points Facilitation
		public static boolean isReferralPointsAvailable() {
			if (!isInitialized()) return false;
			return ReferralManager.getInstance().isReferralPointsAvailable();
		}

		// ------------------------------------------------------------------------------
		// Return Total Referral Points
		public static int getTotalReferralPoints() {
			// This and the other unguarded getters below read ReferralManager directly, with no
			// initialization check.
			return ReferralManager.getInstance().getTotalReferralPoints();
		}

		// ------------------------------------------------------------------------------
		// Return Total Referral Install Count
		public static int getTotalReferrerInstallCount() {
			return ReferralManager.getInstance().getTotalReferrerInstallCount();
		}

		// ------------------------------------------------------------------------------
		// Reset Referral Points
		public static void resetReferralPoints() {
			// Reset goes to ReferralManager only after init.
			if (!isInitialized()) return;
			ReferralManager.getInstance().resetReferralPoints();
		}

		// ------------------------------------------------------------------------------
		// Return Unique Referrer Code
		public static String getUniqueReferrerCode() {
			return ReferralManager.getInstance().getReferrerCode();
		}

		// ------------------------------------------------------------------------------
		// Return Referral Points Text To Show
		public static String getReferralPointsToShow() {
			return ReferralManager.getInstance().getTotalReferrerPointsToShow();
		}
	}
}
