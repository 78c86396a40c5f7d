/*
 * Handles Android runtime permission requests and also carries small helpers for sorting, random
 * numbers, package checks, opening the Play Store and resource lookup. askPermission stores the
 * activity and observer in static fields, then checks hasAllPermissionGranted. If everything is
 * granted, it notifies the observer with true. Otherwise it records the first-request flag through
 * checkFirstTime and calls requestPermission, which keeps only the ungranted permissions and
 * either shows showPermissionsDialog or goes straight to the system prompt, depending on
 * permissionDailog. The observer is notified here only on the all-granted path. requestPermission
 * and the one-argument rationale overload read mActivity, so askPermission or
 * hasAllPermissionGranted must run first.
 */
package com.nordedex.mopub.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.nordedex.mopub.observers.AskPermissionObserver;

import java.util.ArrayList;
import java.util.Random;

/**
 * General Utility Class
 **/
public class GeneralUtil {

    /**
     * Every requestPermissions call in this class passes this code, so the activity's
     * permission-result callback can recognise these requests by it.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 125;
    /**
     * The default set used by the two-argument askPermission. Storage and location are each a
     * read/write or fine/coarse pair, and showPermissionsDialog groups each pair under a single
     * bullet.
     */
    public static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * When true, requestPermission shows the explanatory dialog before the system prompt. It is
     * set through setPermissionDialog.
     */
    public static boolean permissionDailog = false;
    /**
     * Set by askPermission from checkFirstTime each time something is ungranted.
     * showPermissionsDialog reads it to add welcome text and to skip the settings wording and
     * SETTINGS button.
     */
    public static boolean isFirstTimeInstallGlobal = false;
    /**
     * The last activity given to askPermission, or to hasAllPermissionGranted when no activity is
     * stored yet. requestPermission and the one-argument rationale overload use it.
     */
    private static Activity mActivity;
    /**
     * Kept in a static field so the Runnable posted to the UI thread can build the dialog. A
     * second showPermissionsDialog call before that Runnable runs replaces it.
     */
    private static AlertDialog.Builder builder;
    /**
     * The observer from the latest askPermission call. It is replaced on every call.
     */
    public static AskPermissionObserver externalObserver;

