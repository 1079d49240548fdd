/*
 * Builds one boost item per boost of a level and spends inventory for the chosen ones when
 * consumeBoosts runs. loadLevelBoosts must run first: it sizes items from the native boost count
 * and adds a simple, full or invisible item view for each, chosen by lock state and whether the
 * economy has a buy item. While attached to a window, the layout listens on the default EventBus
 * and refreshes the item at the index a refresh event carries.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.meldelix.alravan.AlravanLinearLayout;
import com.meldelix.alravan.events.BoostSelectRefreshEvent;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

public class BoostSelectLayout extends AlravanLinearLayout {

	BoostSelectItem[] items;
	int level;

	int boostCount;

	public BoostSelectLayout(Context context) {
		super(context);
	}

	public BoostSelectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void consumeBoosts() {
		Item item;
		boolean purchaseLocked = false;
		for (int i = 0; i < boostCount; i++) {
			String boostId = items[i].getBoostId();
			if (items[i].isSelected()) {
				// A boost that is already active is skipped, so a second unit is never spent on
				// it.
				if (ToonInGameJNI.getBoostIsActive(boostId)) {
					continue;
				}
				// Reset for each item so one boost's result cannot activate the next.
				purchaseLocked = false;

				item = EconomyHelper.getEconomyItemToUseGood(boostId);
				if (item != null) {
					// One unit is spent when the inventory holds any; with none, only a locked
					// item is still activated, without spending.
					if ((EconomyHelper.getQuantityInInventory(boostId)) > 0) {
						EconomyHelper.spendVirtual(item, 1);
						purchaseLocked = true;
					} else {
						if (items[i].locked) {
							purchaseLocked = true;
						}
					}
				} else {
					if (items[i].locked) {
						purchaseLocked = true;
					}
				}

				if (purchaseLocked) {
					// Activating a boost also clears its lock.
					items[i].locked = false;
					ToonInGameJNI.setBoostIsActive(boostId, true);
				}
			}

		}
	}

	public void refreshItem(int pos) {
		// Does nothing until loadLevelBoosts has created the items.
		if (items != null)
			items[pos].refreshState();
	}

	public void loadLevelBoosts(FragmentActivity fragment, int level) {
		this.boostCount = ToonInGameJNI.getLevelBoostCount(level);
		this.level = level;
		this.removeAllViews();

		items = new BoostSelectItem[boostCount];
		for (int i = 0; i < boostCount; ++i) {
			items[i] = new BoostSelectItem();
			String boostName = ToonInGameJNI.getLevelBoostName(level, i);
			Item item = EconomyHelper.getEconomyItemToBuyGood(boostName);

			// An item is locked only outside a game, while a boost spin is pending and this boost
			// is its reward.
			if (ToonInGameJNI.isInGame() || !BoostSelectPopup.isBoostSpinPending()
					|| !boostName.equals(BoostSelectPopup.getBoostRewardId()))
				items[i].locked = false;
			else {
				items[i].locked = true;
			}

			boolean isSelected = ToonInGameJNI.getBoostIsActive(boostName)
					// a queued helmet counts as selected while Gossamer is active
					|| (ToonInGameJNI.isGossamerActive()
							&& ToonInGameJNI.isHelmetQueued()
							&& boostName.equals("boosts.helmet")); 
			if (item != null) {
				int quantity = EconomyHelper.getQuantityInInventory(boostName);
				if (quantity <= 0 && items[i].locked) {
					quantity = 1;
				}
				if (items[i].locked) {
					this.addView(items[i].createSimpleItemView(fragment, this, 1,
							isSelected, boostName, i, level));

				} else
					this.addView(items[i].createItemView(fragment, this, quantity,
							isSelected, boostName, i, level));
			} else {
				if (items[i].locked) {
					this.addView(items[i].createSimpleItemView(fragment, this, 1,
							isSelected, boostName, i, level));
				} else
					this.addView(items[i].createHiddenItemView(fragment, this,
							1, isSelected, boostName, i, level));
			}
			
		}
	}

	public void onBoostClicked(int position) {
		items[position].onItemClicked(this, level);
	}

	public int getNumBoosts() {
		return boostCount;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is paired with unregistering on detach, so a detached layout gets no
		// refresh events.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers this handler on the main thread, where the item views can be changed.
	 */
	public void onEventMainThread(BoostSelectRefreshEvent event) {
		refreshItem(event.BoostIndex);
	}

}
