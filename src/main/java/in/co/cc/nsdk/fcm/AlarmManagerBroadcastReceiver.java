package in.co.cc.nsdk.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the alarm that FcmManager sets for a push scheduled with displayWhen, displayTime and
 * displayMeridian, and shows that push now. The payload arrives as JSON in the extra
 * SCHEDULE_NOTIFICATION_PAYLOAD; its displayWhen is set to "NOW" so that sendPush posts it
 * (and logs its impression) instead of scheduling it again. Images are fetched on a worker
 * thread, one due push after another, so the broadcast is kept open with goAsync until the push
 * is handed on.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmManagerReceiver";
    /** Due pushes are sent one after another: sendPush keeps each push's payload on FcmManager. */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("SCHEDULE_NOTIFICATION_PAYLOAD");
        Log.e(TAG, "Scheduled push due :: " + json);
        if (json == null) {
            return;
        }
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            final HashMap<String, String> payloadMap = new Gson().fromJson(json, type);
            if (payloadMap == null) {
                return;
            }
            payloadMap.put("displayWhen", "NOW");
            final Context appContext = context.getApplicationContext();
            final PendingResult result = goAsync();
            SENDER.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FcmManager.getInstance().sendPush(appContext, payloadMap);
                    } finally {
                        if (result != null) {
                            result.finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
