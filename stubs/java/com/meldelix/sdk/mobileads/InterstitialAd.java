/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.mobileads.InterstitialAd (not served by any
 * registry; the ad network is not rebuilt): a full-screen ad for a placement. It never loads: a
 * requested ad answers, on the main thread, that none is there (onFailedToLoadAd), and show()
 * answers onFailedToDisplayAd.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final String spaceId;
    private final InterstitialAdDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context, String spaceId, InterstitialAdDelegate delegate) {
        this.spaceId = spaceId;
        this.delegate = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.this.delegate.onFailedToLoadAd(InterstitialAd.this.spaceId);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onFailedToDisplayAd(spaceId);
            }
        });
    }

    public void destroy() {
    }

    public void onPauseActivity() {
    }

    public void onResumeActivity() {
    }
}
