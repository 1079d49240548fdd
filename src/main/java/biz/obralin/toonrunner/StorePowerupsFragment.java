/*
 * Fills the power-up upgrade list from native and economy data and rebuilds it after each upgrade
 * purchase. loadPowerups turns each available power-up name into a StorePackage through the map
 * keys StorePackage reads, then installs a new adapter on the list view. refreshPowerupList wraps
 * that reload with saving and restoring the scroll position. The purchase event handler calls it
 * while the fragment is added. The EventBus subscription and rootView both last from onCreateView
 * to onDestroyView.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.StoreForceUpgradePurchaseFoundEvent;
import com.meldelix.alravan.events.UpgradePurchasedEvent;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorePowerupsFragment extends Fragment {
	View rootView;

	public StorePowerupsFragment() {
	}

	/**
	 * Only logs a warning when the economy has not started, leaving any current adapter in place.
	 */
	private void loadPowerups() {
		ListView listView;
		StoreUpgradeAdapter adapter;
		ArrayList<StorePackage> packages;
		String availablePowerupString;
		int powerupCount;

		// NEED ECONOMY HERE!!!
		if (!EconomyManager.getSharedManager().hasStarted()) {
			Log.w("StoreUpgradeActivity", "Upgrade store unable to fill store because EconomyManager has not started.");
		} else {
			packages = new ArrayList<StorePackage>();

			availablePowerupString = ToonInGameJNI.getAvailablePowerups();
			// Splits on commas and trims the surrounding spaces, e.g. "a , b" gives [a, b].
			List<String> availablePowerupList = new ArrayList<String>(Arrays.asList(availablePowerupString.split("\\s*,\\s*")));
			powerupCount = availablePowerupList.size();

			for (int i = 0; i < powerupCount; i++) {
				Map<String, Object> config = new HashMap<String, Object>();

				String powerupName = availablePowerupList.get(i);
				int playerLevel = EconomyHelper.getCurrentUpgradeLevel(powerupName);

				// Offers the next level, capped at the maximum: level 2 of 5 offers 3, while level
				// 5 of 5 stays at 5.
				int nextLevel = playerLevel;
				int maxLevel = EconomyHelper.getMaxUpgradeLevel(powerupName);
				if (playerLevel < maxLevel) {
					nextLevel++;
				}

				Item item = EconomyHelper.getEconomyItemToBuyGood(powerupName, nextLevel);
				// Power-ups with no economy item for that level are left out of the list.
				if (item != null) {

					String iconFileName = EconomyHelper.parseIconFileNameFromUserData(item.getXData());
					config.put("description_image", iconFileName);
					// Looks the icon name up among the app's drawables; getIdentifier returns 0
					// when no drawable has that name.
					int resID = getResources().getIdentifier(iconFileName, "drawable", getResources().getResourcePackageName(R.drawable.bar_bugs));
					config.put("description_image_res", resID);

					// The coin price is truncated to an int and formatted for the default locale.
					// For example, 1500.0 becomes "1,500" in an English locale, then is stored
					// under usd_cost.
					int cost = (int)item.getVirtualPrice("alravan_coin").getPriceAsDouble();
					String costString = NumberFormat.getInstance().format(cost);

					config.put("description", item.getDescription());

					config.put("usd_cost", costString);
					config.put("package_name", item.getName());

					config.put("is_powerup", true);
					config.put("upgrade_level", nextLevel);
					config.put("current_level", playerLevel);

					config.put("package_identifier", powerupName);

					StorePackage pack = new StorePackage(config);
					packages.add(pack);
				}
			}	

			// A new adapter on each load resets the scroll position, which refreshPowerupList
			// restores.
			adapter = new StoreUpgradeAdapter(getActivity(), R.layout.store_upgrade_product_cell, packages);

			listView = (ListView) rootView.findViewById(R.id.store_upgrade_list_view);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Saves the first visible row and its pixel offset, reloads, then restores both. For example,
	 * row 4 at top -30 is put back 30 px above the list's top edge.
	 */
	public void refreshPowerupList() {
		int index = 0;
		int top = 0;

		ListView listView = (ListView) rootView.findViewById(R.id.store_upgrade_list_view);

		index = listView.getFirstVisiblePosition();

		View v = listView.getChildCount() > 0 ? listView.getChildAt(0) : null;
		top = (v == null) ? 0 : v.getTop();

		loadPowerups();

		listView.setSelectionFromTop(index, top);  //second is y px    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.store_upgrade, container, false);

		loadPowerups();
		// Registered here and unregistered in onDestroyView, so purchase events only arrive while
		// rootView exists.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		rootView = null;
		super.onDestroyView();
	}

	/**
	 * After refreshing, StoreForceUpgradePurchaseFoundEvent is posted with null.
	 */
	public void onEventMainThread(UpgradePurchasedEvent event) {
		if (isAdded()) {
			refreshPowerupList();
			EventBus.getDefault().post(new StoreForceUpgradePurchaseFoundEvent(null));
		}
	}
}
