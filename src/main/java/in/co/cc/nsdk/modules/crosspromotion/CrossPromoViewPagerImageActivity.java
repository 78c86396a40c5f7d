/*
 * The page list is built once in onCreate from the saved JSON and then drives a single ImageView,
 * with the current index held in page. Image taps, the arrow button and the Handler runnable all
 * go through showPage, which wraps the index. The static observer and debug flag must be set by
 * init before launch and are shared by every instance. onDestroy stops the timer and reports the
 * last page shown.
 */
package in.co.cc.nsdk.modules.crosspromotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The cross-promotion carousel: one page per promoted game of the campaign for the ad spot (extra
 * AdSpotId, else the first campaign), read from the list CrossPromoManager saved. A tap on the
 * image opens the game's link (or store page), the arrow or the auto scroll turns the page, and
 * the close button or back closes it. Each step is reported to the observer given to init as
 * "shown", "clicked" or "closed".
 */
public class CrossPromoViewPagerImageActivity extends Activity {
    private static final String TAG = "CrossPromo";

    public interface CrossPromotionEventsObserver {
        void onListenEvents(String eventName, HashMap<String, String> mapEventsParams);
    }

    /**
     * Static, so one init call covers every later launch; until init runs it is null, and
     * sendEvent then only logs.
     */
    private static CrossPromotionEventsObserver sObserver;
    private static boolean sDebug;

    private final ArrayList<CrossPromoImagesModel> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView imageView;
    /**
     * Stays -1 until the first showPage, so onDestroy can tell whether any page was ever shown.
     */
    private int page = -1;
    private String value;
    private String adSpotId;

    public static void init(CrossPromotionEventsObserver observer, boolean debug) {
        sObserver = observer;
        sDebug = debug;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtil.getResId(this, "cross_promo_view_pager", "layout"));
        value = getIntent().getStringExtra("Value");
        adSpotId = getIntent().getStringExtra("AdSpotId");
        loadPages();
        // With nothing to show (no saved list, no campaigns, or every promoted game installed) the
        // activity closes before any view is wired, and onDestroy sends no closed event because
        // page is still -1.
        if (pages.isEmpty()) {
            finish();
            return;
        }
        imageView = (ImageView) findViewById(ViewUtil.getResId(this, "cross_promo_image", "id"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame(pages.get(page));
            }
        });
        findViewById(ViewUtil.getResId(this, "cross_promo_next", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page + 1);
            }
        });
        findViewById(ViewUtil.getResId(this, "cross_promo_close", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showPage(0);
        CrossPromoManager manager = CrossPromoManager.getInstance();
        // Auto scroll needs the manager's flag, at least two pages and a positive period. The
        // first turn waits auto_scroll_delay seconds (a negative delay counts as 0), e.g. delay 3
        // and period 5 turn pages at 3s, 8s and 13s.
        if (manager.isAutoScroll() && pages.size() > 1 && manager.auto_scroll_period > 0) {
            handler.postDelayed(autoScroll, Math.max(0, manager.auto_scroll_delay) * 1000L);
        }
    }

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            showPage(page + 1);
            // Reposts itself, so it keeps running until onDestroy removes it; the period is read
            // again on every turn.
            handler.postDelayed(this, CrossPromoManager.getInstance().auto_scroll_period * 1000L);
        }
    };

    private void loadPages() {
        String json = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("CROSS_PROMO_MAIN_LIST", null);
        // Gson needs the TypeToken to restore the generic list type; a missing key gives null and
        // so no pages.
        ArrayList<CrossPromoMainModel> campaigns = json == null ? null
                : new Gson().<ArrayList<CrossPromoMainModel>>fromJson(json,
                        new TypeToken<ArrayList<CrossPromoMainModel>>() { }.getType());
        if (campaigns == null || campaigns.isEmpty()) {
            return;
        }
        CrossPromoMainModel chosen = null;
        // Keeps the first campaign, in list order, that has a spot whose game spot name equals
        // AdSpotId ignoring case; a null AdSpotId never matches.
        for (CrossPromoMainModel campaign : campaigns) {
            for (CrossPromoSpotModel spot : campaign.getSpotItems()) {
                if (chosen == null && spot.getGameSpotName() != null
                        && spot.getGameSpotName().equalsIgnoreCase(adSpotId)) {
                    chosen = campaign;
                }
            }
        }
        // With no match the first campaign is shown rather than nothing.
        if (chosen == null) {
            chosen = campaigns.get(0);
        }
        for (CrossPromoImagesModel image : chosen.getImagesItems()) {
            // A game installed since the fetch is no longer promoted.
            if (!CrossPromoUtils.isAppInstalled(this, image.getPackageName())) {
                pages.add(image);
            }
        }
        // Shuffles only on "Yes" in any letter case; otherwise sorts by ascending priority, e.g.
        // "2", " 1 ", "x" gives 1, 2, then x.
        if ("Yes".equalsIgnoreCase(chosen.getAutoShuffle())) {
            Collections.shuffle(pages);
        } else {
            Collections.sort(pages, new Comparator<CrossPromoImagesModel>() {
                @Override
                public int compare(CrossPromoImagesModel a, CrossPromoImagesModel b) {
                    return Integer.compare(priority(a), priority(b));
                }
            });
        }
    }

    /**
     * A null or unparsable priority becomes Integer.MAX_VALUE, so such images sort after all
     * numbered ones and keep their list order, because the sort is stable.
     */
    private static int priority(CrossPromoImagesModel image) {
        try {
            return Integer.parseInt(image.getPriority().trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private void showPage(int index) {
        // The modulo wraps both the arrow and auto scroll: with 3 pages, index 3 shows page 0.
        // pages is never empty here, because onCreate returns before any caller is wired.
        page = index % pages.size();
        CrossPromoImagesModel image = pages.get(page);
        // The image comes from the manager's shared Volley ImageLoader, and the listener sets it
        // on imageView once it loads; the 0 arguments mean no placeholder or error image.
        CrossPromoManager.getInstance().getImageLoader().get(image.getAdImagePath(),
                ImageLoader.getImageListener(imageView, 0, 0));
        sendEvent("shown", image);
    }

    private void openGame(CrossPromoImagesModel image) {
        // The click is reported before the launch, so it is counted even when no app can open the
        // link.
        sendEvent("clicked", image);
        String link = image.getAdUrl();
        // A null or blank ad URL falls back to the Play Store page of the image's package.
        if (link == null || link.trim().isEmpty()) {
            link = "https://play.google.com/store/apps/details?id=" + image.getPackageName();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the self-reposting auto scroll would keep calling showPage after the
        // activity is gone.
        handler.removeCallbacks(autoScroll);
        if (page >= 0) {
            sendEvent("closed", pages.get(page));
        }
        super.onDestroy();
    }

    /**
     * Every event carries the launch extras Value and AdSpotId, the image's package name and the
     * page index as a string. With debug on, the event is logged whether or not an observer is
     * set.
     */
    private void sendEvent(String eventName, CrossPromoImagesModel image) {
        if (sDebug) Log.e(TAG, eventName + " " + image.getPackageName());
        if (sObserver == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("Value", value);
        params.put("AdSpotId", adSpotId);
        params.put("PackageName", image.getPackageName());
        params.put("Page", "" + page);
        sObserver.onListenEvents(eventName, params);
    }
}
