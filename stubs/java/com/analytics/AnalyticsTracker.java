/*
 * Stand-in for an analytics SDK's event tracker (com.analytics, not a published library).
 * The real SDK sends events with the player id to its server; this one only logs them.
 */
package com.analytics;

import android.util.Log;

public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static AnalyticsTracker instance;

    private String playerId;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void trackEvent(String event) {
        Log.i(TAG, "event " + event + " player " + playerId);
    }
}
