/*
 * Shows a full-screen popup dimmed to 0.8 with the buck and coin balances above an embedded
 * exchange list tagged with the "out_of_bucks" surface point. The balances are read when the view
 * is created. They are read again whenever a PlayerCurrencyChangeEvent arrives on the main thread,
 * which happens only between onStart and onStop, when this popup is registered with EventBus. The
 * back button posts a currency change event, records a tracking count, then dismisses.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.PlayerCurrencyChangeEvent;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class CoinBuckExchangeDialogFragment extends Popup {
	private TextView buckBalanceText;
	private TextView coinBalanceText;
	/**
	 * Passed to the child exchange fragment, which uses it for its tracking and its adapter.
	 */
	public final String surfacePoint = "out_of_bucks";

	public static CoinBuckExchangeDialogFragment create(){
		return new CoinBuckExchangeDialogFragment();
	}

	private void showExchangeFragment() {
		// The tag check keeps a second exchange list from being added when onCreateView runs again
		// and the child fragment manager already holds one.
		if (getChildFragmentManager().findFragmentByTag("exchangeFragment") != null) {
			return;
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		CoinBuckExchangeFragment coinBuckExchangeFragment = CoinBuckExchangeFragment.newInstance(surfacePoint);
		transaction.add(R.id.buckStoreItemsLayout, coinBuckExchangeFragment, "exchangeFragment");

		// This commit goes through even after state has been saved, at the cost of the addition
		// being lost if that saved state is restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void updateBalances(){
		long buckBalance = EconomyHelper.getBuckBalance();
    	// Formats with the default locale's grouping, so 12345 shows as "12,345" in a US English
    	// locale.
    	buckBalanceText.setText(NumberFormat.getInstance().format(buckBalance));
        
    	long coinBalance = EconomyHelper.getCoinBalance();
    	coinBalanceText.setText(NumberFormat.getInstance().format(coinBalance));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		matchParent = true;
		dimAmount = 0.8f;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.rootView = inflater.inflate(R.layout.buck_store, container);

        TextView title = (TextView) rootView.findViewById(R.id.buckStoreTitle);
        ImageButton back = (ImageButton) rootView.findViewById(R.id.buckStoreBackButton);
        View coinLayout = rootView.findViewById(R.id.buckStoreCoinLayout);

        buckBalanceText = (TextView) coinLayout.findViewById(R.id.coin_layout_text);
        coinBalanceText = (TextView) coinLayout.findViewById(R.id.buck_layout_text);
        ImageView coinLayoutImage = (ImageView) coinLayout.findViewById(R.id.buck_layout_image);

        title.setText(AlravanLocalization.Translate("get_alravan_bucks"));
        updateBalances();
        
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {            
                // Post a currency change event before closing
                PlayerCurrencyChangeEvent playerCurrencyChangeEvent = new PlayerCurrencyChangeEvent();
                EventBus.getDefault().post(playerCurrencyChangeEvent);
                // Counts one back-button exit from the "out_of_bucks" surface.
                AlravanTrackConstants.ztCount(261, "",	"", "out_of_bucks", "", "", "", 1);
                dismiss();
            }
        });


        coinBalanceText.setVisibility(View.VISIBLE);
        coinLayoutImage.setVisibility(View.VISIBLE);
		
		showExchangeFragment();
		
		return this.rootView;
	}

	/**
	 * Found by name by greenrobot EventBus, which calls it on the main thread for each posted
	 * PlayerCurrencyChangeEvent.
	 */
	public void onEventMainThread(PlayerCurrencyChangeEvent event) {
		updateBalances();
	}

	@Override
	public void onStart() {
		// Registering only while started keeps balance updates from reaching views that are not on
		// screen.
		EventBus.getDefault().register(this);

		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);

		super.onStop();
	}
	
}
