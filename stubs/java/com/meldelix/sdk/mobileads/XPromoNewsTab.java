/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.mobileads.XPromoNewsTab (not served by any
 * registry; the ad network is not rebuilt): the cross-promotion news tab loader. A requested news
 * tab answers, on the main thread, that none is there.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;

public class XPromoNewsTab {

    public XPromoNewsTab(final XPromoNewsTabDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onFailedToLoadAd("no ad available");
            }
        });
    }
}
