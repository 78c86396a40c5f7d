/*
 * Stand-in for Google Mobile Ads' AdLoader (Ad Manager custom native templates); not the real SDK.
 * Nothing leaves the machine: the assets of each ad unit and template are set here with
 * setTemplateAssets (images become generated solid-colour drawables). A load answers on the main
 * thread: failed with a network error when the device is offline, failed with the code set by
 * setLoadError, failed with no fill when no assets are set, and otherwise loaded with the assets.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdLoader {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private static final Map<String, Map<String, String>> TEXTS = new HashMap<>();
    private static final Map<String, List<String>> IMAGES = new HashMap<>();
    private static final Map<String, Integer> ERRORS = new HashMap<>();
    /** What the SDK reported: "request <unit> <targeting>", "impression <unit>", "click <unit> <asset>". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** Sets the text and image assets that ad unit + template answer with. */
    public static synchronized void setTemplateAssets(String adUnitId, String templateId,
                                                      Map<String, String> texts, String... imageNames) {
        TEXTS.put(adUnitId + "/" + templateId, new LinkedHashMap<>(texts));
        List<String> images = new ArrayList<>();
        Collections.addAll(images, imageNames);
        IMAGES.put(adUnitId + "/" + templateId, images);
    }

    /** Makes every load of the ad unit fail with errorCode; null clears it. */
    public static synchronized void setLoadError(String adUnitId, Integer errorCode) {
        if (errorCode == null) {
            ERRORS.remove(adUnitId);
        } else {
            ERRORS.put(adUnitId, errorCode);
        }
    }

    public static synchronized void reset() {
        TEXTS.clear();
        IMAGES.clear();
        ERRORS.clear();
        EVENTS.clear();
    }

    private final Context context;
    private final String adUnitId;
    private final AdListener adListener;
    private final String templateId;
    private final NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
    private final NativeCustomTemplateAd.OnCustomClickListener clickListener;

    private AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId;
        adListener = b.adListener;
        templateId = b.templateId;
        loadedListener = b.loadedListener;
        clickListener = b.clickListener;
    }

    /**
     * The real SDK requests an ad from the server, but here the answer comes only from the static
     * maps and the connectivity check. The only part of the request used is its custom targeting,
     * which is logged.
     */
    public void loadAd(PublisherAdRequest request) {
        EVENTS.add("request " + adUnitId + " " + request.getCustomTargeting());
        final int error;
        final TemplateAd ad;
        synchronized (AdLoader.class) {
            String key = adUnitId + "/" + templateId;
            if (!online()) {
                error = ERROR_CODE_NETWORK_ERROR;
            } else if (ERRORS.containsKey(adUnitId)) {
                error = ERRORS.get(adUnitId);
            } else if (adUnitId == null || !TEXTS.containsKey(key)) {
                error = ERROR_CODE_NO_FILL;
            } else {
                error = -1;
            }
            ad = error >= 0 ? null : new TemplateAd(TEXTS.get(key), IMAGES.get(key));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    if (adListener != null) adListener.onAdFailedToLoad(error);
                    return;
                }
                if (loadedListener != null) loadedListener.onCustomTemplateAdLoaded(ad);
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    private boolean online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private final class TemplateAd implements NativeCustomTemplateAd {
        private final Map<String, String> texts;
        private final List<String> images;

        TemplateAd(Map<String, String> texts, List<String> images) {
            this.texts = new LinkedHashMap<>(texts);
            this.images = new ArrayList<>(images);
        }

        @Override
        public CharSequence getText(String assetName) {
            return texts.get(assetName);
        }

        @Override
        public NativeAd.Image getImage(final String assetName) {
            if (!images.contains(assetName)) {
                return null;
            }
            return new NativeAd.Image() {
                @Override
                public Drawable getDrawable() {
                    // The real SDK gives the downloaded image, but here each call makes a new
                    // 16x16 bitmap coloured from the asset name and ad unit hashes, so the same
                    // pair always gives the same colour.
                    Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
                    int h = assetName.hashCode() ^ adUnitId.hashCode();
                    bitmap.eraseColor(Color.rgb(h & 0xff, (h >> 8) & 0xff, (h >> 16) & 0xff));
                    return new BitmapDrawable(context.getResources(), bitmap);
                }
            };
        }

        @Override
        public List<String> getAvailableAssetNames() {
            List<String> names = new ArrayList<>(texts.keySet());
            names.addAll(images);
            return names;
        }

        @Override
        public void recordImpression() {
            // The real SDK reports the impression to the ad server; here it is only appended to
            // EVENTS.
            EVENTS.add("impression " + adUnitId);
        }

        /** With a custom click listener the click is handed to the app, which handles it. */
        @Override
        public void performClick(String assetName) {
            EVENTS.add("click " + adUnitId + " " + assetName);
            // With no click listener the real SDK handles the click itself, but here the click is
            // then only recorded.
            if (clickListener != null) {
                clickListener.onCustomClick(this, assetName);
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.loadedListener = loadedListener;
            this.clickListener = clickListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
