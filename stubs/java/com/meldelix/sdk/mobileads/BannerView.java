/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.mobileads.BannerView (not served by any
 * registry; the ad network is not rebuilt): the view that hosts one banner creative for a
 * placement. A requested banner answers, on the main thread, that none is there (onFailedAd).
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context, final String spaceId, final BannerAdDelegate delegate) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onFailedAd(spaceId);
            }
        });
    }

    public void onViewShown() {
    }

    public void onViewHidden() {
    }

    public void destroy() {
    }
}
