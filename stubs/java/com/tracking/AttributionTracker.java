/*
 * Stand-in for an install-attribution SDK's event tracker (com.tracking, not a published
 * library). The real SDK sends events with the user id and level to its server; this one
 * only logs them.
 */
package com.tracking;

import android.util.Log;

public class AttributionTracker {
    private static final String TAG = "AttributionTracker";
    private static AttributionTracker instance;

    private String userId;
    private int level;

    public static synchronized AttributionTracker getInstance() {
        if (instance == null) {
            instance = new AttributionTracker();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void trackEvent(String event) {
        Log.i(TAG, "event " + event + " user " + userId + " level " + level);
    }
}
