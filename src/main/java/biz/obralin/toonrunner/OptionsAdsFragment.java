/*
 * Builds the ads tab of the options screen as a single item. If the permanent no-ads good is
 * owned, the item shows a checkmark; otherwise it offers a button to buy the good at the store
 * price. A tap sets the static purchaseInProgress guard and then does one of three things: grants
 * the good on the debug path, registers the native callback and starts a real-money purchase, or
 * shows the no-network popup. The native side later calls noAdPurchaseCallback, which clears the
 * guard and reacts to the purchase status. onDestroyView unregisters that callback and clears the
 * static instance.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.events.NoAdsPurchasedEvent;
import com.meldelix.alravan.managers.ConnectionManager;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

public class OptionsAdsFragment extends Fragment
{
	OptionsItemLayout itemLayout = null;
	/**
	 * Set in onCreateView and cleared in onDestroyView. The click handler registers the callback
	 * through this field, so it must point at the live fragment when the button is tapped.
	 */
	public static OptionsAdsFragment instance;
	
	// prevent multiple purchase requests when a user taps twice on Options
	static boolean purchaseInProgress = false;
	
	/**
	 * Because the flag is static, it is shared by every instance of this fragment. The callback
	 * and the no-network path clear it here.
	 */
	public static void resetPurchaseFlag()
	{
		purchaseInProgress = false;
	}
	
	public static boolean hasNoAdsForever()
	{
		return EconomyHelper.getQuantityInInventory("upgrades.noads.forever") > 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		instance = this;
		
		View layout = inflater.inflate(R.layout.options_scrolling_subsection, container, false);
		
		LinearLayout sub_linearLayout = (LinearLayout)layout.findViewById(R.id.options_sub_linearlayout);
		
		itemLayout = (OptionsItemLayout)inflater.inflate(R.layout.options_item, sub_linearLayout, false);
		itemLayout.setTitleAndSubtitle(AlravanLocalization.Translate("turn_off_ads"), AlravanLocalization.Translate("remove_3rd"));
		
		// Ownership is read only when the view is built. After that, only a complete status in the
		// callback changes the item's look.
		int quantity = EconomyHelper.getQuantityInInventory("upgrades.noads.forever");
		Log.i("OptionsAdsFragment", "onCreateView: goodQuantity = " + quantity);
		
		if (quantity > 0)
		{
			// item purchased
			itemLayout.setCheckedImageVisible(true);
			itemLayout.setButtonVisible(false);
		}
		else
		{
			Item noAds = EconomyHelper.getEconomyItemByCode("lt.upgrades.noadforever");
			
			if (noAds != null)
			{
				noAds.getPrice().getPriceAsDouble();
				String priceString = noAds.getOriginalPrice().getDisplayPrice();
				
				// An empty or missing original display price falls back to the current price in
				// the store locale.
				if (priceString == null || priceString.isEmpty())
				{
					priceString = EconomyManager.getSharedManager().getPriceInStoreLocale(noAds.getPrice());
				}
				
				itemLayout.setButton(priceString, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.i("OptionsAdsFragment", "onClick");
						if (purchaseInProgress)
						{
							Log.i("OptionsAdsFragment", "onClick ignored since s_purchaseInProgress is true");
							return;
						}
						else
						{
							purchaseInProgress = true;
						}
						
						// The debug path grants the good and shows the no-ads popup at once,
						// without registering the callback.
						if (ToonInGameJNI.grantIAPforDebug())
						{
							Log.i("OptionsAdsFragment", "onClick debug, bypass AppStore");
							ToonInGameJNI.grantGood("upgrades.noads.forever");
							Popup.showPopup(NoAdPopup.newInstance(), "fragment_no_ad", getActivity());
							EconomyHelper.trackPurchase();
						}
						else if(ConnectionManager.isConnected(getActivity()))
						{
							Log.i("OptionsAdsFragment", "onClick purchase from AppStore");
							// the result is reported through noAdPurchaseCallback
							instance.registerNoAdPurchaseCallback();
							ToonInGameJNI.purchaseItemRealMoney("lt.upgrades.noadforever");
						}
						else
						{
							Log.i("OptionsAdsFragment", "purchase error, network available??");
							resetPurchaseFlag();
							Popup.showPopup(NoNetworkPopup.newInstance(), "fragment_no_network", getActivity());
						}
					}
				});
			}
			else
			{
				// With no store item, the button gets empty text and no listener, so nothing can
				// be bought.
				itemLayout.setButton("", (View.OnClickListener) null);
			}
		}
		
		sub_linearLayout.addView(itemLayout);
		
		return layout;
	}
	
	@Override
	public void onDestroyView()
	{
		// The native callback is unregistered whenever the view is destroyed, matching the
		// registration made on a store purchase.
		unregisterNoAdPurchaseCallback();
		instance=null;
		super.onDestroyView();
	}
	
	// No ad purchase callback methods
	public native void registerNoAdPurchaseCallback();
	
	public native void unregisterNoAdPurchaseCallback();
	
	// called when a no ad purchase finishes
	public void noAdPurchaseCallback()
	{
		if (getActivity() == null || !isAdded())
		{
			return;
		}
		
		// The guard is cleared before the status is read, so a new tap is accepted whatever the
		// outcome.
		resetPurchaseFlag();
		Log.v("OptionsAdsFragment", "in noAdPurchaseCallback");
		
		final int purchaseStatus = ToonInGameJNI.getPurchaseStatus();
		// On completion, the UI thread posts NoAdsPurchasedEvent, switches the item to its checked
		// state and shows the no-ads popup.
		if (purchaseStatus == 5) // PURCHASE_STATUS_COMPLETE
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					EventBus.getDefault().post(new NoAdsPurchasedEvent());
					itemLayout.setCheckedImageVisible(true);
					itemLayout.setButtonVisible(false);
					Log.i("OptionsAdsFragment", "No Ad purchase callback");
					Popup.showPopup(NoAdPopup.newInstance(), "fragment_no_ad", getActivity());
				}
			});
		}
		
		if (purchaseStatus == 2) // PURCHASE_STATUS_ERROR
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					String detail = AlravanLocalization.Translate("purchase_internet");
					String message = AlravanLocalization.Translate("purchase_failed");
					AlertDialogHelper.showAlert(getActivity(), message, detail, AlravanLocalization.Translate("ok"));
				}
			});
		}

		else if (purchaseStatus == 4) // inventory sync error
		{
			Log.v("OptionsAdsFragment", "Purchase warning");

			GenericDialogFragment f = GenericDialogFragment.newInstance(
					AlravanLocalization.Translate("unable_to_connect_economy"),
					AlravanLocalization.Translate("your_coin_and_buck_will_update"), R.drawable.no_network,
					AlravanLocalization.Translate("okay"), false);
			f.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
		}
		
		else if (purchaseStatus == 5) // PURCHASE_STATUS_COMPLETE
		{
			Log.v("OptionsAdsFragment", "Purchase complete");
		}
		
		else
		{
			Log.v("OptionsAdsFragment", "Purchase cancelled");
		}
	}
	
}
