/*
 * Shows buyable coin packages from the economy category "lt.coins" and turns native purchase
 * completion into an app event. onCreateView stores the fragment in the static instance, inflates
 * the shared store layout, hides the no-connection panel and builds the list inline in
 * showStoreList with a CoinStoreAdapter. coinsPurchaseCallback only posts a CoinsPurchasedEvent on
 * the UI thread; unlike the bucks flow, it keeps no purchase id and resets no adapter flag.
 * onDestroyView unregisters the native hook and clears the static instance.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.alravan.events.CoinsPurchasedEvent;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Category;
import com.meldelix.sdk.economy.model.Item;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreCoinsFragment extends Fragment {
	public native void registerCoinsPurchaseCallback();
	public native void unregisterCoinsPurchaseCallback();
	
	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	public static StoreCoinsFragment instance = null;
	View rootView;
	
	public void coinsPurchaseCallback() {
		// Ignored once the fragment is detached, so no event is posted after the view is gone.
		if ((this.getActivity() != null) && this.isAdded()) {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					EventBus.getDefault().post(new CoinsPurchasedEvent());
				}
			});
		} 
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.store_coins, container, false);
		RelativeLayout connectionError = (RelativeLayout)rootView.findViewById(R.id.store_coins_no_connection_container);
		// Hidden unconditionally; a missing catalog just leaves the list without an adapter.
		connectionError.setVisibility(View.GONE);
		
		this.showStoreList();
		
		return rootView;
	}
	
	private void showStoreList()
	{
            // Stays null when the catalog is skipped after shutdown time or the category is
            // missing; then no adapter is created.
            ArrayList<StorePackage> packages = null;
            Category category = null;
            if (!ToonInGameJNI.postShutdownTime()) {
                category = EconomyHelper.getEconomyCategoryByCode("lt.coins");
            }
            if (category != null) {
                List<Item> categoryItems = category.getItems();
                packages = new ArrayList<StorePackage>();
                Map<String, Object> configurationData = null;

                for (int i = 0; i < categoryItems.size(); ++i) {
                    configurationData = new HashMap<String, Object>();
                    Item it = categoryItems.get(i);
                    configurationData.put("package_name", it.getName());
                    List<AccountAdjustmentRecord> ar = it.getCurrencyAdjustments();
                    long bc = 0;

                    // Only currency-adjustment records add to the amount; for example, records of
                    // 500 and 50 give the description "550".
                    for (int ii = 0; ii < ar.size(); ++ii) {
                        if (ar.get(ii).isCurrencyAdjustment()) {
                            bc = bc + ar.get(ii).getAmount();
                        }
                    }

                    configurationData.put("description", String.valueOf(bc));
                    String displayPrice = it.getOriginalPrice().getDisplayPrice();
                    // A null or empty display price falls back to "$" plus the localized double,
                    // so 1.99 becomes "$1.99".
                    if (displayPrice == null || displayPrice.equals("")) {
                        displayPrice = "$" + String.valueOf(it.getLocalizedPrice().getPriceAsDouble());
                    }
                    configurationData.put("usd_cost", displayPrice);
                    configurationData.put("package_identifier", it.getCode());
                    String descImage = EconomyHelper.parseIconFileNameFromUserData(it.getXData());
                    configurationData.put("description_image", descImage);
                    // Looks up the icon by name among drawables in the package that owns the app's
                    // resources; an unknown name yields 0.
                    int descImageRes = this.getActivity().getResources().getIdentifier(
                        descImage, 
                        "drawable",
                        this.getResources().getResourcePackageName(R.drawable.bar_bugs));
                    configurationData.put("description_image_res", descImageRes);
                    packages.add(new StorePackage(configurationData));
                }

                // Sort packages by currency amount, ascending
                Collections.sort(packages, new Comparator<StorePackage> () {

                    @Override
                    public int compare(StorePackage lhs, StorePackage rhs) {
                        // Descriptions are decimal text of the summed amounts, so they parse; the
                        // smaller amount sorts first.
                        return Integer.parseInt(lhs.description) - Integer.parseInt(rhs.description);
                    }
                    
                });

                // The adapter is built only when the category exists and receives the packages
                // already in sorted order.
                CoinStoreAdapter adapter = new CoinStoreAdapter(
                        this.getActivity(), R.layout.toon_store_product_cell, packages);
	
                ListView productList = (ListView)this.rootView.findViewById(R.id.store_coins_list_view);
                productList.setAdapter(adapter);
            }
	}

    @Override
    public void onDestroyView() {
    		rootView = null;
    		// Runs before instance is cleared, so the native side is unregistered while the
    		// fragment is still reachable.
    		unregisterCoinsPurchaseCallback();
        instance = null;
        super.onDestroyView();
    }
}
