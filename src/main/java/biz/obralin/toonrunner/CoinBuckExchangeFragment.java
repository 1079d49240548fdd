/*
 * Lists five fixed coin-to-buck exchange offers and tags them with a surface point for tracking.
 * surfacePoint starts as "acme_store". onCreate replaces it with a non-null "surface_point"
 * argument when one is given. onCreateView uses it both for the adapter and for a tracking count,
 * which relies on onCreate running first as the fragment lifecycle does. While started, the
 * fragment is registered with EventBus and answers a ShowNeedMoreCoinsExchangeEvent by showing a
 * generic dialog built from the event's fields.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.AlravanTrackConstants;
import com.meldelix.alravan.events.ShowNeedMoreCoinsExchangeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CoinBuckExchangeFragment extends Fragment{

	private String surfacePoint = "acme_store";

	/**
	 * The surface point goes into the argument bundle, so it survives recreation of the fragment.
	 */
	public static CoinBuckExchangeFragment newInstance(String surfacePoint) {
		CoinBuckExchangeFragment coinBuckExchangeFragment = new CoinBuckExchangeFragment();

		Bundle args = new Bundle();
		args.putString("surface_point", surfacePoint);
		coinBuckExchangeFragment.setArguments(args);

		return coinBuckExchangeFragment;
	}

	private ExchangeStoreAdapter buildStoreAdapter() {
		ArrayList<ExchangeItem> items = new ArrayList<>();
		
		// Across all five offers, the first number is 100 times the second: 100 and 1, 500 and 5,
		// up to 5000 and 50.
		final ExchangeItem item1 = new ExchangeItem(100, 1, R.drawable.buck_single, AlravanLocalization.Translate("buck_single"));
		final ExchangeItem item2 = new ExchangeItem(500, 5, R.drawable.buck1, AlravanLocalization.Translate("buck_stack"));
		final ExchangeItem item3 = new ExchangeItem(1000, 10, R.drawable.buck2, AlravanLocalization.Translate("buck_large_stack"));
		final ExchangeItem item4 = new ExchangeItem(2500, 25, R.drawable.buck3, AlravanLocalization.Translate("buck_xl_stack"));
		final ExchangeItem item5 = new ExchangeItem(5000, 50, R.drawable.buck4, AlravanLocalization.Translate("buck_big_bag"));
		
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		items.add(item5);
		
		// surfacePoint is read here, so the adapter gets the argument value set in onCreate.
		return new ExchangeStoreAdapter(getActivity(), R.layout.toon_store_product_cell, items, surfacePoint);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// use the surface point passed in the arguments, if any
		if (getArguments() != null) {
			if (getArguments().containsKey("surface_point")) {
				// A key that is present but holds null keeps the "acme_store" default.
				if (getArguments().getString("surface_point") != null) {
					surfacePoint = getArguments().getString("surface_point");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_coins, container, false);

        RelativeLayout ncLayout = (RelativeLayout) view.findViewById(R.id.store_coins_no_connection_container);
        // The no-connection panel is always hidden on this screen.
        ncLayout.setVisibility(View.GONE);

        ListView listView = (ListView) view.findViewById(R.id.store_coins_list_view);
        listView.setAdapter(buildStoreAdapter());

		// Counted each time the view is created, so a recreated view records the count again.
		AlravanTrackConstants.ztCount(
                260,
                "", "", surfacePoint, "", "", "", 1);

		return view;
	}

	public void onEventMainThread(ShowNeedMoreCoinsExchangeEvent event) {
		// The dialog is shown through the activity's fragment manager. Since registration lasts
		// only from onStart to onStop, it appears only while this fragment is started.
		GenericDialogFragment.newInstance(event.title, event.subtitle, event.drawableId, event.buttonText, event.hideImage)
				.show(getActivity().getSupportFragmentManager(), "meco_offline_start_up");
	}

	@Override
	public void onStart() {
		EventBus.getDefault().register(this);

		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		
		super.onStop();
	}
}
