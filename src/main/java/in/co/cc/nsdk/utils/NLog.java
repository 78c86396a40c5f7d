package in.co.cc.nsdk.utils;

import android.content.Context;
import android.util.Log;

import in.co.cc.nsdk.NordedexUnityApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK logger. Messages below the level set through NAZARASDK.Logger.setLogLevel (android.util.Log
 * priorities, e.g. 4 = INFO) are dropped; with file logging on, printed lines are also appended to
 * a file in the app's files directory.
 */
public class NLog {

    public static final String TAG = "NSDK";
    public static final String LOG_FILE_NAME = "nsdk_log.txt";

    private static int sLogLevel = Log.VERBOSE;
    private static boolean sFileLogging = false;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void enableFileLogging(boolean isEnable) {
        sFileLogging = isEnable;
    }

    public static void d(String message) {
        log(Log.DEBUG, message);
    }

    public static void i(String message) {
        log(Log.INFO, message);
    }

    public static void e(String message) {
        log(Log.ERROR, message);
    }

    private static void log(int priority, String message) {
        if (priority < sLogLevel) {
            return;
        }
        Log.println(priority, TAG, String.valueOf(message));
        if (sFileLogging) {
            writeToFile(priority, String.valueOf(message));
        }
    }

    /**
     * The log file, or null while the application context is not known.
     */
    public static File getLogFile() {
        Context context = NordedexUnityApplication.mContext;
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), LOG_FILE_NAME);
    }

    private static synchronized void writeToFile(int priority, String message) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + "/" + TAG + ": " + message + "\n");
        } catch (Throwable e) {
            Log.e(TAG, "Unable to write log file: " + e);
        }
    }
}
