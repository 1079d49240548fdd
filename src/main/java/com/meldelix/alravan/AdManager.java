package com.meldelix.alravan;

/**
 * Decides which ad surfaces may show. The ad features themselves (watch-to-earn, offerwall, banner
 * and interstitial placements, ad opt-out) are switched on; the screens' own conditions then decide,
 * and the ad network behind com.alravan.engine.SDK answers every request that no ad is there. So no
 * video or "more games" ad is ever loaded. No purchase can complete either, so the player counts as
 * a non-payer.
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
        // Always false, whatever the zone, so no video ad is ever ready.
        return false;
    }

    /**
     * Whether watch-to-earn videos are offered.
     */
    public boolean isW2EEnabled() {
        return true;
    }

    public boolean shouldDisplayBannerAd(String placement) {
        return true;
    }

    public boolean shouldDisplayInterstitialAd(String placement) {
        return true;
    }

    /**
     * True while no prestitial ad is loaded.
     */
    public boolean isPrestitialAdNull() {
        // Always true, because no prestitial ad is ever loaded.
        return true;
    }

    /**
     * True when the player has never paid.
     */
    public boolean isUserNonPayer() {
        // Always true, since no purchase can complete.
        return true;
    }

    public boolean isMoreGamesAdAvailable() {
        // Always false, so no "more games" ad is offered.
        return false;
    }

    public boolean shouldDisplayOfferwall() {
        return true;
    }

    public boolean isAdSurfacingEnabled() {
        return true;
    }

    public boolean isAdOptOutEnabled() {
        return true;
    }
}
