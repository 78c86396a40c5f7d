package in.co.cc.nsdk.modules.forceupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ViewUtil;

/**
 * Asks the player to update when the Play Store holds a newer version than the running one. The
 * rules come from the app config (enable): versions listed in excluded_versions are never asked;
 * versions in skip_excluded_versions get a Later button, all others can't get past the dialog;
 * with debug on, only the devices (user ids) in device_ids are asked. Lists are ';'-separated.
 */
public class ForceUpdateManager {
    private static final String TAG = "FORCE_UPDATE";
    private static ForceUpdateManager sInstance;

    private boolean enable = false;
    private boolean debug = false;
    private String play_store_version;
    private String excluded_versions;
    private String skip_excluded_versions;
    private String device_ids;
    private String title;
    private String message;

    private AlertDialog dialog;

    public static ForceUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ForceUpdateManager();
        }
        return sInstance;
    }

    public void enable(boolean enable, boolean debug, String play_store_version, String excluded_versions,
                       String skip_excluded_versions, String device_ids, String title, String message) {
        this.enable = enable;
        this.debug = debug;
        this.play_store_version = play_store_version;
        this.excluded_versions = excluded_versions;
        this.skip_excluded_versions = skip_excluded_versions;
        this.device_ids = device_ids;
        this.title = title;
        this.message = message;
    }

    /**
     * True when the config's rules ask this device and version to update.
     */
    public boolean isUpdateRequired() {
        String version = NAZARASDK.Util.getAppVersion();
        if (!enable || version == null || play_store_version == null) {
            return false;
        }
        if (debug && !listContains(device_ids, NAZARASDK.Util.getUserId())) {
            return false;
        }
        if (listContains(excluded_versions, version)) {
            return false;
        }
        return compareVersions(version, play_store_version) < 0;
    }

    /**
     * Shows the update dialog over the activity when an update is required.
     */
    public void init(final Activity activity) {
        if (activity == null || !isUpdateRequired()) {
            return;
        }
        final boolean skippable = listContains(skip_excluded_versions, NAZARASDK.Util.getAppVersion());
        if (debug) {
            Log.e(TAG, "update " + NAZARASDK.Util.getAppVersion() + " -> " + play_store_version + " skippable " + skippable);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(skippable)
                        .setPositiveButton(label(activity, "force_update_update"), null);
                if (skippable) {
                    builder.setNegativeButton(label(activity, "force_update_later"), null);
                }
                dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        // Update opens the store and, unless the update may be skipped, keeps the
                        // dialog up, so the old version can't be played.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GeneralUtil.openGameInPlayStore(activity, activity.getPackageName());
                                if (skippable) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private static String label(Activity activity, String name) {
        return activity.getResources().getString(ViewUtil.getResId(activity, name, "string"));
    }

    /**
     * Exact match of value against the entries of a ';'-separated list (entries trimmed).
     */
    public static boolean listContains(String list, String value) {
        if (list == null || value == null) {
            return false;
        }
        for (String entry : list.split(";")) {
            if (entry.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.9" < "1.10"); a part that is not a
     * number compares as 0.
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? toInt(pa[i]) : 0;
            int y = i < pb.length ? toInt(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
