/*
 * Shows a promotional popup that offers the permanent no-ads upgrade for real money, and records
 * each time the popup is shown. Callers check canShowPromo before they create the popup with
 * newInstance. onCreateView fills the buy button with the store price, wires the buy and close
 * buttons, and calls recordPromoSeen, which moves the next allowed showing into the future. A buy
 * tap sets purchaseInProgress and starts a purchase. The result comes back as a
 * PurchaseItemCompleteEvent, which is delivered only between onStart and onStop, and
 * noAdsPromoPurchaseCallback then clears the flag and reports the status on the UI thread.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.NoAdsPurchasedEvent;
import com.meldelix.alravan.events.PurchaseItemCompleteEvent;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

public class NoAdsPromoPopup extends Popup
{
	public static final String TAG = NoAdsPromoPopup.class.getSimpleName();
	
	private Item noAdsItem;
	/**
	 * Guards the buy button against repeat taps. It is set by a tap, cleared by the purchase
	 * callback or by an offline branch, and reset to false each time the view is created.
	 */
	boolean purchaseInProgress;
	
	/**
	 * Every condition must hold: isTitan is false, the promo has been seen at most 50 times,
	 * startup is complete and online, the surface time is unset (zero or less) or already reached,
	 * more than five levels are accessible, and the no-ads good is not owned. For example, a
	 * stored surface time of 1000 with getTimeNow returning 999 gives false.
	 */
	public static boolean canShowPromo()
	{
		int secsToSurfaceNoAdsPromo = AlravanJNI.getSecsToSurfaceNoAdsPromo();
		int numTimesSeenNoAdsPromo = AlravanJNI.getNumTimesSeenNoAdsPromo();
		return !AlravanJNI.isTitan()
				&& numTimesSeenNoAdsPromo <= 50
				&& AlravanJNI.isStartupCompleteAndOnline()
				&& (secsToSurfaceNoAdsPromo <= 0 || AlravanJNI.getTimeNow() >= secsToSurfaceNoAdsPromo)
				&& ToonInGameJNI.getLastAccessibleLevelOrdinal() > 5
				&& !hasNoAdsForever();
	}
	
	public static NoAdsPromoPopup newInstance()
	{
		NoAdsPromoPopup popup = new NoAdsPromoPopup();
		return popup;
	}
	
	public static boolean hasNoAdsForever()
	{
		return EconomyHelper.getQuantityInInventory("upgrades.noads.forever") > 0;
	}
	
	private void recordPromoSeen()
	{
		AlravanJNI.incrementNumTimeSeenNoAdsPromo();
		int numTimesSeenStarterPack = AlravanJNI.getNumTimesSeenStarterPack();
		// The delay depends on the starter-pack view count, not on the no-ads count. Fewer than 4
		// views gives 172800 seconds, 4 to 6 views gives 345600, and 7 or more gives 604800. For
		// example, a count of 5 schedules the next showing 345600 seconds from now.
		int nextPromoSurface = numTimesSeenStarterPack < 4 ? 172800 : numTimesSeenStarterPack < 7 ? 345600 : 604800;
		AlravanJNI.setSecsToSurfaceNoAdsPromoFromNow(nextPromoSurface);
	}
	
	/**
	 * The repeat-tap guard is cleared first, so it is released even when the fragment is detached
	 * and nothing is shown.
	 */
	public void noAdsPromoPurchaseCallback()
	{
		purchaseInProgress = false;
		
		if (getActivity() != null && isAdded())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					int purchaseStatus = ToonInGameJNI.getPurchaseStatus();
					String purchaseMessage = BuckStorePopup.getPurchaseStatusMessage(purchaseStatus);
					String purchaseDetail = BuckStorePopup.getPurchaseStatusDetail(purchaseStatus);
					
					// Status 4 shows an extra warning dialog and then also reaches the alert
					// below, because 4 is not 3.
					if (purchaseStatus == 4)
					{
						// warning
						GenericDialogFragment f = GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"),
								AlravanLocalization.Translate("your_coin_and_buck_will_update"), R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
						f.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
					}
					
					// For status 3 the popup just closes. Any other status shows the translated
					// message and detail, and only the alert's OK button dismisses the popup and
					// posts NoAdsPurchasedEvent.
					if (purchaseStatus != 3)
					{
						AlertDialogHelper.showAlert(getActivity(), purchaseMessage, purchaseDetail, AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dismiss();
								EventBus.getDefault().post(new NoAdsPurchasedEvent());
							}
						}, false);
					}
					else
					{
						dismiss();
					}
				}
			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		matchParent = true;
		dimAmount = .5f;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		purchaseInProgress = false;
		rootView = inflater.inflate(R.layout.no_ads_promo_popup, container);
		
		Button buyButton = (Button)rootView.findViewById(R.id.no_ads_promo_buy_button);
		
		// The purchase uses this item code, while ownership reads the good id
		// upgrades.noads.forever. If the item is missing, the buy button gets no text and no
		// listener.
		noAdsItem = EconomyHelper.getEconomyItemByCode("lt.upgrades.noadforever");
		
		if (noAdsItem != null)
		{
			String priceString = noAdsItem.getOriginalPrice().getDisplayPrice();
			
			// When the original price has no display text, the current price formatted in the
			// store locale is used instead.
			if (priceString == null || priceString.isEmpty())
			{
				priceString = EconomyManager.getSharedManager().getPriceInStoreLocale(noAdsItem.getPrice());
			}
			
			buyButton.setText(priceString);
			
			buyButton.setOnClickListener(new View.OnClickListener()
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
					
					// With grantIAPforDebug set and a connection, the good is granted and tracked
					// directly, and no purchase event is awaited.
					if (ToonInGameJNI.grantIAPforDebug())
					{
						// Offline means either no network, or the game reports not online while
						// isMecoDeprecated is false. In both cases an offline dialog is shown and
						// the guard is released.
						if (!AlravanJNI.isNetworkConnected() || (!ToonInGameJNI.isOnline() && !AlravanJNI.isMecoDeprecated()))
						{
							GenericDialogFragment f = GenericDialogFragment.newInstance(AlravanLocalization.Translate("offline_connect"),
									AlravanLocalization.Translate("offline_buy_noads"),
									R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
							f.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
							purchaseInProgress = false;
						}
						else
						{
							ToonInGameJNI.grantGood("upgrades.noads.forever");
							EconomyHelper.trackPurchase();
						}
					}
					else	
					{
						// In this store branch, both refusal paths clear purchaseInProgress
						// themselves, because no completion event follows them.
						if (AlravanJNI.isNetworkConnected())
						{	
							// The result of purchaseItemRealMoney arrives later as a PurchaseItemCompleteEvent.
							
							if (ToonInGameJNI.isOnline() || AlravanJNI.isMecoDeprecated())
							{
								// The tracked count is 1 when a purchase starts and 0 when it is
								// refused for being offline.
								AlravanTrackConstants.ztCount(186, 1);
								ToonInGameJNI.purchaseItemRealMoney("lt.upgrades.noadforever");
							}
							else
							{
								AlravanTrackConstants.ztCount(186, 0);
								GenericDialogFragment f = GenericDialogFragment.newInstance(
										AlravanLocalization.Translate("could_not_complete_purchase"),
										AlravanLocalization.Translate("trouble_connecting"),
										R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
								f.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
								purchaseInProgress = false;
							}
						}
						else
						{
							GenericDialogFragment f = GenericDialogFragment.newInstance(AlravanLocalization.Translate("offline_connect"),
								AlravanLocalization.Translate("offline_buycoins"),
								R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
							f.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
							
							purchaseInProgress = false;
						}
					}
					AlravanJNI.playUISoundGroupEvent("Menu", "Click");
				}
			});
		}
		
		Button closeButton = (Button)rootView.findViewById(R.id.no_ads_promo_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		// The view is counted on every creation, re-creation included, so each one increments the
		// seen count and reschedules the next showing.
		recordPromoSeen();
		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Because registration lasts only from onStart to onStop, a purchase result that arrives
		// while the popup is stopped never reaches it.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * The event's contents are ignored. The outcome is read from ToonInGameJNI.getPurchaseStatus
	 * inside the callback.
	 */
	public void onEventMainThread(PurchaseItemCompleteEvent event)
	{
		noAdsPromoPurchaseCallback();
	}
}
