/*
 * Shows the coin store as a popup that hosts a StoreCoinsFragment and reacts to purchase results.
 * The static instance is set in onCreateView and cleared in onDismiss, so isShowing reports
 * whether a popup is open. While open, the popup is registered on the default EventBus, and each
 * CoinsPurchasedEvent runs coinsPurchaseCallback. That callback reads the purchase status on the
 * UI thread, then either refreshes the player's currency and closes, or shows an alert that closes
 * the popup when acknowledged.
 */
package biz.obralin.toonrunner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlertDialogHelper;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.CoinsPurchasedEvent;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;

import de.greenrobot.event.EventBus;

public class CoinStorePopup extends Popup {
	public static CoinStorePopup instance;

	public static CoinStorePopup newInstance() 
	{    
		return new CoinStorePopup();
	}

    public static boolean isShowing() 
    {
		return (instance != null);
	}

    // click on Back button
    private void setupBackButton() 
	{
		Button backButton = (Button) rootView.findViewById(R.id.toonStoreBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				dismiss();
						
				AlravanJNI.playUISoundGroupEvent("Menu", "Click");
			}
		});	
		UIUtils.setupButton((View) backButton);
	}     
	
	private void addStoreFragment() 
	{
        // The tag check stops a second StoreCoinsFragment from being added if this runs again
        // while one is already attached.
        if (getChildFragmentManager().findFragmentByTag("coinfragment") != null) {
            return;
        }
        FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
        fragmentManager.add(R.id.coinStoreItemsLayout, new StoreCoinsFragment(), "coinfragment");
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost that it may not be restored.
        fragmentManager.commitAllowingStateLoss();    
	} 
	
	// Purchase callback
	public void coinsPurchaseCallback()
	{
		// Does nothing when the popup is detached, since getActivity would then be null and both
		// dialogs below need it.
		if (getActivity() != null && isAdded())
		{
			getActivity().runOnUiThread(new Runnable() {
			    public void run() 
			    { 		    	
			        int status = ToonInGameJNI.getPurchaseStatus(); 
			        String storeMessage = BuckStorePopup.getPurchaseStatusMessage(status);
			        String storeMessageDetails = BuckStorePopup.getPurchaseStatusDetail(status);
			        			        
			        // MECO could not respond; display message
					if (status == 4)
			    	{
			        	// Status 4 shows this economy dialog and then also takes the
			        	// refresh-and-dismiss branch below.
			        	DialogFragment dialogFragment = GenericDialogFragment.newInstance(AlravanLocalization.Translate("unable_to_connect_economy"), 
			        			AlravanLocalization.Translate("your_coin_and_buck_will_update"), com.bunnydash.looneytoonesdash202.R.drawable.no_network, AlravanLocalization.Translate("okay"), false);
			            dialogFragment.show(CoinStorePopup.this.getActivity().getSupportFragmentManager(), "meco_offline_start_up");
			    	}
					
					
			        // Statuses 3 and 4 close the popup without an alert. Any other status shows
			        // BuckStorePopup's message for that status, and the popup closes only when OK
			        // is tapped.
			        if (status == 3 || status == 4)
			        {
			        	// Refresh the player's currency
			            EventBus.getDefault().post(new PlayerCurrencyChangeEvent());

			        	dismiss();
			        } 

			        else
			        {
			        	AlertDialogHelper.showAlert(CoinStorePopup.this.getActivity(), storeMessage, storeMessageDetails, AlravanLocalization.Translate("ok"), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                    dismiss();
			                }
			            }, false);
			        }
			    }
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				            Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.toon_store, container);
		
		if(rootView != null)
		{
			dimAmount = 0.5f;
			matchParent = true;
			setupBackButton();
			addStoreFragment();

            // Unregistered in onDismiss; onEventMainThread only receives events while this
            // registration holds.
            EventBus.getDefault().register(this);
			
			instance = this;

            AlravanTrackConstants.ztCount(107, 1);
		}

		return rootView;
	}
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// Cleared first, so isShowing is already false when the currency-change event below is
		// handled.
		instance = null;
		
		//post event so that the player's currency is refreshed
        EventBus.getDefault().post(new PlayerCurrencyChangeEvent());

        EventBus.getDefault().unregister(this);
		
		super.onDismiss(dialog);
	}

    /**
     * EventBus calls this on the main thread for each CoinsPurchasedEvent while the popup is
     * registered.
     */
    public void onEventMainThread(CoinsPurchasedEvent event)
    {
        coinsPurchaseCallback();
    }
}
