/*
 * Stand-in for the maker's SDK interface com.meldelix.sdk.mobileads.BannerAdDelegate (not served
 * by any registry; the ad network is not rebuilt): the callbacks a banner placement reports to.
 */
package com.meldelix.sdk.mobileads;

public interface BannerAdDelegate {

    void onLoadedAd(String spaceId);

    void onFailedAd(String spaceId);

    void onDisplayedAd(String spaceId);

    void onClickedAd(String spaceId);

    void onFailedMemoryThreshold(String spaceId, String reason);

    float getVolumeForExpandedBannerAd(String spaceId);
}
