/*
 * Both methods post their work to the UI thread, so callers may use them from any thread. The
 * overlay is built on the first show and kept, and later calls only switch its visibility. It is
 * never removed from the content view.
 */
package in.co.cc.nsdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A modal progress overlay over the activity's content: show() displays it and blocks touches
 * behind it, hide() removes it.
 */
public class ProgressBarHandler {

    private final Activity mActivity;
    private FrameLayout mOverlay;

    public ProgressBarHandler(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOverlay == null) {
                    mOverlay = new FrameLayout(mActivity);
                    // An alpha of 96 out of 255 dims the screen behind the spinner.
                    mOverlay.setBackgroundColor(Color.argb(96, 0, 0, 0));
                    // Clickable, so the overlay takes the touches rather than letting them reach
                    // the views below.
                    mOverlay.setClickable(true);
                    ProgressBar bar = new ProgressBar(mActivity);
                    bar.setIndeterminate(true);
                    mOverlay.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                    ViewGroup root = (ViewGroup) mActivity.findViewById(android.R.id.content);
                    // Without a content root the overlay is not attached, yet mOverlay stays set,
                    // so later show calls do not try to attach it again.
                    if (root != null) {
                        root.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                mOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A hide before any show does nothing.
                if (mOverlay != null) {
                    mOverlay.setVisibility(View.GONE);
                }
            }
        });
    }
}
