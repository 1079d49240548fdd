/*
 * A one-shot layout listener for the buy button of the good the store is told to force-upgrade. On
 * the first global layout pass it posts a StoreForceUpgradePurchaseFoundEvent carrying that
 * button. It then unregisters itself, so later layout passes post nothing more.
 */
package biz.obralin.toonrunner;

import android.view.ViewTreeObserver;

import com.meldelix.alravan.AlravanButton;
import com.meldelix.alravan.events.StoreForceUpgradePurchaseFoundEvent;

import de.greenrobot.event.EventBus;

class StoreUpgradeAdapter$2 implements ViewTreeObserver.OnGlobalLayoutListener {
    final StoreUpgradeAdapter adapter;
    final AlravanButton button;

    StoreUpgradeAdapter$2(StoreUpgradeAdapter adapter, AlravanButton button) {
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public void onGlobalLayout()
    {
        EventBus.getDefault().post(new StoreForceUpgradePurchaseFoundEvent(button));
        button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
