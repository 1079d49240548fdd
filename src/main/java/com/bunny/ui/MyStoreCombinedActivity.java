package com.bunny.ui;

import android.os.Bundle;

import biz.obralin.toonrunner.StoreCombinedActivity;

/**
 * initialTab and forceUpgradeGoodId are StoreCombinedActivity's own statics. highlightGoodCode,
 * set on the results screen, becomes the good that the store's hand points at when the store
 * opens next.
 */
public class MyStoreCombinedActivity extends StoreCombinedActivity {
    public static String highlightGoodCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The good is handed over before super.onCreate runs. It is then cleared, so the highlight
        // applies to one opening of the store only.
        if (highlightGoodCode != null) {
            forceUpgradeGoodId = highlightGoodCode;
            highlightGoodCode = null;
        }
        super.onCreate(savedInstanceState);
    }
}
