/*
 * Stand-in for the maker's SDK interface com.meldelix.sdk.mobileads.InterstitialAdDelegate (not
 * served by any registry; the ad network is not rebuilt): the callbacks a full-screen ad reports to.
 */
package com.meldelix.sdk.mobileads;

public interface InterstitialAdDelegate {

    void onLoadedAd(String spaceId);

    void onFailedAd(String spaceId);

    void onFailedToLoadAd(String spaceId);

    void onFailedToDisplayAd(String spaceId);

    void onDisplayedAd(String spaceId);

    void onClickedAd(String spaceId);

    void onSkippedAd(String spaceId);

    void onDismissedAd(String spaceId, boolean adWasCompleted);

    void onFailedMemoryThreshold(String spaceId, String reason);

    float getVolumeForAd(String spaceId);
}
