/*
 * Stand-in for the maker's SDK interface com.meldelix.sdk.mobileads.XPromoNewsTabDelegate (not
 * served by any registry; the ad network is not rebuilt): the callbacks of the cross-promotion
 * news tab loader.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;

public interface XPromoNewsTabDelegate {

    void onLoadedAd(XPromoNewsTabModel model);

    void onFailedToLoadAd(String reason);
}
