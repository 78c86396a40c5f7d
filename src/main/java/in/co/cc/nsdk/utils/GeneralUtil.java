/*
 * Static helpers shared across the SDK: converting between string maps and JSON text, reading
 * package and system state, turning JSON icon descriptions into resource ids or bitmaps, finding
 * and deleting files in a download folder, sorting numeric lists, drawing random numbers, and
 * opening settings or store pages. The runtime permission flow keeps its state in static fields.
 * askPermission stores the activity and observer in mActivity and externalObserver, then reports
 * true at once when hasAllPermissionGranted finds every permission held. Otherwise it calls
 * requestPermission, which collects the missing permissions and either shows an explanatory dialog
 * (after setPermissionDialog(true)) or asks the system directly with PERMISSIONS_REQUEST_CODE.
 * isRecordAudioGranted and the one-argument shouldShowRequestPermissionRationale read mActivity,
 * so an earlier askPermission or hasAllPermissionGranted call must have set it.
 */
package in.co.cc.nsdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Every member is static, so the permission fields below are shared by all callers in the process,
 * and the last activity stored in them is the one later calls use.
 */
public class GeneralUtil {

    /**
     * Each entry is put into a fresh JSONObject. A put that throws is logged and only that entry
     * is dropped, so the rest still appear. The map must be non-null, because entrySet is called
     * outside the try. An empty map gives "{}".
     */
    public static String mapToJson(Map<String,String> map) {

        JSONObject j = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                j.put(entry.getKey(), entry.getValue());
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("map to json failed " + map);
            }
        }

        return j.toString();
    }

    /**
     * Parses a JSON object into key/value strings. Empty input, an object with no keys, and any
     * parse failure all return NordedexConstants.EMPTY_HASHMAP itself rather than a new map, so
     * callers should treat the result as read-only.
     */
    public static HashMap<String, String> jsonToMap(String jString) {

        HashMap<String, String> map;
        if (TextUtils.isEmpty(jString)) {
            map = NordedexConstants.EMPTY_HASHMAP;
        } else {

            try {

                JSONObject j = new JSONObject(jString);
                Iterator<String> iter = j.keys();
                // The no-key case is settled here, which lets the loop below be a do-while that
                // takes the first key without checking hasNext again.
                if (iter == null || !iter.hasNext()) {
                    map = NordedexConstants.EMPTY_HASHMAP;
                } else {
                    map = new HashMap<>();
                    do {
                        String item = iter.next();
                        // getString turns non-string values into text, so {"n":1} yields "n" ->
                        // "1".
                        map.put(item, j.getString(item));
                    } while (iter.hasNext());
                }

            } catch (Throwable e) {
                e.printStackTrace();
                // A failure partway through drops every entry read so far, not just the bad one.
                map = NordedexConstants.EMPTY_HASHMAP;
            }
        }

        return map;
    }

    /**
     * Re-serialises the object and parses the text again, so it follows the same empty and failure
     * rules as the String overload.
     */
    public static HashMap<String, String> jsonToMap(JSONObject jObject) {
        return jObject != null ? jsonToMap(jObject.toString()) : NordedexConstants.EMPTY_HASHMAP;
    }

    /**
     * Scans the running services reported by ActivityManager, passing Integer.MAX_VALUE as the
     * limit so the list is not cut short. It returns true on the first exact, case-sensitive match
     * of the fully qualified class name.
     */
    public static boolean isServiceRunning(Context applicationContext, String serviceClassName) {

        boolean running = false;
        ActivityManager amanager=(ActivityManager)applicationContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : amanager.getRunningServices(Integer.MAX_VALUE)) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                running = true;
                break;
            }
        }
        return running;
    }

    /**
     * Returns the versionCode of this app's own package, or Integer.MIN_VALUE when the package
     * lookup throws, so callers can tell failure apart from any real version.
     */
    public static int getAppVersion(Context context) {

        int versionCode = Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Throwable ignored) {}
        return versionCode;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get(String), which
     * the public SDK does not expose. Any failure to load, find or call it is printed, and "" is
     * returned.
     */
    public static String getSystemProperty(Context context, String key) {

        String ret = "";
        try {
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");

            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);

            //Parameters
            Object[] params = {new String(key)};
            // get is static, so the first argument to invoke is ignored; passing the Class object
            // only fills that slot.
            ret = (String) get.invoke(SystemProperties, params);
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getNonEmptyOrNullString(String s) {
        // Trims once and returns the trimmed text, or null when nothing is left: "  ab " gives
        // "ab", while "   " and null give null.
        return s != null && !TextUtils.isEmpty(s.trim()) ? s.trim() : null;
    }

    /**
     * Shows a non-cancelable Yes/No dialog with the given message. Back and outside taps do not
     * close it, so one of the buttons must be chosen.
     */
    public static void  showAlertDialog(final Activity activity, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        // Yes opens this app's details page in system settings, where the user can
                        // grant permissions by hand.
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // NEW_TASK starts settings in its own task. NO_HISTORY and
                        // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the
                        // recents list once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // The dialog is only shown while the activity is not finishing, because attaching a window
        // to an activity that is going away fails.
        if (!activity.isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * Activity used for all permission checks and requests. askPermission overwrites it each time,
     * and hasAllPermissionGranted sets it only when it is still null.
     */
    private static Activity mActivity;
    @TargetApi(23)
    public static boolean isRecordAudioGranted() {

        // Below API 23, or once a grant has been cached in recordAudioPermission, this returns
        // true without asking the system again. Otherwise mActivity must already be set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && recordAudioPermission==false ) {
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // The grant is cached, so later calls skip the check for the life of the process.
                recordAudioPermission = true;
            } else {
                return false;
            }

        }

        return true;

    }

    /**
     * Observer stored by askPermission. It is told onAskPermission(true) when every requested
     * permission is already held.
     */
    public static AskPermissionObserver externalObserver;
    public static boolean recordAudioPermission=false;
    /**
     * When true, requestPermission shows showPermissionsDialog first, and the system request waits
     * until OK is tapped. When false, it asks the system directly.
     */
    public static boolean permissionDailog=false;

    /**
     * Passed to every requestPermissions call here, so the activity's onRequestPermissionsResult
     * can recognise the answer by this code.
     */
    public final static int PERMISSIONS_REQUEST_CODE = 125;

    /**
     * Kept in a field so the Runnable in showPermissionsDialog can build and show the dialog on
     * the UI thread.
     */
    private static AlertDialog.Builder builder;


    /**
     * Filters requestedPermissions down to those not yet granted for mActivity. Nothing happens
     * when all are granted. Any exception, such as mActivity being null, is printed rather than
     * thrown.
     */
    @TargetApi(23)
    public static void  requestPermission(int PERMISSION_ID, String[] requestedPermissions) {
        try
        {
            ArrayList<String> permissionNotCheck = new ArrayList<String>();
            for (int i=0; i<requestedPermissions.length; i++) {
                String key = requestedPermissions[i];
                if(ContextCompat.checkSelfPermission(mActivity, key) != PackageManager.PERMISSION_GRANTED){
                    permissionNotCheck.add(key);
                    Log.e("NSDK","===== permission not granted "+key);
                }
            }
            // Sizing the target array exactly makes toArray fill it instead of allocating another.
            String[] permission = permissionNotCheck.toArray(new String[permissionNotCheck.size()]);
            if (permission.length > 0) {

                if(mActivity instanceof Activity) {

                    boolean    bShow = true;
                    if (bShow) {
                        // The dialog path defers the system prompt until the user taps OK in it.
                        if(permissionDailog){
                            showPermissionsDialog(mActivity,permission);
                        } else {
                            mActivity.requestPermissions(permission,PERMISSIONS_REQUEST_CODE);
                        }
                    } else {
                        mActivity.requestPermissions(permission,PERMISSIONS_REQUEST_CODE);
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Opens the same app-details settings screen as the Yes button in showAlertDialog. No flags
     * are set here, so it runs in the caller's task. fromParts builds the "package:<name>" URI.
     */
    public static void openAppSetting(Activity activity) {

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

    }

    /**
     * Default set asked for by the two-argument askPermission: both storage permissions,
     * microphone, and both location levels.
     */
    public static String[] permissions = new String[]{
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE,
            RECORD_AUDIO,
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION
    };

    /**
     * Asks for the whole default permission set.
     */
    public static void askPermission(Activity currentActivity,AskPermissionObserver eObserver){
        Log.e("NSDK","===== askPermission 2222");
        askPermission(currentActivity,eObserver,permissions);
    }

    /**
     * Wraps one permission in an array so it follows the same path as a full set.
     */
    public static void askPermission(Activity currentActivity,AskPermissionObserver askPermissionObserver, String permission){

        String[] permissions = new String[]{permission};
        askPermission(currentActivity,askPermissionObserver,permissions);
    }

    /**
     * Entry point of the permission flow. It stores the activity and observer before checking,
     * because hasAllPermissionGranted and requestPermission both read mActivity.
     */
    public static void askPermission(Activity currentActivity,AskPermissionObserver eObserver, String[] permissions) {

        try {
            mActivity = currentActivity;
            externalObserver = eObserver;
        Log.e("NSDK","===== askPermission 3333");

        // If all permissions are held, the observer is told true at once. Otherwise the request
        // goes out, and the observer is not called here. A null observer throws, and the catch
        // below logs it.
        if (hasAllPermissionGranted(mActivity,permissions)){
        Log.e("NSDK","===== askPermission 4444");
                externalObserver.onAskPermission(true);
            } else {
        Log.e("NSDK","===== askPermission 5555");
                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);

            }
        }catch (Exception e){
            Log.e("NSDK","===== askPermission 1414");
            e.printStackTrace();
        }

    }

    /**
     * Builds a titled, non-cancelable explanation whose bullet list covers only the still-missing
     * ones among write storage, microphone and fine location. Tapping OK dismisses it and asks the
     * system for the passed permissions. Null or empty input shows nothing.
     */
    @TargetApi(23)
    public static void showPermissionsDialog(Activity context,String[] permissions) {

        if(permissions!=null && permissions.length>0) {

            builder = new AlertDialog.Builder(context);
            builder.setTitle("PERMISSIONS");
            builder.setCancelable(false);

            StringBuilder msg = new StringBuilder();
            msg.append("Thank you for installing!").append("\n").append("\n");
            msg.append("This game is Ad Supported and Ad revenue helps us build and sustain good games for you!").append("\n").append("\n");

            if (!hasPermissionGranted(context, WRITE_EXTERNAL_STORAGE)) {
                msg.append("• ").append("External Storage : To serve you rewarded ads to earn fuel/coins/boosters/life").append("\n");
            }
            if (!hasPermissionGranted(context, RECORD_AUDIO)) {
                msg.append("• ").append("Record Audio : the app needs microphone access to analyze offline TV viewing habits, to serve fewer but more relevant advertising").append("\n");
            }
            if (!hasPermissionGranted(context, ACCESS_FINE_LOCATION)) {
                msg.append("• ").append("Device Location : To serve you location specific orders/ads").append("\n");
            }

            msg.append("\n").append("For more information, please read the Play Store Description.").append("\n").append("\n");

        builder.setMessage(msg.toString());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                try {
                    if (context instanceof Activity) {
                        context.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }
            });
            // The dialog is built and shown through runOnUiThread, so this method can be called
            // from a background thread, and it is skipped when the activity is finishing.
            if (!context.isFinishing()) {

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }

        }
    }

    /**
     * Below API 23 this is true for any permission, since grants come at install. From API 23 it
     * asks ContextCompat for the current state.
     */
    public static boolean hasPermissionGranted(Context context, String permission) {

        return !buildVersionCheck()
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static  boolean hasAllPermissionGranted(Activity activity, String[] permissions) {

        // Only fills mActivity when it is empty, so once it is set the checks below use the stored
        // activity rather than the one passed in.
        if (mActivity == null){
            mActivity = activity;
        }

        // Below API 23 permissions are granted at install, so this method returns true there. On
        // API 23 and later an empty array returns true, because 0 granted equals 0 asked.
        boolean isHasAllPermission = !buildVersionCheck();
        if (buildVersionCheck()) {
            // Counts granted permissions and compares the count with the number asked. For
            // example, 2 granted out of 3 leaves the result false.
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int i=0;i<permissions.length; i++){
                if (hasPermissionGranted(mActivity,permissions[i])){
                    arrayList.add("true");
                }
            }
            if ( arrayList.size() == permissions.length){
                isHasAllPermission = true;
            }
        }
        return isHasAllPermission;

    }


    /**
     * Asks the given activity whether the system suggests explaining why the permission is needed
     * before asking again.
     */
    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {

        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Same question, asked of the stored mActivity, so askPermission or hasAllPermissionGranted
     * must have run first.
     */
    @TargetApi(23)
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return mActivity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Chooses whether later requests show the explanatory dialog before the system prompt.
     */
    public static void  setPermissionDialog(boolean state) {
        permissionDailog = state;
    }

    /**
     * True from API 23 (Marshmallow) upward, the first level above LOLLIPOP_MR1, where permissions
     * are granted at run time.
     */
    public static boolean buildVersionCheck() {

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Resolves a JSON icon description such as {"type":"drawable","value":"ic_star"} into a
     * drawable id through ViewUtil.getResId. A null object or empty type gives null. A DRAWABLE
     * type with a value uses the named drawable. An empty value, a DEFAULT type or any unknown
     * type falls back to the ic_launcher_push drawable. Type matching ignores case.
     */
    public static Integer getResourceIdFromDecoration(Context mContext, JSONObject smallIcon) {
        Integer smallIconId = null;
        try {
            if (smallIcon != null) {
                String type=smallIcon.optString("type");
                if (TextUtils.isEmpty(type)) {

                    NLog.e("no type set");
                } else {

                    String value=smallIcon.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                        smallIconId=ViewUtil.getResId(mContext,"ic_launcher_push","drawable");
                    } else if ("DRAWABLE".equalsIgnoreCase(type)){
                        smallIconId=ViewUtil.getResId(mContext,value,"drawable");
                    } else if ("DEFAULT".equalsIgnoreCase(type)){
                        smallIconId=ViewUtil.getResId(mContext,"ic_launcher_push","drawable");
                    } else{
                        NLog.e("invalid type "+type);
                        smallIconId=ViewUtil.getResId(mContext,"ic_launcher_push","drawable");
                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to getResourceIdFromDecoration");
        }

        return smallIconId;
    }

    /**
     * Builds a bitmap from a JSON {"type","value"} description. DRAWABLE, DEFAULT and unknown
     * types decode the drawable named by value, URL downloads and decodes the image, and FILE
     * decodes the image at that path. A null object or empty type returns null, and so does any
     * failure, which is logged.
     */
    public static Bitmap getBitmapFromDecoration(Context mContext, JSONObject largeIcon) {
        Bitmap largeIconBitmap = null;
        try {
            if (largeIcon != null) {
                String type=largeIcon.optString("type");
                if (TextUtils.isEmpty(type)) {
                    NLog.e("no type set");
                } else {

                    String value=largeIcon.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                        int resourceId = ViewUtil.getResId(mContext, value, "drawable");
                        largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                    } else {

                        switch (type.toUpperCase()) {
                            case "DRAWABLE":
                                int resourceId = ViewUtil.getResId(mContext, value, "drawable");
                                largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                                break;
                            case "DEFAULT":
                                int resId = ViewUtil.getResId(mContext, value, "drawable");
                                largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                                break;
                            case "URL":
                                // The download runs on the calling thread, so on the main thread
                                // Android throws, and the catch below turns that into a null
                                // result. try-with-resources closes the stream after decoding.
                                try (InputStream in = new URL(value).openConnection().getInputStream()) {
                                    largeIconBitmap = BitmapFactory.decodeStream(in);
                                }
                                break;
                            case "FILE":
                                largeIconBitmap = BitmapFactory.decodeFile(value);
                                break;
                            default:
                                NLog.e("unknown largeIcon type " + type);
                                int resId1 = ViewUtil.getResId(mContext, value, "drawable");
                                largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId1);
                                break;
                        }

                    }
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to getBitmapFromDecoration");
        }

        return largeIconBitmap;
    }

    /**
     * Same rules as the JSON overload, with the type and value passed as separate strings.
     */
    public static Bitmap getBitmapFromDecoration(Context mContext, String largeIconType, String largeIconValue) {
        Bitmap largeIconBitmap = null;
        try {
            if (TextUtils.isEmpty(largeIconType)) {
                NLog.e("no type set");
            } else {

                String value=largeIconValue;
                if (TextUtils.isEmpty(value)) {
                    NLog.e("no value set");
                    int resourceId = ViewUtil.getResId(mContext, value, "drawable");
                    largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                } else {

                    switch (largeIconType.toUpperCase()) {
                        case "DRAWABLE":
                            int resourceId = ViewUtil.getResId(mContext, value, "drawable");
                            largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                            break;
                        case "DEFAULT":
                            int resId = ViewUtil.getResId(mContext, value, "drawable");
                            largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                            break;
                        case "URL":
                            // This also blocks the calling thread while downloading, and it closes
                            // the stream when done.
                            try (InputStream in = new URL(value).openConnection().getInputStream()) {
                                largeIconBitmap = BitmapFactory.decodeStream(in);
                            }
                            break;
                        case "FILE":
                            largeIconBitmap = BitmapFactory.decodeFile(value);
                            break;
                        default:
                            NLog.e("unknown largeIcon type " + largeIconType);
                            int resId1 = ViewUtil.getResId(mContext, value, "drawable");
                            largeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId1);
                            break;
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to getBitmapFromDecoration");
        }

        return largeIconBitmap;
    }

    /**
     * Finds the class name of the activity that launches this package. It returns "" when there is
     * no launch intent, because the resulting null dereference is caught.
     */
    public static String getLauncherClassName(Context context) {

        String strLauncherClass = "";
        try {
            String packageName = context.getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            ComponentName componentName = launchIntent.getComponent();
            strLauncherClass = componentName.getClassName();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return strLauncherClass;
    }

    /**
     * Looks in the "download" folder under external storage, or under the data directory when the
     * storage state is null, for a file named fileName + extension. Matching ignores case, so
     * "Game" and ".apk" match "game.APK". It returns false when the folder is missing, is empty or
     * cannot be listed, and on any error.
     */
    public static boolean checkFileExist(String fileName, String extension) {

            boolean isfileExist = false;
        try {


            File f;
            if (Environment.getExternalStorageState() == null) {
                f = new File(Environment.getDataDirectory()
                        + "/download/");

            } else {
                f = new File(Environment.getExternalStorageDirectory()
                        + "/download/");
            }

            // The URI and name logging only aid debugging and do not affect the result.
            String s = Uri.fromFile(f).toString();
            Log.e("GeneralUtil", "Uri: " + s);

            if (f.exists()) {
                File[] dirFiles = f.listFiles();
                if (dirFiles != null && dirFiles.length != 0) {

                    String gameName = fileName + extension;
                    for (int ii = 0; ii < dirFiles.length; ii++) {
                        Log.i("GeneralUtil", "checkFileExist :: dirFiles[" + ii + "].getName() :: " + dirFiles[ii].getName());
                        Log.i("GeneralUtil", "checkFileExist :: gameName :: " + gameName.toLowerCase(Locale.ENGLISH));
                        if (dirFiles[ii].getName().equalsIgnoreCase(gameName.toLowerCase(Locale.ENGLISH))) {
                            isfileExist = true;
                            break;
                        }
                    }
                }
            }else{
                Log.e("GeneralUtil_1", "deleteFile: File directory does not exist");
            }

        }catch (Throwable t){
            t.printStackTrace();
        }

        return isfileExist;
    }
    /**
     * Uses the same folder and case-insensitive name match as checkFileExist, and deletes only the
     * first matching file. Errors are printed, not thrown.
     */
    public static void deleteFile(String fileName, String extension) {

        try {

            Log.e("FILE TO BE DELETED ", fileName+extension);

                File f;
                if (Environment.getExternalStorageState() == null) {
                    f = new File(Environment.getDataDirectory()
                            + "/download/");

                } else {
                    f = new File(Environment.getExternalStorageDirectory()
                            + "/download/");
                }



                if (f.exists()) {
                    File[] dirFiles = f.listFiles();
                    if (dirFiles.length != 0) {
                        String gameName = fileName + extension;

                        for (int ii = 0; ii < dirFiles.length; ii++) {
                            Log.i("GeneralUtil", "deleteFile :: dirFiles[" + ii + "].getName() :: " + dirFiles[ii].getName());
                            Log.i("GeneralUtil", "deleteFile :: gameName :: " + gameName.toLowerCase(Locale.ENGLISH));
                            if (dirFiles[ii].getName().equalsIgnoreCase(gameName.toLowerCase(Locale.ENGLISH))) {
                                Log.e("GeneralUtil", gameName + " file deleted");
                                dirFiles[ii].delete();
                                break;
                            }
                        }
                    }
                }else{
                    Log.e("GeneralUtil_2", "deleteFile: File directory does not exist");
                }




        } catch (Throwable t){
            t.printStackTrace();
        }
    }
    /**
     * Swaps by parsing both entries as ints and writing them back as text, so values come back
     * normalised ("007" becomes "7"). A non-integer entry throws NumberFormatException.
     */
    private static void swap(ArrayList<String> sort, int i, int j) {
        int tmp = Integer.parseInt(sort.get(i));
        sort.set(i, Integer.parseInt(sort.get(j)) + "");
        sort.set(j, tmp + "");
    }

    /**
     * Selection sort, in place, ascending by numeric value rather than text order:
     * ["10","9","100"] becomes ["9","10","100"]. It returns the same list it was given. Each
     * position is swapped even when min == i, so every entry is re-parsed and rewritten.
     */
    public static ArrayList<String> doSort(ArrayList<String> sort) {

        int i, j, min;

        for (i = 0; i < sort.size(); i++) {
            min = i;
            for (j = i+1; j < sort.size(); j++)
                if (Integer.parseInt(sort.get(j)) < Integer.parseInt(sort.get(min)))
                    min = j;
            swap(sort, i, min);
        }

        return sort;
    }

    /**
     * The same in-place selection sort for Long values, returning the list it was given. The
     * comparison unboxes each element, so a null element throws NullPointerException.
     */
    public static ArrayList<Long> doSortLongValues(ArrayList<Long> sort) {
        int i, j, min;

        for (i = 0; i < sort.size(); i++) {
            min = i;
            for (j = i+1; j < sort.size(); j++)
                if (sort.get(j) < (sort.get(min)))
                    min = j;
            swapLongValues(sort,i,min);
        }
        return sort;

    }

    /**
     * The first value is held as a primitive long before being overwritten, then written back into
     * position j.
     */
    private static void swapLongValues(ArrayList<Long> sort, int i, int j) {
        long tmp = sort.get(i);
        sort.set(i, sort.get(j));
        sort.set(j, tmp);
    }

    /**
     * Returns a value from 0 to 99 inclusive, using a new Random for each call.
     */
    public static int randomNumber(){

        Random r = new Random();
        return r.nextInt(100);
    }

    /**
     * Both bounds are inclusive: min 5 and max 7 give nextInt(3) + 5, so 5, 6 or 7. max - min + 1
     * must be a positive int, or nextInt throws.
     */
    public static int getRandomInt(int min, int max){
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Reports whether a package is installed by asking the PackageManager for its info with
     * GET_ACTIVITIES. Not-found means false.
     */
    public static boolean appInstalledOrNot(Activity activity, String packageName) {

        boolean app_installed = false;
        PackageManager packageManager = activity.getPackageManager();
        try {
            // Only NameNotFoundException is caught, so other failures reach the caller.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    /**
     * The same installed check as appInstalledOrNot, through getApplicationInfo, needing only a
     * Context.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;  //package exists
        }catch (PackageManager.NameNotFoundException e) {
            return false;  //package doesn't exist
        }
    }

    public static void openGameInPlayStore(Activity activity, String packageName) {

        try {

            Log.e("GeneralUtil","package "+packageName);
            // The store app first; without one, the web page opens in a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }

    }
}
