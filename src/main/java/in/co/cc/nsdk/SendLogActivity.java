/*
 * Crash-report screen: an empty vertical layout behind a dialog with Report and Cancel buttons.
 * onCreate shows the dialog once, and each outcome (shown, reported, cancelled) sends one map to
 * AdsFunnel.crashReport. Either button then finishes the activity, and onDestroy dismisses any
 * dialog still open.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

/**
 * Started by ExceptionHandler with the stack trace in the "logs" extra. It asks whether to report
 * the crash and records each step in the ads funnel; Report sends the stack trace with it.
 */
public class SendLogActivity extends Activity implements View.OnClickListener {
    /**
     * Null when the activity is started without the "logs" extra; Report then sends a null "logs"
     * value.
     */
    private String logs;
    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with the non-cancelable dialog below, this means back presses and outside
        // touches do not close the screen; only the two buttons end it.
        setFinishOnTouchOutside(false);

        LinearLayout linLayout = new LinearLayout(this);
        // specify vertical orientation
        linLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linLayout);
        logs = getIntent().getStringExtra("logs");

        showConfirmation();
    }

    @Override
    public void onClick(View v) {
    }

    private void showConfirmation() {
        builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // Null listeners only create the buttons. The real handlers are set in onShow because
        // getButton returns the buttons only once the dialog is shown; setting them there also
        // replaces the dialog's own click handling.
        builder.setPositiveButton("Report", null);
        builder.setNegativeButton("Cancel", null);

        builder.setTitle("Report Error!");
        builder.setMessage("Oops. Seems like game faced an unhandled error.Would you like to report it to the developer team?");

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Action", "Report");
                        map.put("logs", logs);
                        AdsFunnel.getInstance().crashReport(map);
                        finish();
                    }
                });

                Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel dismisses the dialog itself before finishing; the Report path
                        // leaves that to onDestroy.
                        if ((dialog != null) && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Action", "Cancel");
                        AdsFunnel.getInstance().crashReport(map);
                        finish();
                    }
                });
            }
        });

        // The "Show" event is recorded only when the dialog is actually shown, not when the
        // activity is already finishing or the dialog is already up.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Action", "Show");
            AdsFunnel.getInstance().crashReport(map);
        }
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Dismissing here makes sure the dialog does not outlive the activity that owns its
        // window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
