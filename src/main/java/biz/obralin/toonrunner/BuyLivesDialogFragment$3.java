/*
 * Buy-button listener that starts a bucks purchase of the energy refill item. It sets
 * purchasePending and disables the button first, so repeated taps are ignored. It registers the
 * native purchase callback and clears balanceKnown against a fresh buck snapshot, which lets
 * closeAndGrantRefill later detect bucks spent without a confirmation. If the purchase call
 * returns false, it clears the pending flag and shows a currency popup instead.
 */
package biz.obralin.toonrunner;

import android.view.View;

import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;

class BuyLivesDialogFragment$3 implements View.OnClickListener
{
	final BuyLivesDialogFragment fragment;
	
	BuyLivesDialogFragment$3(final BuyLivesDialogFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(final View view)
	{
		if (!fragment.purchasePending)
		{
			fragment.purchasePending = true;
			fragment.buyButton.setEnabled(false);
			if (ToonInGameJNI.isInResultsScreen())
			{
				AlravanTrackConstants.ztCount(114, "", "", "buy", "", "", "", 1);
			}
			else
			{
				AlravanTrackConstants.ztCount(112, "", "", "buy", "", "", "", 1);
			}
			fragment.registerLivesPurchaseCallback();
			fragment.balanceKnown = false;
			fragment.buckBalanceSnapshot = EconomyHelper.getBuckBalance();
			if (!EconomyHelper.purchaseVirtualItemWithBucks("lt.energy.energy_refill_for_bucks", fragment.rootView2))
			{
				// Only the flag is reset here; the buy button stays disabled until refreshViews or
				// the next updateRechargeTimer tick enables it again.
				fragment.purchasePending = false;
				String page;
				if (ToonInGameJNI.isInResultsScreen())
				{
					page = "post_mulligan_screen";
				}
				else
				{
					page = "out_of_lives";
				}
		
				if (AlravanJNI.isTitan())
				{
					final Popup dialog = CoinBuckExchangeDialogFragment.create();
					Popup.tryShowPopup(dialog, "coin_buck_exchange_dialog_fragment", fragment.getActivity());
				}
				else if (OutOfBucksPopup.canBeShown())
				{
					final OutOfBucksPopup newFragment = OutOfBucksPopup.newInstance(page);
					Popup.tryShowPopup(newFragment, "fragment_out_of_bucks", fragment.getActivity());
				}
				else
				{
					Popup.tryShowPopup(BuckStorePopup.newInstance(page), "fragment_buck_store", fragment.getActivity());
				}
			}
			AlravanJNI.playUISoundGroupEvent("Menu", "Click");
		}
	}
}
