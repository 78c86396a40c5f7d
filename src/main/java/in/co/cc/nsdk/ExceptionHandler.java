/*
 * Uncaught-exception handler that logs the throwable, optionally reports it to Crashlytics, starts
 * the log-sending activity with the stack trace, and then ends the process. The activity given to
 * the constructor is stored in a static field that both static methods use, so a handler must be
 * constructed before reportLogs or prepareLogs is called.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import in.co.cc.nsdk.fabric.CrashlyticsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Static, so the most recently constructed handler's activity is the one used by every call.
     */
    private static Activity mActivity = null;
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public ExceptionHandler(Activity context) {
        mActivity = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        Log.e("EXCE_HANDLER", String.valueOf(e.getMessage()));
        System.out.println(e);
        // The report activity is started here, before the process is killed, while a live activity
        // can still launch it.
        prepareLogs(e);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public static void reportLogs(String logs) {
        Intent intent = new Intent();
        // SendLogActivity reads the stack trace from the "logs" extra.
        intent.setAction("in.co.cc.nsdk.SendLogActivity");
        intent.putExtra("logs", logs);
        mActivity.startActivity(intent);
    }

    public static void prepareLogs(Throwable ex) {
        String status = mActivity.getResources().getString(ViewUtil.getResId(mActivity, "enable_crashlytics", "string"));

        // Crashlytics receives the exception only when the enable_crashlytics string is exactly
        // "true"; the stack trace is logged and sent to the report activity either way.
        if (status.equals("true")) {
            CrashlyticsManager.getInstance().logException(ex);

        }
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        System.out.println("ExceptionHandler " + errors.toString());
        Log.e("ExceptionHandler", errors.toString());
        reportLogs(errors.toString());

    }

}
