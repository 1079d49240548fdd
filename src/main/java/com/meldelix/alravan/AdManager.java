package com.meldelix.alravan;

/**
 * Decides which ad surfaces may show. No ad network is connected, so every answer is "no ad":
 * no video, banner, interstitial, offerwall or "more games" ad is available or allowed. No purchase
 * can complete either, so the player counts as a non-payer.
 */
public class AdManager {
    private static final AdManager sInstance = new AdManager();

    public static AdManager getInstance() {
        return sInstance;
    }

    /**
     * Whether a video ad is ready for the zone (0 = lives dialog, 2 = boost select).
     */
    public boolean isAdColonyAdAvailable(int zone) {
        return false;
    }

    /**
     * Whether watch-to-earn videos are offered.
     */
    public boolean isW2EEnabled() {
        return false;
    }

    public boolean shouldDisplayBannerAd(String placement) {
        return false;
    }

    public boolean shouldDisplayInterstitialAd(String placement) {
        return false;
    }

    /**
     * True while no prestitial ad is loaded.
     */
    public boolean isPrestitialAdNull() {
        return true;
    }

    /**
     * True when the player has never paid.
     */
    public boolean isUserNonPayer() {
        return true;
    }

    public boolean isMoreGamesAdAvailable() {
        return false;
    }

    public boolean shouldDisplayOfferwall() {
        return false;
    }

    public boolean isAdSurfacingEnabled() {
        return false;
    }

    public boolean isAdOptOutEnabled() {
        return false;
    }
}