    //Get App's Version Code
    public static int getAppVersion(Context context) {
        // Integer.MIN_VALUE is returned when the package lookup throws, so callers can tell a
        // failure from a real version code.
        int appVersion=Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion= packageInfo.versionCode;
        } catch (Throwable ignored) {
        }
        return appVersion;
    }
    public static void showAlertDialog(final Activity activity, String msg) {

        // Builds a non-cancelable yes/no prompt. "Yes" opens this app's system details screen and
        // "No" only closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI tells the details screen which app to show.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        // These flags keep the settings screen out of the back stack and the
                        // recents list, so leaving it does not return to a lingering settings
                        // page.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Showing a dialog on a finishing activity would fail because its window is going away, so
        // the dialog is built but not shown.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Request required permission from user
     **/
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(int requestCode, String[] requestedPermissions) {

        // Any exception is logged and swallowed, so the caller gets no error and the observer is
        // not called.
        try {
            NSDKUtils.log("e", "===== askPermission 6666");

            ArrayList<String> requiredPermissions = new ArrayList<String>();

            // Keeps only the permissions not yet granted. For example, {RECORD_AUDIO,
            // ACCESS_FINE_LOCATION} with audio already granted gives perms =
            // {ACCESS_FINE_LOCATION}.
            for (int i = 0; i < requestedPermissions.length; i++) {
                String permission = requestedPermissions[i];
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(permission);
                    NSDKUtils.log("e", "===== permission not granted " + permission);
                }
            }

            NSDKUtils.log("e", "===== askPermission 7777");

            String[] perms = requiredPermissions.toArray(new String[requiredPermissions.size()]);

            // When everything is already granted, perms is empty and no dialog or system prompt
            // appears.
            if (perms.length > 0) {

                // This is false only when no activity has been stored.
                if (mActivity instanceof Activity) {
                    boolean bShow = true;
                    NSDKUtils.log("e", "===== askPermission 8888");

                    if (bShow) {
                        NSDKUtils.log("e", "===== askPermission 8888");

                        // With permissionDailog set, the explanatory dialog comes first and its OK
                        // button makes the system request. Otherwise the system prompt appears at
                        // once.
                        if (permissionDailog) {
                            NSDKUtils.log("e", "===== askPermission 9999");
                            showPermissionsDialog(mActivity, perms);
                        } else {
                            NSDKUtils.log("e", "===== askPermission 1010");
                            mActivity.requestPermissions(perms, PERMISSIONS_REQUEST_CODE);
                        }

                    } else {
                        NSDKUtils.log("e", "===== askPermission 1212");
                        mActivity.requestPermissions(perms, PERMISSIONS_REQUEST_CODE);
                    }
                }
            }
        } catch (Exception e) {
            NSDKUtils.log("e", "===== askPermission 1313");
            e.printStackTrace();
        }
    }

    public static void openAppSetting(Activity activity) {
        // Builds the same package URI as showAlertDialog but adds no flags, so the settings screen
        // opens in this app's task.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    //prompts a dialog requesting the user to allow all the permissions
    public static void askPermission(final Activity currentActivity, final AskPermissionObserver eObserver) {
        NSDKUtils.log("e", "===== askPermission 2222");
        // Delegates with the default permissions array.
        askPermission(currentActivity, eObserver, permissions);
    }

    public static void askPermission(Activity currentActivity, AskPermissionObserver observer, String permission) {
        // Wraps the single permission in an array so one code path handles both overloads.
        String[] permissions = {permission};
        askPermission(currentActivity, observer, permissions);
    }

    public static void askPermission(Activity currentActivity, AskPermissionObserver eObserver, String[] permissions) {

        try {
            // These are stored before any check because requestPermission reads mActivity instead
            // of taking an activity argument.
            mActivity = currentActivity;
            externalObserver = eObserver;

            NSDKUtils.log("e", "===== askPermission 3333");

            if (hasAllPermissionGranted(mActivity, permissions)) {

                NSDKUtils.log("e", "===== All permissions are granted - askPermission 4444");

                // A null observer throws here, and the catch below logs it.
                externalObserver.onAskPermission(true);

            } else {

                NSDKUtils.log("e", "===== All permissions NOT granted - askPermission 5555");

                //check if this is the first permission request since install
                isFirstTimeInstallGlobal = checkFirstTime(currentActivity);

                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);


            }
        } catch (Exception e) {
            NSDKUtils.log("e", "===== askPermission 1414");
            e.printStackTrace();
        }
    }

    //returns true only on the first call after install, then remembers it in the preferences
    public static boolean checkFirstTime(Context context) {
        boolean isFirstTime = false;

        // A missing key reads as false, meaning no request has happened yet. After the first call
        // it is stored as true.
        SharedPreferences preferences = context.getSharedPreferences("CHECK_IS_FIRST_TIME_PERMISSION_PREFS", Context.MODE_PRIVATE);
        boolean isFirstTimeInstall = preferences.getBoolean("IS_FIRST_TIME_PERMISSION", false);

        if (!isFirstTimeInstall) {
            // when it's true then it's first time install
            isFirstTime = true;

            SharedPreferences.Editor latestEditor =
                    context.getSharedPreferences("CHECK_IS_FIRST_TIME_PERMISSION_PREFS", Context.MODE_PRIVATE).edit();

            latestEditor.putBoolean("IS_FIRST_TIME_PERMISSION", true);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a second call in the same process already returns false.
            latestEditor.apply();
        }
        return isFirstTime;
    }

    /**
     * Show custom alert dialog for getting permission
     **/

    @TargetApi(Build.VERSION_CODES.M)
    public static void showPermissionsDialog(final Activity context, final String[] permissions) {
        // A null or empty array shows nothing.
        if (permissions != null && permissions.length > 0) {
            builder = new AlertDialog.Builder(context);

            builder.setTitle("IMPORTANT NEWS");

            builder.setCancelable(false);

            StringBuilder msg = new StringBuilder();

            // Welcome text is added only on the first request after install.
            if (isFirstTimeInstallGlobal) {
                msg.append("Thank you for installing!").append("\n").append("\n");
                msg.append("This game is Ad Supported and Ad revenue helps us build and sustain good games for you!").append("\n").append("\n");
            }

            msg.append("This game requires few permissions to function properly.").append("\n").append("\n");

            String storageRational = null;
            String locationRational = null;
            String recordAudioRational = null;

            //describe the storage permission if neither storage permission is granted
            if (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                msg.append("\u2022 ").append("External Storage : To serve you rewarded ads to earn fuel/coins/boosters/life.");
                msg.append("\n\n");
            }

            //describe the record audio permission if it is not granted
            if (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                msg.append("\u2022 ").append("Record Audio : the app needs microphone access to analyze offline TV viewing habits, to serve fewer but more relevant advertising.");
                msg.append("\n\n");
            }

            //describe the location permission if neither location permission is granted
            if (!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                msg.append("\u2022 ").append("Device Location : To serve you location specific orders/ads.");
                msg.append("\n\n");
            }

            // Diagnostic logging runs only after the first request. Each line logs granted,
            // rationale and the raw check result, then the combined "denied without rationale"
            // value.
            if (!isFirstTimeInstallGlobal) {

                NSDKUtils.log("e", "NSDKUtils ACCESS_FINE_LOCATION "+ hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) + " "+shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)+" "+ ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION));
                NSDKUtils.log("e", "NSDKUtils ACCESS_COARSE_LOCATION "+ hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) +" "+shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)+" "+ ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION));
                NSDKUtils.log("e", "NSDKUtils RECORD_AUDIO "+ hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) +" "+shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)+" "+ ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO));
                NSDKUtils.log("e", "NSDKUtils WRITE_EXTERNAL_STORAGE "+ hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) +" "+shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)+" "+ ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                NSDKUtils.log("e", "NSDKUtils READ_EXTERNAL_STORAGE "+  hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) +" "+shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)+" "+ ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE));

                NSDKUtils.log("e", "NSDKUtils ACCESS_FINE_LOCATION "+ (!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)));
                NSDKUtils.log("e", "NSDKUtils ACCESS_COARSE_LOCATION "+ (!hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)));
                NSDKUtils.log("e", "NSDKUtils RECORD_AUDIO "+  (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)));
                NSDKUtils.log("e", "NSDKUtils WRITE_EXTERNAL_STORAGE "+ (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
                NSDKUtils.log("e", "NSDKUtils READ_EXTERNAL_STORAGE "+ (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE)));

            }

            // shouldShowRequestPermissionRationale is false both before any request and after the
            // user picks "don't ask again". A permission that is ungranted with that value false
            // is therefore treated as needing the settings screen. Storage counts if either read
            // or write meets this.
            if ((!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))
                    ) {
                storageRational = "External Storage";
            }

            if ((!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO))) {
                recordAudioRational = "Record Audio";
            }

            if ((!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) ||
                    (!hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION))
                    ) {
                locationRational = "Device Location";
            }

            // isFirstTimeInstallGlobal is excluded because on the very first request a false
            // rationale only means the permission was never asked. The same condition guards the
            // SETTINGS button below, so the text and the button appear together.
            if (!isFirstTimeInstallGlobal && ((!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) ||
                    (!hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) ||

                    (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) ||

                    (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))
            )) {

                // Joins the flagged names with " & ". For example, storage and location flagged
                // gives "External Storage & Device Location". When all three are flagged, a
                // generic sentence is used instead.
                String rationalPermissions = "";

                if (storageRational != null) {
                    rationalPermissions = storageRational;
                }
                if (recordAudioRational != null) {
                    if (storageRational != null) {
                        rationalPermissions += " & ";
                    }
                    rationalPermissions += recordAudioRational;
                }
                if (locationRational != null) {
                    if (storageRational != null || recordAudioRational != null) {
                        rationalPermissions += " & ";
                    }
                    rationalPermissions += locationRational;
                }

                if (storageRational != null && recordAudioRational != null && locationRational != null) {
                    msg.append("To allow above permission tap on SETTINGS.").append("\n\n");
                } else {
                    msg.append("To allow \"" + rationalPermissions + "\" permission tap on SETTINGS.").append("\n\n");
                }
            }

            msg.append("For more information, please read the Play Store Description.").append("\n").append("\n");
            builder.setMessage(msg.toString());

            // OK makes the system request for the array passed in. From requestPermission, that
            // array is already filtered to ungranted permissions.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    try {
                        if (context instanceof Activity) {
                            context.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (!isFirstTimeInstallGlobal && ((!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)) ||
                    (!hasPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) && !shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) ||

                    (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO) && !shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) ||

                    (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (!hasPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE))
            )) {

                // SETTINGS opens the app details screen, where the user can grant permissions that
                // the system prompt no longer offers.
                builder.setNegativeButton("SETTINGS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        try {
                            if (context instanceof Activity) {
                                openAppSetting(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            // Creation and showing are posted to the UI thread so this method can be called from
            // another thread. The dialog is built from the static builder.
            if (!context.isFinishing()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        }
    }

    //checks whether the given permission is granted
    public static boolean hasPermissionGranted(Context context, String permission) {
        // Below API 23 permissions are granted at install, so this returns true there.
        if (!buildVersionCheck() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    //checks whether all the permissions that are needed
    public static boolean hasAllPermissionGranted(Activity activity, String[] permissions) {

        // The loop below checks against mActivity, which is the passed activity only when no
        // earlier activity was stored.
        if (mActivity == null) {
            mActivity = activity;
        }

        // Below API 23 the result is always true. On API 23 and up, an empty array counts as all
        // granted.
        if (buildVersionCheck()) {
            // Counts the granted permissions. For example, with 5 permissions and 4 granted, the
            // size is 4, not 5, so this falls through to return !buildVersionCheck(), which is
            // false.
            ArrayList<String> grantedPermissions = new ArrayList<String>();

            for (int i = 0; i < permissions.length; i++) {
                if (hasPermissionGranted(mActivity, permissions[i])) {
                    grantedPermissions.add("true");
                }
            }
            if (grantedPermissions.size() == permissions.length) {
                return true;
            }
        }
        return !buildVersionCheck();
    }


    /**
     * Asks the given activity. This is false both before the first request and after "don't ask
     * again".
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Uses the stored mActivity, which must have been set by askPermission or
     * hasAllPermissionGranted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return mActivity.shouldShowRequestPermissionRationale(permission);
    }

    //when true, the custom permission dialog is shown before the system request
    public static void setPermissionDialog(boolean state) {
        // Read by requestPermission on each later call.
        permissionDailog = state;
    }

    public static boolean buildVersionCheck() {
        // LOLLIPOP_MR1 is API 22, so this is true on API 23 and up, where permissions are granted
        // at run time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        return false;
    }

    private static void swap(ArrayList<String> sort, int i, int j) {
        // Both entries are parsed as int and written back as decimal strings, so "007" becomes "7"
        // even when i equals j. A non-numeric entry throws NumberFormatException.
        int tmp = Integer.parseInt(sort.get(i));
        sort.set(i, Integer.parseInt(sort.get(j)) + "");
        sort.set(j, tmp + "");
    }

    //SelectionSort
    public static ArrayList<String> doSort(ArrayList<String> sort) {

        // Selection sort in place by numeric value, returning the same list. For example,
        // ["10","9","2"]: at i=0 min is 2, giving ["2","9","10"]; at i=1, "9" is smallest, so
        // nothing moves. It takes O(n²) comparisons.
        for (int i = 0; i < sort.size(); i++) {
            {
                int min = i; // index of smallest so far
                // Find the index of the smallest
                for (int j = i + 1; j < sort.size(); j++) {
                    if (Integer.parseInt(sort.get(j)) < Integer.parseInt(sort.get(min)))
                        min = j;
                }
                swap(sort, i, min); // swap array[i] and array[min]
            }
        }

        return sort;
    }

    //Sort ArrayList(long) using SelectionSort
    public static ArrayList<Long> doSortLongValues(ArrayList<Long> sort) {

        // Same selection sort for Long values. A null element throws when it is unboxed for
        // comparison.
        for (int i = 0; i < sort.size(); i++) {
            {
                int min = i; // index of smallest so far
                // Find the index of the smallest
                for (int j = i + 1; j < sort.size(); j++) {
                    if (sort.get(j) < sort.get(min))
                        min = j;
                }
                swapLongValues(sort, i, min); // swap array[i] and array[min]
            }
        }
        return sort;
    }

    private static void swapLongValues(ArrayList<Long> sort, int i, int j) {
        // The value is unboxed into a primitive and reboxed by set.
        long tmp = sort.get(i);
        sort.set(i, sort.get(j));
        sort.set(j, tmp);
    }

    public static int randomNumber() {
        Random r = new Random();
        int Low = 0;
        int High = 100;
        // nextInt(100) plus 0 gives a value from 0 to 99.
        return r.nextInt(High - Low) + Low;
    }

    public static int getRandomInt(int startRandom, int endRandom) {
        int r = endRandom - startRandom;
        Random rand = new Random();
        // Both ends are inclusive. For example, start 5 and end 10 gives r = 5, nextInt(6) returns
        // 0..5, and the result is 5..10. When endRandom is below startRandom, r + 1 is zero or
        // negative and nextInt throws IllegalArgumentException.
        return rand.nextInt(r + 1) + startRandom;
    }

    /**
     * Check whether application is installed or not ?
     *
     * @return return true if installed otherwise false
     */
    public static boolean appInstalledOrNot(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            // NameNotFoundException means the package is not installed. GET_ACTIVITIES only widens
            // the returned info, which is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // Gives the same installed check through getApplicationInfo, with any Context instead
            // of an Activity.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void openGameInPlayStore(Activity activity, String packageName) {
        try {
            NSDKUtils.log("e", "package " + packageName);
            // The market scheme opens the store app. If nothing handles it, the catch falls back
            // to the web URL, and that second start is not guarded.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ packageName)));
        }
    }

    // Using ResName find the identifier
    public static int getResId(Context context, String resName, String type) {
        int resId = 0;
        try {
            // getIdentifier returns 0 when no resource matches, and 0 is also returned if the call
            // throws.
            resId = context.getResources().getIdentifier(resName, type, context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Type names to pass as getResId's type argument.
     */
    public static class ResourceType {

        public static final String STYLE = "style";
        public static final String LAYOUT = "layout";
        public static final String ID = "id";
        public static final String DRAWABLE = "drawable";
        public static final String COLOR = "color";
        public static final String STRING = "string";
        public static final String STYLEABLE = "styleable";
        public static final String DIMEN = "dimen";
        public static final String RAW = "raw";

    }
}
