// Stand-in for the Pokkt ads SDK's PokktAds: caches and shows ads for a screen name from the
// configuration it is given, answering through the delegates on the main looper; not the real SDK.
package com.pokkt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pokkt.sdk.banners.PokktBannerView;
import com.pokkt.sdk.models.PokktAdViewConfig;

import java.util.HashSet;
import java.util.Set;

public class PokktAds {

    static String appId;
    static String securityKey;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** How the stand-in plays a shown ad: tests may set these. */
    public static class StandIn {
        /**
         * StandIn exists only in this stub, not in the real SDK; a shown ad plays as these
         * switches were at the moment of the show call.
         */
        public static boolean click = false;
        public static boolean skip = false;
        public static double rewardCredits = 1;
        /** The cached ad fails to show. */
        public static boolean failShow = false;

        public static void reset() {
            click = false;
            skip = false;
            failShow = false;
            rewardCredits = 1;
            Interstitial.cached.clear();
            VideoAd.cachedRewarded.clear();
            VideoAd.cachedNonRewarded.clear();
        }
    }

    /**
     * The real SDK starts its ad services here; this stub only stores the id and key, so empty
     * values make later requests fail through their delegates.
     */
    public static void setPokktConfig(String applicationId, String key, Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Pokkt needs an Activity");
        }
        appId = applicationId;
        securityKey = key;
    }

    /**
     * Ignored here; the real SDK passes the id on with its requests.
     */
    public static void setThirdPartyUserId(String userId) {
    }

    /**
     * Ignored here; the real SDK applies the consent.
     */
    public static void setDataAccessConsent(ConsentInfo info) {
    }

    /**
     * Ignored here; the real SDK's player uses these settings.
     */
    public static void setAdPlayerViewConfig(PokktAdViewConfig config) {
    }

    /** Null when the configuration lacks what a request needs, else the error text. */
    static String configError() {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(securityKey)) {
            return "Pokkt not configured: application id or security key missing";
        }
        return null;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    public static class ConsentInfo {
        public ConsentInfo() {
        }

        public void setGDPRApplicable(Boolean applicable) {
        }

        public void setGDPRConsentAvailable(boolean available) {
        }
    }

    public static class Debugging {
        public static void shouldDebug(Context context, boolean shouldDebug) {
        }
    }

    public static class Banner {
        private static BannerAdDelegate delegate;

        public interface BannerAdDelegate {
            void bannerLoaded(String screenName);

            void bannerLoadFailed(String screenName, String errorMessage);
        }

        public static void setDelegate(BannerAdDelegate bannerAdDelegate) {
            delegate = bannerAdDelegate;
        }

        /**
         * The view is never filled, and the result comes from the configuration alone, while the
         * real SDK loads a banner into the given view.
         */
        public static void loadBanner(final String screenName, PokktBannerView view) {
            final BannerAdDelegate d = delegate;
            final String error = configError();
            post(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        return;
                    }
                    if (error == null) {
                        d.bannerLoaded(screenName);
                    } else {
                        d.bannerLoadFailed(screenName, error);
                    }
                }
            });
        }

        /**
         * Empty here; the real SDK releases the banner.
         */
        public static void destroy(PokktBannerView view) {
        }
    }

    public static class Interstitial {
        private static InterstitialDelegate delegate;
        static final Set<String> cached = new HashSet<>();

        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double reward);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialGratified(String screenName, boolean isRewarded, double reward);

            default void interstitialClicked(String screenName, boolean isRewarded) {
            }
        }

        public static void setDelegate(InterstitialDelegate interstitialDelegate) {
            delegate = interstitialDelegate;
        }

        public static void cacheNonRewarded(final String screenName) {
            final InterstitialDelegate d = delegate;
            final String error = configError();
            if (error == null) {
                cached.add(screenName);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        return;
                    }
                    if (error == null) {
                        d.interstitialCachingCompleted(screenName, false, 0);
                    } else {
                        d.interstitialCachingFailed(screenName, false, error);
                    }
                }
            });
        }

        /**
         * Unlike the real SDK, no ad plays: displayed, any click, skipped or completed, and closed
         * all arrive in one posted task.
         */
        public static void showNonRewarded(final String screenName) {
            final InterstitialDelegate d = delegate;
            final boolean available = cached.remove(screenName) && !StandIn.failShow;
            final boolean click = StandIn.click;
            final boolean skip = StandIn.skip;
            post(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        return;
                    }
                    if (!available) {
                        d.interstitialFailedToShow(screenName, false, (StandIn.failShow ? "Ad failed to show for " : "No ad cached for ") + screenName);
                        return;
                    }
                    d.interstitialDisplayed(screenName, false);
                    if (click) {
                        d.interstitialClicked(screenName, false);
                    }
                    if (skip) {
                        d.interstitialSkipped(screenName, false);
                    } else {
                        d.interstitialCompleted(screenName, false);
                    }
                    d.interstitialClosed(screenName, false);
                }
            });
        }
    }

    public static class VideoAd {
        private static VideoAdDelegate delegate;
        static final Set<String> cachedRewarded = new HashSet<>();
        static final Set<String> cachedNonRewarded = new HashSet<>();

        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double reward);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdGratified(String screenName, boolean isRewarded, double reward);

            default void videoAdClicked(String screenName, boolean isRewarded) {
            }
        }

        public static void setDelegate(VideoAdDelegate videoAdDelegate) {
            delegate = videoAdDelegate;
        }

        public static void cacheRewarded(String screenName) {
            cache(screenName, true);
        }

        public static void cacheNonRewarded(String screenName) {
            cache(screenName, false);
        }

        public static void showRewarded(String screenName) {
            show(screenName, true);
        }

        public static void showNonRewarded(String screenName) {
            show(screenName, false);
        }

        private static void cache(final String screenName, final boolean rewarded) {
            final VideoAdDelegate d = delegate;
            final String error = configError();
            final double credits = rewarded ? StandIn.rewardCredits : 0;
            if (error == null) {
                (rewarded ? cachedRewarded : cachedNonRewarded).add(screenName);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        return;
                    }
                    if (error == null) {
                        d.videoAdCachingCompleted(screenName, rewarded, credits);
                    } else {
                        d.videoAdCachingFailed(screenName, rewarded, error);
                    }
                }
            });
        }

        /**
         * Playback is the same single posted task; only a completed rewarded video is gratified,
         * with StandIn.rewardCredits as read at the show call.
         */
        private static void show(final String screenName, final boolean rewarded) {
            final VideoAdDelegate d = delegate;
            final boolean available = (rewarded ? cachedRewarded : cachedNonRewarded).remove(screenName) && !StandIn.failShow;
            final boolean click = StandIn.click;
            final boolean skip = StandIn.skip;
            final double credits = StandIn.rewardCredits;
            post(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        return;
                    }
                    if (!available) {
                        d.videoAdFailedToShow(screenName, rewarded, (StandIn.failShow ? "Video failed to show for " : "No video cached for ") + screenName);
                        return;
                    }
                    d.videoAdDisplayed(screenName, rewarded);
                    if (click) {
                        d.videoAdClicked(screenName, rewarded);
                    }
                    if (skip) {
                        d.videoAdSkipped(screenName, rewarded);
                    } else {
                        d.videoAdCompleted(screenName, rewarded);
                        if (rewarded) {
                            d.videoAdGratified(screenName, true, credits);
                        }
                    }
                    d.videoAdClosed(screenName, rewarded);
                }
            });
        }
    }
}
