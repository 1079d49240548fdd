/*
 * Stand-in for an install-attribution SDK's purchase tracker (com.tracking, not a published
 * library). The real SDK sends purchase events to its server; this one only logs them
 * (without the receipt and its signature).
 */
package com.tracking;

import android.util.Log;

import java.util.List;

public class PurchaseTracker {
    private static final String TAG = "PurchaseTracker";
    private static PurchaseTracker instance;

    private String userId;

    public static synchronized PurchaseTracker getInstance() {
        if (instance == null) {
            instance = new PurchaseTracker();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackEvent(String event, List<TrackedItem> items, double revenue, String currencyCode,
                           String referenceId, String receiptData, String receiptSignature) {
        Log.i(TAG, "event " + event + " user " + userId + " items " + items + " revenue " + revenue
                + " " + currencyCode);
    }
}
