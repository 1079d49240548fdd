/*
 * Event carrying one view in the public field Target, set by the constructor.
 */
package com.meldelix.alravan.events;

import android.view.View;

public class StoreForceUpgradePurchaseFoundEvent {
    public View Target;

    public StoreForceUpgradePurchaseFoundEvent(View target) {
        Target = target;
    }
}
