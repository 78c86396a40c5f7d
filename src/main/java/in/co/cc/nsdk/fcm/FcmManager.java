/*
 * Turns an incoming push data map into an Android notification, shown at once or scheduled for a
 * clock time through an exact alarm. sendPush reads displayWhen and advanced. Advanced pushes go
 * to sendPushNow, which parses the decoration and advancedAttributes JSON into the shared payload,
 * downloads and caches the images, and posts a CarouselNotification on the main thread. Plain
 * pushes go to BasicTextPushTask, which builds a NotificationCompat notification with open and
 * delete broadcasts and an optional downloaded sound, while any other displayWhen goes to
 * sendPushLater. The static context and the payload, JSON and sound fields are shared, so each
 * sendPush replaces them and deferred work holds its own references to the payload and JSON.
 */
package in.co.cc.nsdk.fcm;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.Action;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.CarouselNotification;
import in.co.cc.nsdk.fcm.payload.NotificationAction;
import in.co.cc.nsdk.fcm.payload.NotificationId;
import in.co.cc.nsdk.fcm.payload.NotificationImageGroup;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmManager {
	private static final String TAG = "FcmManager";

	/**
	 * Channel id under which each text push is posted and its channel registered on Android O and
	 * later.
	 */
	public static String CHANNEL_ID = "123";

	private static FcmManager fcmInstance;
	/**
	 * Context used for every system service, resource and file lookup; set by init and replaced by
	 * each sendPush with its caller's context.
	 */
	private static Context mContext = null;
	/**
	 * Parsed settings of the current push, replaced by a fresh object at the start of each
	 * sendPush and filled by sendPushNow, which is why later work keeps its own reference.
	 */
	private NotificationPayload payload = null;
	/**
	 * Sound chosen for a text push; written both by onPostExecute and by the download polling
	 * thread, so its value at build time depends on which wrote last.
	 */
	private Uri soundUri = null;
	public static ArrayList<Map<String, String>> allPushSavedArrayList = new ArrayList<Map<String, String>>();
	/**
	 * Gson JSON of the whole incoming map, set first in sendPush; sendPushLater puts it in the
	 * alarm intent and each BasicTextPushTask puts it in its open and delete bundles.
	 */
	private String fcmPayLoadJson;

	public final static class NotificationType {
		public final static String DRAWABLE = "DRAWABLE";
		public final static String FILE = "FILE";
		public final static String URI = "URI";
		public final static String DEFAULT = "DEFAULT";
		public final static String URL = "URL";
	}

	/**
	 * Lazy singleton: the first call creates the instance and every later call returns that same
	 * one.
	 */
	public static FcmManager getInstance() {
		if (fcmInstance == null) {
			fcmInstance = new FcmManager();
		}
		return fcmInstance;
	}

	/**
	 * Stores the context for later lookups; sendPush overwrites it with the context each push is
	 * handed.
	 */
	public static void init(Context c) {
		mContext = c;
	}

	/**
	 * Entry point for one push: displayWhen, advanced, type and messageId must all be present, or
	 * getString throws and the outer catch drops the push with only a stack trace. Example:
	 * advanced "true" with displayWhen "NOW" goes to sendPushNow, advanced "false" with "NOW" goes
	 * to the text task, and any other displayWhen, such as "LATER", needs displayTime and
	 * displayMeridian and goes to sendPushLater on either path. type is only logged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sendPush(Context c, Map<String, String> fcmPayloadMap) {
		try {
			Log.e(TAG,"%%%%%%%%%%%%%%%%%%%%%% Entering sendPush() %%%%%%%%%%%%%%%%% ");

			mContext = c;
			Gson gson = new Gson();
			// Must run before sendPushLater and before a BasicTextPushTask is created, since both
			// read this field rather than the map.
			fcmPayLoadJson = gson.toJson(fcmPayloadMap);
			// A fresh payload per push, so the text task and the main-thread post each capture
			// this push's own object.
			payload = new NotificationPayload();

			Log.e(" JSON_OBJECT response ", fcmPayloadMap.toString());

			// Every map value becomes a string in this JSON object, so flags such as advanced and
			// displayWhen are compared as text.
			JSONObject fcm_object = new JSONObject(fcmPayloadMap);
			String strDisplayWhen = fcm_object.getString("displayWhen");
			String strIsAdvanced = fcm_object.getString("advanced");
			String strType = fcm_object.getString("type");
			payload.setNotificationMessageId(fcm_object.getString("messageId"));

			Log.e(TAG, "strDisplayWhen: " + strDisplayWhen);
			Log.e(TAG, "strIsAdvanced: " + strIsAdvanced);
			Log.e(TAG, "strType: " + strType);

			// Only the text "true", in any case, selects the advanced path; any other value, "1"
			// included, takes the plain one.
			if (strIsAdvanced.equalsIgnoreCase("true")) {
				if (strDisplayWhen.equalsIgnoreCase("NOW")) {
					// Send the Push immediately
					sendImpressionPushEvent(fcmPayloadMap);
					// sendPushNow fetches images with blocking URL reads on the calling thread and
					// rethrows its failures, which the catch at the end of this method absorbs.
					sendPushNow(fcmPayloadMap);

				} else {
					// Schedule alarm manager to display the push based on calculation
					Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is True");
					// displayTime and displayMeridian are required here; a missing one throws
					// before any alarm is set.
					String strDisplayTime = fcm_object.getString("displayTime");
					String strDisplayMeridian = fcm_object.getString("displayMeridian");
					Log.e(TAG, "strDisplayTime: " + strDisplayTime);
					Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);
					sendPushLater(strDisplayTime, strDisplayMeridian, fcmPayloadMap);

				}
			} else {
				if (strDisplayWhen.equalsIgnoreCase("NOW")) {
					// Only the decoration entry matters: the impression event and the text task
					// both fire when it is found, and a map without it shows nothing and logs no
					// impression.
					Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();
					for (Map.Entry<String, String> me : set) {
						switch (me.getKey()) {
							case "decoration":
								try {
									sendImpressionPushEvent(fcmPayloadMap);
									// Decoration text that is not valid JSON is caught here, after
									// the impression has already been logged.
									JSONObject jsonObject = new JSONObject(me.getValue());
									sendBasicTextPush(jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
						}
					}
				} else {
					Log.e(TAG, " ******* Schedule Timer ********* Advanced variable is False");
					String strDisplayTime = fcm_object.getString("displayTime");
					String strDisplayMeridian = fcm_object.getString("displayMeridian");
					Log.e(TAG, "strDisplayTime: " + strDisplayTime);
					Log.e(TAG, "strDisplayMeridian: " + strDisplayMeridian);

					sendPushLater(strDisplayTime, strDisplayMeridian, fcmPayloadMap);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the map's decoration and advancedAttributes entries into the shared payload, fetches
	 * every image the display type needs into the memory cache and a per-notification private
	 * directory, then posts the CarouselNotification on the main thread. A JSONException inside
	 * either entry stops only that entry's parsing and keeps the fields already set; a failure
	 * outside the per-entry and per-image catches is rethrown to sendPush.
	 */
	@SuppressWarnings("unchecked")
	private void sendPushNow(final Map<String, String> fcmPayloadMap) {
		try {
			ArrayList<Action> actionArrayList = new ArrayList<Action>();
			// Stays null unless the display type is animation or animated_banner, and is handed to
			// the payload either way.
			ArrayList<NotificationImageGroup> notificationImageGroups = null;
			ArrayList<String> imageStringArrayList = new ArrayList<String>();
			String strImageUrl = null;

			Set<Map.Entry<String, String>> set = fcmPayloadMap.entrySet();
			for (Map.Entry<String, String> me : set) {

				// Entries are visited in the map's own iteration order; keys other than these two
				// are ignored.
				switch (me.getKey()) {
					case "decoration":

						try {
							// title and subtitle are required: if either is missing, getString
							// throws and the sound and icon blocks are skipped as well.
							JSONObject jsonObject = new JSONObject(me.getValue());
							// Common Title and Text
							payload.setTitle(jsonObject.getString("title"));
							payload.setMessage(jsonObject.getString("subtitle"));

							// Sound
							if (jsonObject.has("sound")) {
								// Each optional block needs both type and value once it is
								// present; a block missing one throws and skips every block after
								// it.
								JSONObject soundObject = jsonObject.getJSONObject("sound");
								payload.setSoundType(soundObject.getString("type"));
								payload.setSoundValue(soundObject.getString("value"));
							}

							// Small Icon
							if (jsonObject.has("smallIcon")) {
								JSONObject object = jsonObject.getJSONObject("smallIcon");
								payload.setSmallIconType(object.getString("type"));
								payload.setSmallIconName(object.getString("value"));
							}

							// Big Icon
							if (jsonObject.has("bigIcon")) {
								JSONObject object = jsonObject.getJSONObject("bigIcon");
								payload.setBigIconType(object.getString("type"));
								payload.setBigIconURL(object.getString("value"));
							}

							// Large Icon
							if (jsonObject.has("largeIcon")) {
								JSONObject object = jsonObject.getJSONObject("largeIcon");
								payload.setLargeIconType(object.getString("type"));
								payload.setLargeIconURL(object.getString("value"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					case "advancedAttributes":
						try {
							JSONObject jsonObject = new JSONObject(me.getValue());
							// Layout & displayType
							if (jsonObject.has("layout")) {
								payload.setLayoutType(jsonObject.getString("layout"));
							}
							if (jsonObject.has("notificationType")) {
								payload.setDisplayType(jsonObject.getString("notificationType"));
							}
							// Push Background color
							if (jsonObject.has("pushBackgroundColour")) {
								payload.setPushBgColor(jsonObject.getString("pushBackgroundColour"));
							}

							// Refresh Interval
							if (jsonObject.has("refreshInterval")) {
								payload.setRefreshInterval(jsonObject.getString("refreshInterval"));
							}

							// showcase is required; without it the display setup below is skipped,
							// though layout, type, colour and interval stay set.
							JSONArray jsonArray = jsonObject.getJSONArray("showcase");

							// Single-card types read only the first showcase element, and any
							// further elements are ignored.
							if (payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("text")) {
								if (jsonArray.getJSONObject(0).has("image")) {
									if (payload.getDisplayType().equalsIgnoreCase("banner")) {
										// A banner keeps its image only for the banner or
										// animated_banner layouts, and then also as a one-item
										// image list; other banner layouts get no image.
										if(payload.getLayoutType().equalsIgnoreCase("animated_banner") || payload.getLayoutType().equalsIgnoreCase("banner")) {
											payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
											ArrayList<String> imagesList = new ArrayList<String>();
											imagesList.add(jsonArray.getJSONObject(0).getString("image"));
											payload.setArrayListImageBitmap(imagesList);
										}
									} else {
										payload.setImageUrl(jsonArray.getJSONObject(0).getString("image"));
										Log.d("ImageURL", payload.getImageUrl() + "");
									}
								}

								if (jsonArray.getJSONObject(0).has("deepLink")) {
									JSONObject deepLinkObj = jsonArray.getJSONObject(0).getJSONObject("deepLink");
									payload.setDeepLinkType(deepLinkObj.getString("type"));
									payload.setDeepLinkValue(deepLinkObj.getString("value"));
								} else {
									Log.e(TAG, " Deeplink not available :: Showcase 11:: Not set from Dashboard ");
								}

								if (jsonArray.getJSONObject(0).has("buttons")) {
									JSONArray jsonArray_Buttons = jsonArray.getJSONObject(0).getJSONArray("buttons");
									// Each button needs bTextColour, bText and bgColour and is
									// kept only when it has a deep link; for example, three
									// buttons where only the second has one yield a single Action.
									for (int i = 0; i < jsonArray_Buttons.length(); i++) {
										Action action = new Action();
										JSONObject obj = jsonArray_Buttons.getJSONObject(i);
										action.setColor(obj.getString("bTextColour"));
										action.setText(obj.getString("bText"));
										action.setBg_color(obj.getString("bgColour"));

										if (obj.has("deepLink")) {
											JSONObject btnDeepLinkObj = obj.getJSONObject("deepLink");
											action.setDeepLinkType(btnDeepLinkObj.getString("type"));
											action.setDeepLinkValue(btnDeepLinkObj.getString("value"));
											actionArrayList.add(action);
										} else {
											Log.e(TAG, " Deeplink not available :: Buttons 11:: Not set from Dashboard ");
										}
									}
								}
							} else if (payload.getDisplayType().equalsIgnoreCase("animation") || payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
								ArrayList<NotificationAction> notificationActionArrayList = null;

								notificationImageGroups = new ArrayList<NotificationImageGroup>();
								ArrayList<String> imagesList = new ArrayList<String>();
								ArrayList<String> sequenceList = new ArrayList<String>();

								String strSequence = "";

								for (int i = 0; i < jsonArray.length(); i++) {
									if (jsonArray.getJSONObject(i).has("sequence")) {
										strSequence = jsonArray.getJSONObject(i).getString("sequence");
										sequenceList.add(strSequence);
										payload.setSequenceArrayList(sequenceList);

										strImageUrl = jsonArray.getJSONObject(i).getString("image");
										imagesList.add(strImageUrl);
										payload.setArrayListImageBitmap(imagesList);

									}

									NotificationImageGroup notificationImageGroup = new NotificationImageGroup();
									JSONObject obj = jsonArray.getJSONObject(i);
									if (obj.has("caption")) {
										notificationImageGroup.setTitle(obj.getString("caption"));
									}
									if (obj.has("description")) {
										notificationImageGroup.setText(obj.getString("description"));
									}
									notificationImageGroup.setImageUrl(obj.getString("image"));

									// The payload deep link is overwritten by each element that
									// has one, so the last such element wins.
									if (obj.has("deepLink")) {
										JSONObject deepLinkObj = obj.getJSONObject("deepLink");
										payload.setDeepLinkType(deepLinkObj.getString("type"));
										payload.setDeepLinkValue(deepLinkObj.getString("value"));
									} else {
										Log.e(TAG, " Deeplink not available :: Showcase 22:: Not set from Dashboard ");
									}
									if (obj.has("buttons")) {
										// buttons is read as text and reparsed as an array; unlike
										// the single-card path, buttons without a deep link are
										// still added.
										JSONArray actionArray = new JSONArray(obj.getString("buttons"));
										notificationActionArrayList = new ArrayList<NotificationAction>();
										for (int j = 0; j < actionArray.length(); j++) {
											NotificationAction notificationAction = new NotificationAction();
											JSONObject actionObject = actionArray.getJSONObject(j);
											notificationAction.setColor(actionObject.getString("bTextColour"));
											notificationAction.setText(actionObject.getString("bText"));
											notificationAction.setBg_color(actionObject.getString("bgColour"));

											if (actionObject.has("deepLink")) {
												JSONObject btnDeepLinkObj = actionObject.getJSONObject("deepLink");
												notificationAction.setDeepLinkType(btnDeepLinkObj.getString("type"));
												notificationAction.setDeepLinkValue(btnDeepLinkObj.getString("value"));
											} else {
												Log.e(TAG, " Deeplink not available :: Buttons 22:: Not set from Dashboard ");
											}
											notificationActionArrayList.add(notificationAction);
										}
										notificationImageGroup.setActions(notificationActionArrayList);
									}
									notificationImageGroups.add(notificationImageGroup);
								}
								// Maps each sequence value to its image; a repeated sequence keeps
								// the later image, and every copy of it in the sorted list then
								// points to that one image.
								HashMap<String, String> pushMap = new HashMap<String, String>();
								for (int i = 0; i < imagesList.size(); i++) {
									pushMap.put(sequenceList.get(i), imagesList.get(i));
								}

								// Example: sequences ["3","1","2"] with images [c, a, b] give the
								// map {3:c, 1:a, 2:b}; if doSort returns ["1","2","3"], imagesList
								// is rebuilt as [a, b, c].
								ArrayList<String> doSortedList = GeneralUtil.doSort(sequenceList);

								imagesList.clear();

								// Rebuild the image list in sorted sequence order
								for (int i = 0; i < doSortedList.size(); i++) {
									Log.i(TAG, "Sequence List: " + doSortedList.get(i) + "");
									imagesList.add(pushMap.get(doSortedList.get(i)));
								}

								payload.setArrayListImageBitmap(imagesList);
								// This sorted list is the one the animated download loop further
								// down walks.
								imageStringArrayList = imagesList;
								for (int i = 0; i < imageStringArrayList.size(); i++) {
									Log.i(TAG, "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Map value :: " + imageStringArrayList.get(i) + "");
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}

			// One id per push names the private directory, the memory cache keys and the image
			// files, the last two in the form id_index.
			final int id = NotificationId.getID();
			payload.setNotificationId(id);
			payload.setActions(actionArrayList);
			payload.setImages(notificationImageGroups);
			File directory = mContext.getDir(id + "_noti", Context.MODE_PRIVATE);
			if (!directory.exists()) {
				directory.mkdir();
			}
			// URL icons are cached in memory under their URLs for CarouselNotification.
			if (!payload.getLargeIconURL().isEmpty() && payload.getLargeIconType().equalsIgnoreCase("url")) {
				cacheIcon(payload.getLargeIconURL());
			}
			if (!payload.getBigIconURL().isEmpty() && payload.getBigIconType().equalsIgnoreCase("url")) {
				cacheIcon(payload.getBigIconURL());
			}

			// Single-card types hand the payload and directory to storeBitmapInCache, and only
			// when an image URL is set and not empty.
			if (payload.getDisplayType().equalsIgnoreCase("banner") || payload.getDisplayType().equalsIgnoreCase("basic") || payload.getDisplayType().equalsIgnoreCase("text")) {
				if (payload.getImageUrl() != null) {
					if (!payload.getImageUrl().isEmpty()) {
						NAZARASDK.FirebaseNSDK.storeBitmapInCache(directory, payload);
					}
				}
			} else if (!payload.getDisplayType().equalsIgnoreCase("animation") && !payload.getDisplayType().equalsIgnoreCase("animated_banner")) {
				// Image groups are built only for animations, so other types have none to fetch.
				for (int i = 0; notificationImageGroups != null && i < notificationImageGroups.size(); i++) {
					if (notificationImageGroups != null) {
						FileOutputStream fos = null;
						try {
							File myPath = new File(directory, payload.getNotificationId() + "_" + i);
							fos = new FileOutputStream(myPath);
							Log.e(TAG, "File path ---- 1 :: " + myPath);
							String url = notificationImageGroups.get(i).getImageUrl().replaceAll(" ", "%20");
							Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
							if (bitmap != null) {
								Log.e(TAG, "Key :: " + payload.getNotificationId() + "_" + i);
								NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap);
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Downloads in sorted order, with index i as both cache key and file name, so the
				// image first in doSort's order is stored as id_0.
				for (int i = 0; i < imageStringArrayList.size(); i++) {
					FileOutputStream fos = null;
					try {
						File myPath = new File(directory, payload.getNotificationId() + "_" + i);
						fos = new FileOutputStream(myPath);
						Log.e(TAG, "File path ---- 1 :: " + myPath);
						// Only spaces are escaped before the URL is opened; a failed or
						// undecodable download leaves an empty file and no cache entry, and the
						// catch lets the loop go on to the next image.
						String url = imageStringArrayList.get(i).replaceAll(" ", "%20");
						Log.e(TAG, "Animated_bannner -- Url :: " + url);
						Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
						if (bitmap != null) {
							Log.e(TAG, "Animated_bannner -- Key :: " + payload.getNotificationId() + "_" + i);
							NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(payload.getNotificationId() + "_" + i, bitmap);
							// PNG ignores the quality value, so 100 only fills the parameter; the
							// same bitmap is also kept in memory under the file's name.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}


			if (payload != null) {
				// The notification is built on the main thread only after every image above has
				// been fetched and cached. This push's payload is kept here, as the next sendPush
				// replaces the shared field before the post may run.
				final NotificationPayload shownPayload = payload;
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// mContext is read when the post runs, so it is the context of the latest
						// sendPush at that moment.
						CarouselNotification carouselNotification = new CarouselNotification(mContext, shownPayload, fcmPayloadMap);
						carouselNotification.customProgressAnimationNotification();
					}
				});
			}
		} catch (Throwable e) {
			// Rethrowing hands every failure up to sendPush, whose catch only prints it.
			throw e;
		}
	}

	/**
	 * Downloads one icon and caches it in memory under the URL exactly as given, spaces included,
	 * while only the fetched address has its spaces escaped; on failure the trace is printed and
	 * nothing is cached.
	 */
	private static void cacheIcon(String url) {
		try {
			Bitmap icon = BitmapFactory.decodeStream((InputStream) new URL(url.replaceAll(" ", "%20")).getContent());
			if (icon != null) {
				NAZARASDK.FirebaseNSDK.addBitmapToMemoryCache(url, icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The task's field initializers run here on the calling thread, capturing this push's payload
	 * and JSON before the work is queued.
	 */
	private void sendBasicTextPush(JSONObject jDecoration) {
		try {
			new BasicTextPushTask().execute(jDecoration);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a basic text push. With a custom sound that is not on the device yet, the notification
	 * is posted only once the download has succeeded.
	 */
	class BasicTextPushTask extends AsyncTask<JSONObject, Void, Object[]> {
		// This push's own payload, taken when sendPush creates the task: the next sendPush
		// replaces the shared fields before onPostExecute may run.
		private final NotificationPayload payload = FcmManager.this.payload;
		private final String fcmPayLoadJson = FcmManager.this.fcmPayLoadJson;

		/**
		 * Resolves the decoration into a six-slot array: title, subtitle, small icon resource id,
		 * large icon bitmap, big icon bitmap and the sound object. title and subtitle fall back to
		 * empty strings, but smallIcon, largeIcon, bigIcon and sound must all exist; if any is
		 * missing, or no decoration is passed, every slot is null.
		 */
		@Override
		protected Object[] doInBackground(JSONObject... params) {
			if (params == null || params[0] == null) {
				return new Object[]{null, null, null, null, null, null};
			}
			try {
				String title = params[0].optString("title");
				String subtitle = params[0].optString("subtitle");
				Integer smallIcon = GeneralUtil.getResourceIdFromDecoration(mContext, params[0].getJSONObject("smallIcon"));
				Bitmap largeIcon = GeneralUtil.getBitmapFromDecoration(mContext, params[0].getJSONObject("largeIcon"));
				Bitmap bigIcon = GeneralUtil.getBitmapFromDecoration(mContext, params[0].getJSONObject("bigIcon"));
				JSONObject soundObj = params[0].getJSONObject("sound");

				return new Object[]{title, subtitle, smallIcon, largeIcon, bigIcon, soundObj};
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return new Object[]{null, null, null, null, null, null};
		}

		/**
		 * Runs on the main thread with the six-slot array; a null sound slot makes the first
		 * getString below throw, so a decoration the background step could not resolve ends in the
		 * catch with no notification.
		 */
		@Override
		protected void onPostExecute(Object[] decoration) {
			super.onPostExecute(decoration);

			try {
				// A new id is drawn for the text path and carried in both broadcast bundles.
				int id = NotificationId.getID();


				Intent openIntent = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
				Bundle pushOpenBundle = new Bundle();
				pushOpenBundle.putInt(AppConstants.NOTIFICATION_ID, id);
				pushOpenBundle.putString("open", "open");
				pushOpenBundle.putString("push_type", "text");
				pushOpenBundle.putString("MESSAGE_ID", payload.getNotificationMessageId());
				pushOpenBundle.putString("FCM_JSON_PAYLOAD", fcmPayLoadJson);

				openIntent.setAction(FCMAnalyticsBroadcastReceiver.ACTION_PUSH_OPEN);
				openIntent.putExtra("INTENT_IDENTIFIER", pushOpenBundle);


				// Request codes id+11 and id+10, together with the different actions, keep the
				// open and delete PendingIntents apart, so FLAG_UPDATE_CURRENT on one never
				// rewrites the other's extras.
				PendingIntent pendingOpenIntent = PendingIntent.getBroadcast(mContext, id + 11, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				Intent deleteIntent = new Intent(mContext, FCMAnalyticsBroadcastReceiver.class);
				Bundle pushDelBundle = new Bundle();
				pushDelBundle.putInt(AppConstants.NOTIFICATION_ID, id);
				pushDelBundle.putString("delete", "delete");
				pushDelBundle.putString("push_type", "text");
				pushDelBundle.putString("MESSAGE_ID", payload.getNotificationMessageId());
				pushDelBundle.putString("FCM_JSON_PAYLOAD", fcmPayLoadJson);

				deleteIntent.setAction(FCMAnalyticsBroadcastReceiver.ACTION_PUSH_DELETE);
				deleteIntent.putExtra("INTENT_IDENTIFIER", pushDelBundle);
				PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(mContext, id + 10, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				JSONObject soundObj = (JSONObject) decoration[5];
				String soundType = soundObj.getString("type");
				String soundValue = soundObj.getString("value");
				Log.e(TAG, "TEXT PUSH :: soundType :: " + soundType + "    &&&    soundValue :: " + soundValue);

				// The launcher icon is looked up by resource name and stays the large icon unless
				// the decoration supplies its own bitmap.
				Bitmap launcherIcon = BitmapFactory.decodeResource(mContext.getResources(), ViewUtil.getResId(mContext,"ic_launcher_icon", "drawable"));
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
						.setLargeIcon(launcherIcon)
						.setContentTitle((String) decoration[0]).setContentText((String) decoration[1])
						.setAutoCancel(true)
						.setContentIntent(pendingOpenIntent)
						.setDeleteIntent(pendingDeleteIntent);

				// default and any unlisted type, custom and none included, start from the system
				// notification sound; unique points at the raw resource whose id ViewUtil.getResId
				// returns for soundValue.
				if (soundType.equalsIgnoreCase("default")) {
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				} else if (soundType.equalsIgnoreCase("unique")) {
					int resId = ViewUtil.getResId(mContext, soundValue, "raw");
					soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + resId);
				} else {
					soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}

				// Example: soundValue a/b/ding.mp3 gives name ding.mp3, parts [ding, mp3],
				// strFileName ding and extension .mp3; a name with no dot has no second part, so
				// the extension lookup throws and the catch drops the notification.
				if (soundType.equalsIgnoreCase("custom")) {
					String name = soundValue.substring(soundValue.lastIndexOf("/") + 1, soundValue.length());
					String[] nameParts = name.split("\\.");

					Log.e(TAG, "File name :: " + name + "  &&  nameUrls.length :: " + nameParts.length);

					for (int i = 0; i < nameParts.length; i++) {
						Log.e(TAG, "nameUrls[" + i + "] :: " + nameParts[i] + "");
					}

					final String strFileName = nameParts[0];

					// File extension, e.g. .mp3 or .wav
					final String extension = "." + nameParts[1];

					// When checkFileExist reports the file, the notification is posted at once
					// with its sound taken from the download folder of external storage, or of the
					// data directory when the state is null.
					if (GeneralUtil.checkFileExist(strFileName, extension)) {
						if (Environment.getExternalStorageState() == null) {
							soundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
						} else {
							soundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
						}
						Log.e(TAG, " .....File exists....File path :: " + String.valueOf(soundUri));

						notificationBuilder.setSound(soundUri);

						if (decoration[2] != null) {
							if (decoration[2] instanceof Integer) {
								notificationBuilder.setSmallIcon((int) decoration[2]);
							}
						}
						if (decoration[3] != null) {
							if (decoration[3] instanceof Bitmap) {
								notificationBuilder.setLargeIcon((Bitmap) decoration[3]);
							}
						}
						NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

						// Channel name and description come from string resources looked up by
						// name on every post, and the builder is tied to CHANNEL_ID before the
						// channel is registered.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Create the notification channel
							CharSequence channelName = mContext.getResources().getString(ViewUtil.getResId(mContext, "default_notification_channel_id", "string"));
							String description = mContext.getResources().getString((ViewUtil.getResId(mContext, "default_notification_channel_des", "string")));
							int importance = NotificationManager.IMPORTANCE_DEFAULT;
							NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
							// Register the channel with the system; you can't change the importance
							// or other notification behaviors after this
							channel.setDescription(description);
							notificationManager = mContext.getSystemService(NotificationManager.class);
							notificationBuilder.setChannelId(CHANNEL_ID);
							notificationManager.createNotificationChannel(channel);
						}
						// Issue the notification.
						notificationManager.notify(id, notificationBuilder.build());
					} else {
						Log.e(TAG, "GameName: " + strFileName + "  &&  Download url :: " + soundValue);

						// Sound File not exist. So download it from the internet and save in external storage
						try {
							// DownloadManager fetches the sound into the public Downloads
							// directory under a lower-cased base name; the notification itself
							// waits for the polling thread below.
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(soundValue.trim()));
							request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strFileName.toLowerCase(Locale.ENGLISH) + extension);
							final DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
							final long downloadId = manager.enqueue(request);

							// The builder and the decoration array are captured as finals so the polling
							// thread can finish the notification after the download ends.
							final NotificationCompat.Builder finalNotificationBuilder = notificationBuilder;
							final Object[] finalDecoration = decoration;

							// Poll the download and issue the notification once it has completed
							Thread thread = new Thread(new Runnable() {
								// Queries the download's status again and again, with no pause,
								// until it succeeds, fails or is removed; only success posts the
								// notification, from this background thread.
								@Override
								public void run() {
									boolean downloading = true;
									while (downloading) {
										DownloadManager.Query q = new DownloadManager.Query();
										q.setFilterById(downloadId);
										// The cursor is closed on every path: before the break
										// when no row is left, and at the end of each pass.
										Cursor cursor = manager.query(q);
										// A removed download has no row left: the wait ends there.
										if (!cursor.moveToFirst()) {
											cursor.close();
											break;
										}
										int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
										if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
											downloading = false;
										}

										// The notification is issued once, when the download has
										// succeeded; a failed one ends the wait without it.
										if (status == DownloadManager.STATUS_SUCCESSFUL) {
											Log.e(TAG, "-------------- Mp3 downloaded successfully ------------");

											finalNotificationBuilder.setSound(soundUri);

											if (!soundType.equalsIgnoreCase("none")) {
												finalNotificationBuilder.setSound(soundUri);
											}

											if (finalDecoration[2] != null) {
												if (finalDecoration[2] instanceof Integer) {
													finalNotificationBuilder.setSmallIcon((int) finalDecoration[2]);
												}
											}
											if (finalDecoration[3] != null) {
												if (finalDecoration[3] instanceof Bitmap) {
													finalNotificationBuilder.setLargeIcon((Bitmap) finalDecoration[3]);
												}
											}
											NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
											// The id here is the current time in milliseconds
											// narrowed to int, which keeps only its low 32 bits.
											int notifID = (int) System.currentTimeMillis();

											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
												// Create the notification channel
												CharSequence channelName = mContext.getResources().getString(ViewUtil.getResId(mContext, "default_notification_channel_id", "string"));
												String description = mContext.getResources().getString((ViewUtil.getResId(mContext, "default_notification_channel_des", "string")));
												int importance = NotificationManager.IMPORTANCE_DEFAULT;
												NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
												// Register the channel with the system; you can't change the importance
												// or other notification behaviors after this
												channel.setDescription(description);
												notificationManager = mContext.getSystemService(NotificationManager.class);
												finalNotificationBuilder.setChannelId(CHANNEL_ID);
												notificationManager.createNotificationChannel(channel);
											}
											// Issue the notification.
											notificationManager.notify(notifID, finalNotificationBuilder.build());
										}

										// Runs after every poll, success included, pointing the
										// shared soundUri at the file under the download folder;
										// the setSound calls above read whatever the field held
										// when success was seen.
										if (Environment.getExternalStorageState() == null) {
											soundUri = Uri.fromFile(new File(Environment.getDataDirectory() + "/download/" + strFileName + extension));
										} else {
											soundUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + strFileName + extension));
										}

										cursor.close();
									}
								}
							});
							thread.start();

						} catch (Exception e) {
							// A request that cannot be built or enqueued, for instance a URI that
							// is not http or https, only prints a message and posts nothing.
							System.out.println("Exception while downloading..." + e.getMessage());
						}
					}
				} else {
					// For non-custom sounds, none leaves the builder without a sound and every
					// other type uses the soundUri chosen above.
					if (!soundType.equalsIgnoreCase("none")) {
						notificationBuilder.setSound(soundUri);
					}
					if (decoration[2] != null) {
						if (decoration[2] instanceof Integer) {
							notificationBuilder.setSmallIcon((int) decoration[2]);
						}
					}
					if (decoration[3] != null) {
						if (decoration[3] instanceof Bitmap) {
							notificationBuilder.setLargeIcon((Bitmap) decoration[3]);
						}
					}

					Log.e(TAG, " .....Sound file path :: " + String.valueOf(soundUri));

					NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Create the notification channel
						CharSequence channelName = mContext.getResources().getString(ViewUtil.getResId(mContext, "default_notification_channel_id", "string"));
						String description = mContext.getResources().getString((ViewUtil.getResId(mContext, "default_notification_channel_des", "string")));
						int importance = NotificationManager.IMPORTANCE_DEFAULT;
						NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, importance);
						// Register the channel with the system; you can't change the importance
						// or other notification behaviors after this
						channel.setDescription(description);
						notificationManager = mContext.getSystemService(NotificationManager.class);
						notificationBuilder.setChannelId(CHANNEL_ID);
						notificationManager.createNotificationChannel(channel);
					}
					// Issue the notification.
					notificationManager.notify(id, notificationBuilder.build());
				}
			} catch (Throwable e) {
				e.printStackTrace();
				NLog.e("Unable to display notification");
			}
		}
	}

	/**
	 * Schedules the push for a clock time today. Example: displayTime 07:30 with meridian PM
	 * parses as 7:30 PM and is formatted as 19:30; at a device time of 18:00, calculateDiff
	 * returns 5,400,000 ms and an alarm is set for now plus that amount. When the time of day has
	 * passed, the difference is zero or negative and nothing is scheduled, as a later day is never
	 * chosen.
	 */
	private void sendPushLater(String strDisplayTime, String strDisplayMeridian, final Map<String, String> fcmPayloadMap) {
		try {
			SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");

			// Time and meridian are joined with a space and must match hh:mm a, or parse throws
			// and the catch drops the push.
			Date date = parseFormat.parse(strDisplayTime + " " + strDisplayMeridian);
			System.out.println(parseFormat.format(date) + " = " + displayFormat.format(date));

			// timeSlot
			String scheduledTime = displayFormat.format(date);

			// Get Current Device Time in milliseconds and convert to HH:mm format
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			String currentTime = dateFormat.format(calendar.getTime());

			System.out.println("currentTime = " + currentTime + "  &&  scheduledTime = " + scheduledTime);

			long timeRemaining = calculateDiff(scheduledTime, currentTime);
			System.out.println("Remaining time in Milliseconds = " + timeRemaining);

			if (timeRemaining > 0) {
				// Schedule an alarm that hands the payload to AlarmManagerBroadcastReceiver
				System.out.println("timeToSetAlarm in milliseconds = [" + timeRemaining + "]");
				System.out.println("time left in minutes = [" + ((timeRemaining / 1000) / 60) + "]");

				// PendingIntents that differ only in request code are kept apart, so alarms from
				// different pushes do not replace each other unless randomNumber repeats a code.
				int requestCode = GeneralUtil.randomNumber();
				Intent alarmIntent = new Intent(mContext, AlarmManagerBroadcastReceiver.class);

				// The alarm carries only the JSON of the original map, not the parsed payload.
				alarmIntent.putExtra("SCHEDULE_NOTIFICATION_PAYLOAD", fcmPayLoadJson);

				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

				// The difference counts from the start of the current minute, so seconds already
				// past are added on: at 18:00:40 with 19:30 scheduled, the alarm fires at
				// 19:30:40.
				long time = System.currentTimeMillis() + timeRemaining;

				// M and later use an exact alarm that may fire while idle, KitKat up to M uses
				// setExact, and older releases use set, which is exact on those versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
				}else {
					am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
				}

			} else {
				Log.e(TAG, " ******** PUSH already Scheduled and sent********** ");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both strings are parsed as HH:mm on the same base day, so the result is the plain difference
	 * of the two times of day in milliseconds, negative when the scheduled time is earlier. An
	 * unparseable input leaves the result at 0, which the caller treats as nothing to schedule.
	 */
	private long calculateDiff(String scheduledTimeStr, String currentTimeStr) {
		long timeRemaining = 0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

			Date currentDate = simpleDateFormat.parse(currentTimeStr);
			Date scheduledDate = simpleDateFormat.parse(scheduledTimeStr);
			long diff = scheduledDate.getTime() - currentDate.getTime();

			// Example: 19:30 minus 18:00 is 5,400,000 ms, split as 1 hour, 30 minutes and 0
			// seconds; these parts feed only the log line and the raw difference is returned.
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;

			Log.e(TAG, "Hours: " + diffHours + "  &&&&      Mins: " + diffMinutes + "  &&&&&     Seconds: " + diffSeconds);

			// Difference in milliseconds
			timeRemaining = diff;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeRemaining;
	}

	/**
	 * Logs the nz_notification_impression Firebase event for one push. messageId is required and a
	 * missing one ends the method before anything is logged; every other field defaults to an
	 * empty string when absent.
	 */
	private void sendImpressionPushEvent(Map<String, String> fcmPayloadMap) {
		try {
			String campaignId = "";
			String campaignName = "";
			String appId = "";
			String appName = "";
			String strDisplayWhen = "";
			String topic = "";
			String campaignType = "";
			String variantId = "";
			String variantName = "";

			JSONObject fcm_object = new JSONObject(fcmPayloadMap);
			String msgId = fcm_object.getString("messageId");
			if (fcm_object.has("campaignId")) {
				campaignId = fcm_object.getString("campaignId");
			}
			if (fcm_object.has("campaignName")) {
				campaignName = fcm_object.getString("campaignName");
			}
			if (fcm_object.has("appId")) {
				appId = fcm_object.getString("appId");
			}
			if (fcm_object.has("appName")) {
				appName = fcm_object.getString("appName");
			}
			if (fcm_object.has("displayWhen")) {
				strDisplayWhen = fcm_object.getString("displayWhen");
			}
			if (fcm_object.has("topic")) {
				topic = fcm_object.getString("topic");
			}
			if (fcm_object.has("type")) {
				campaignType = fcm_object.getString("type");
			}
			if (fcm_object.has("variantId")) {
				variantId = fcm_object.getString("variantId");
			}
			if (fcm_object.has("variantName")) {
				variantName = fcm_object.getString("variantName");
			}

			NLog.e("tempMsgId :: " + msgId + "  &&  campaignId:" + campaignId + "  &&  campaignName:" + campaignName + "  &&    &&  appId:" + appId + "  &&    &&  displayWhen:" + strDisplayWhen + "  &&    &&  topic:" + topic + "  &&    &&  Type:" + campaignType);

			Bundle params = new Bundle();
			params.putString("nz_msg_id", msgId);
			params.putString("date", NAZARASDK.Util.getCurrentDate());
			params.putString("campaign_id", campaignId);
			params.putString("campaign_name", campaignName);
			params.putString("variant_id", variantId);
			params.putString("variant_name", variantName);
			params.putString("app_id", appId);
			params.putString("app_name", appName);
			params.putString("topic", topic);
			params.putString("campaign_type", campaignType);
			params.putString("display_when", strDisplayWhen);
			params.putString("event_time", System.currentTimeMillis() + "");


			// Both branches end alike: when the analytics field is null, initFirebaseAnalytics
			// runs first, then the Firebase user id and the device_id user property are set before
			// the event is logged.
			if (FirebaseManager.mFirebaseAnalytics != null) {
				NLog.e("---------- mFirebaseAnalytics is not  null -------- nz_notification_impression");
				String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
				FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);

				FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
				NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
			} else {
				NLog.e("---------- mFirebaseAnalytics is null -------- nz_notification_impression");
				NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
				String strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();
				FirebaseManager.mFirebaseAnalytics.setUserId(strUserID);

				FirebaseManager.mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
				NLog.e("^^^^^^^^^^^^^^^^^ Firebase UserID : " + strUserID + " -------- device_id : " + NAZARASDK.Util.getUserId());
			}
			NAZARASDK.FirebaseNSDK.logFirebaseEvent("nz_notification_impression", params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
