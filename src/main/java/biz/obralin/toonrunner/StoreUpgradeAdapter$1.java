/*
 * Handles a click on a store cell's buy button. It plays the menu click sound and asks the owning
 * adapter to purchase the captured good at the captured level. It then logs a tracking count and
 * posts an UpgradePurchasedEvent on the default EventBus. bindView fixes every value at bind time.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.UpgradePurchasedEvent;

import de.greenrobot.event.EventBus;

class StoreUpgradeAdapter$1 implements View.OnClickListener {
    final StoreUpgradeAdapter adapter;
    final boolean isBuyItem;
    final boolean isPowerup;
    final String goodId;
    final int level;

    StoreUpgradeAdapter$1(StoreUpgradeAdapter adapter, boolean isBuyItem, boolean isPowerup, String goodId, int level) {
        this.adapter = adapter;
        this.isBuyItem = isBuyItem;
        this.isPowerup = isPowerup;
        this.goodId = goodId;
        this.level = level;
    }

    @Override
    public void onClick(View view)
    {
        AlravanJNI.playUISoundGroupEvent("Menu", "Click");
        // Only a first-time buy of a non-power-up takes the good-only purchase path; power-ups
        // always use the level-based lookup in purchaseItem.
        boolean isNewBuy = isBuyItem && !isPowerup;
        adapter.purchaseItem(goodId, level, isNewBuy);
        AlravanTrackConstants.ztCount(110, "", "", goodId, String.valueOf(level), "", "", 1);
        EventBus.getDefault().post(new UpgradePurchasedEvent());
    }
}
