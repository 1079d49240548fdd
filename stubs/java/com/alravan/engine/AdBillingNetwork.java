/*
 * Stand-in for the ad and billing network that the game's AbsSDK implementation talks to. That
 * network is not part of this build: every ad request is answered, on the main thread after a
 * network round trip, that no ad is there, and every purchase is answered unpaid.
 */
package com.alravan.engine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdBillingNetwork {
    /**
     * Told, on the main thread, that no ad is there for the placement it asked for.
     */
    public interface NoAdListener {
        void onNoAd(String placement);
    }

    private static final String TAG = AdBillingNetwork.class.getSimpleName();
    /** The answer comes after the screens that the asking tap opens have started, as a network's would. */
    private static final long ROUND_TRIP_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void requestAd(final String placement, final NoAdListener listener) {
        Log.d(TAG, "No ad for " + placement);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onNoAd(placement);
            }
        }, ROUND_TRIP_MS);
    }

    /**
     * Returns whether the item was paid for: never, here.
     */
    public boolean buy(String item) {
        Log.d(TAG, "Purchase of " + item + " not paid");
        return false;
    }
}
