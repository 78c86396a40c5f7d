/*
 * A singleton holds the config given to enable and the activity given to init. isRateUs needs
 * both, so it answers false until init has run. isRateUs reads the lifetime session number and the
 * two lines stored in SPManager. showRateUs writes one of those lines back from the button chosen,
 * which moves the next session in which the dialog can appear. The dialog is built on the UI
 * thread and kept, so a second call while it is showing does nothing.
 */
package in.co.cc.nsdk.modules.rateus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ViewUtil;

/**
 * The rate-us dialog and the config's rules for it (enable). It is offered from the lifetime
 * session first_launch_session on, never for versions in excluded_versions, and with debug on
 * only to the devices (user ids) in device_ids. "Later" waits later_session more sessions, "No
 * thanks" waits no_thanks_session more sessions (never again when that is 0 or less), and "Rate
 * now" opens the store page and is never followed by another ask. The later and no-thanks lines
 * are kept as "version;session" (no thanks after a rating: "version;rated").
 */
public class RateUsManager {
    private static final String TAG = "RATE_US";
    private static final String RATED = "rated";
    private static RateUsManager sInstance;

    private boolean enable = false;
    private boolean debug = false;
    private String excluded_versions;
    private String device_ids;
    private String title;
    private String message;
    private String icon_name;
    private String bg_img;
    private int first_launch_session;
    private int later_session;
    private int no_thanks_session;

    /**
     * Set by init and used both for SPManager and for showing the dialog; while it is null,
     * isRateUs returns false and so nothing is shown.
     */
    private Activity mActivity;
    private AlertDialog dialog;

    public static RateUsManager getInstance() {
        if (sInstance == null) {
            sInstance = new RateUsManager();
        }
        return sInstance;
    }

    public void enable(boolean enable, boolean debug, String excluded_versions, String device_ids, String title,
                       String message, String icon_name, String bg_img, int first_launch_session,
                       int later_session, int no_thanks_session) {
        this.enable = enable;
        this.debug = debug;
        this.excluded_versions = excluded_versions;
        this.device_ids = device_ids;
        this.title = title;
        this.message = message;
        this.icon_name = icon_name;
        this.bg_img = bg_img;
        this.first_launch_session = first_launch_session;
        this.later_session = later_session;
        this.no_thanks_session = no_thanks_session;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when the rules above let the dialog be shown now.
     */
    public boolean isRateUs() {
        if (!enable || mActivity == null) {
            return false;
        }
        if (debug && !ForceUpdateManager.listContains(device_ids, NAZARASDK.Util.getUserId())) {
            return false;
        }
        if (ForceUpdateManager.listContains(excluded_versions, NAZARASDK.Util.getAppVersion())) {
            return false;
        }
        // Example: first_launch_session 3 means the dialog never appears in sessions 1 and 2.
        int session = NAZARASDK.Util.getLifeTimeSessionNumber();
        if (session < first_launch_session) {
            return false;
        }
        SPManager sp = SPManager.getInstance(mActivity);
        String noThanks = sp.getRateNoThanks();
        if (noThanks != null) {
            // Only the part after the first ';' is read (a value with no ';' is read whole), and
            // the version before it is not compared. Example: no_thanks_session 10 after a refusal
            // in session 5 skips sessions 6 to 14, and session 15 may ask again.
            String at = noThanks.substring(noThanks.indexOf(';') + 1);
            if (RATED.equals(at) || no_thanks_session <= 0 || session < toInt(at) + no_thanks_session) {
                return false;
            }
        }
        String later = sp.getRateLater();
        // Later works the same way without the zero rule. With later_session 4 after Later in
        // session 7, the dialog returns at session 11; a later_session of 0 or less lets the next
        // call ask at once.
        if (later != null && session < toInt(later.substring(later.indexOf(';') + 1)) + later_session) {
            return false;
        }
        return true;
    }

    public void showRateUs() {
        if (!isRateUs()) {
            if (debug) Log.e(TAG, "rate us not due");
            return;
        }
        final Activity activity = mActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the activity may finish, or another call
                // may show a dialog, between isRateUs and this run.
                if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
                    return;
                }
                // Version and session are captured when the dialog is built, so a button stores
                // the session of the ask, not the session of the click.
                final String line = NAZARASDK.Util.getAppVersion() + ";";
                final int session = NAZARASDK.Util.getLifeTimeSessionNumber();
                final SPManager sp = SPManager.getInstance(activity);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(label(activity, "rate_us_rate_now"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // A rating is stored in the no-thanks line with "rated", which
                                // isRateUs treats as never again, and this is saved before the
                                // store opens.
                                sp.setRateNoThanks(line + RATED);
                                GeneralUtil.openGameInPlayStore(activity, activity.getPackageName());
                            }
                        })
                        .setNeutralButton(label(activity, "rate_us_later"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Later and No thanks record the current session; isRateUs adds
                                // the configured wait to it.
                                sp.setRateLater(line + session);
                            }
                        })
                        .setNegativeButton(label(activity, "rate_us_no_thanks"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                sp.setRateNoThanks(line + session);
                            }
                        });
                // A lookup result of 0 leaves the icon out; the background image follows the same
                // rule.
                int icon = icon_name == null ? 0 : ViewUtil.getResId(activity, icon_name, "drawable");
                if (icon != 0) {
                    builder.setIcon(icon);
                }
                dialog = builder.create();
                int bg = bg_img == null ? 0 : ViewUtil.getResId(activity, bg_img, "drawable");
                if (bg != 0) {
                    dialog.getWindow().setBackgroundDrawableResource(bg);
                }
                dialog.show();
            }
        });
    }

    private static String label(Activity activity, String name) {
        return activity.getResources().getString(ViewUtil.getResId(activity, name, "string"));
    }

    /**
     * An unparsable session part counts as 0, so the configured wait is counted from session 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
