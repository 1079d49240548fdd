/*
 * Builds the list of buyable bucks packages from the economy category "lt.bucks" and passes native
 * purchase completion on to the rest of the app. onCreateView stores the fragment in the static
 * instance, inflates the layout, hides the no-connection panel and fills the list from
 * loadBucksPackages. beginBucksPurchase saves the package id in the static purchaseId and
 * registers the native hook. bucksPurchaseCallback, on the UI thread, clears the adapter's
 * in-progress flag and posts a BucksPurchasedEvent. onDestroyView clears the id, unregisters the
 * hook and drops the static instance, so registration and teardown come in pairs.
 */
package biz.obralin.toonrunner;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.BucksPurchasedEvent;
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

public class StoreBucksFragment extends Fragment {
	private native void registerBucksPurchaseCallback();
	private native void unregisterBucksPurchaseCallback();
	
	/**
	 * Static, so every fragment instance shares it; it holds the package being bought from
	 * beginBucksPurchase until doUnregisterBucksPurchaseCallback and is null otherwise.
	 */
	public static String purchaseId = null;
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this fragment
	 * has a view.
	 */
	public static StoreBucksFragment instance = null;
	View rootView;
	
	public void beginBucksPurchase(String packageId) {
		// The id is stored before the native registration, so it is already set by the time
		// registration runs.
		purchaseId = packageId;
		registerBucksPurchaseCallback();
	}
	
	public void bucksPurchaseCallback() {
		// A callback that arrives after the fragment is detached does nothing: no event is posted
		// and the adapter flag stays as it was.
		if ((this.getActivity() != null) && this.isAdded()) {
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Log.w("StoreBucksFragment", "bucks purchase callback");
					// Cleared before the event is posted, so handlers of BucksPurchasedEvent
					// already see no purchase in progress.
					BuckStoreAdapter.resetPurchaseInProgress();
					EventBus.getDefault().post(new BucksPurchasedEvent());
				}
			});
		} 
	}
	
	public void doUnregisterBucksPurchaseCallback() {
		purchaseId = null;
		unregisterBucksPurchaseCallback();
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		rootView = inflater.inflate(R.layout.store_coins, container, false);
		RelativeLayout connectionError = (RelativeLayout)rootView.findViewById(R.id.store_coins_no_connection_container);
		// Hidden unconditionally; when no packages load, the list simply stays without an adapter.
		connectionError.setVisibility(View.GONE);
		
		this.showStoreList();
		
		return rootView;
	}
        
        /**
         * Returns null when postShutdownTime() is true or the category is not found, and otherwise
         * returns one package per category item. Example: an item whose records are currency
         * adjustments of 100 and 20, plus one record that is not a currency adjustment, gets
         * description "120".
         */
        public static ArrayList<StorePackage> loadBucksPackages(Context context) {
            Category category = null;
            if (!ToonInGameJNI.postShutdownTime()) {
                category = EconomyHelper.getEconomyCategoryByCode("lt.bucks");
            }
            if (category != null) {
                List<Item> categoryItems = category.getItems();
                ArrayList<StorePackage> packages = new ArrayList<StorePackage>();
                Map<String, Object> configurationData = null;

                for (int i = 0; i < categoryItems.size(); ++i) {
                    configurationData = new HashMap<String, Object>();
                    Item it = categoryItems.get(i);
                    configurationData.put("package_name", it.getName());
                    List<AccountAdjustmentRecord> ar = it.getCurrencyAdjustments();
                    long bc = 0;

                    // Only records flagged as currency adjustments count toward the amount.
                    for (int ii = 0; ii < ar.size(); ++ii) {
                        if (ar.get(ii).isCurrencyAdjustment()) {
                            bc = bc + ar.get(ii).getAmount();
                        }
                    }

                    configurationData.put("description", String.valueOf(bc));
                    String displayPrice = it.getOriginalPrice().getDisplayPrice();
                    // A null or empty display price falls back to "$" plus the localized price, so
                    // 0.99 becomes "$0.99".
                    if (displayPrice == null || displayPrice.equals("")) {
                        displayPrice = "$" + String.valueOf(it.getLocalizedPrice().getPriceAsDouble());
                    }
                    configurationData.put("usd_cost", displayPrice);
                    configurationData.put("package_identifier", it.getCode());
                    String descImage = EconomyHelper.parseIconFileNameFromUserData(it.getXData());
                    configurationData.put("description_image", descImage);
                    // Resolves the icon name to a drawable id in the package that owns the app's
                    // resources; getIdentifier gives 0 when no drawable has that name.
                    int descImageRes = context.getResources().getIdentifier(
                        descImage, 
                        "drawable",
                        context.getResources().getResourcePackageName(R.drawable.bar_bugs));
                    configurationData.put("description_image_res", descImageRes);
                    packages.add(new StorePackage(configurationData));
                }
                // Sort packages by currency amount, ascending
                Collections.sort(packages, new Comparator<StorePackage> () {

                    @Override
                    public int compare(StorePackage lhs, StorePackage rhs) {
                        // Description is always the decimal text of a long built above, so it
                        // parses; 50 against 120 returns a negative value and puts 50 first.
                        return Integer.parseInt(lhs.description) - Integer.parseInt(rhs.description);
                    }
                	
                });
                return packages;
            }
            return null;
        }

	private void showStoreList() {
            // A null result leaves the list view with no adapter.
            ArrayList<StorePackage> packages = StoreBucksFragment.loadBucksPackages(this.getActivity());
            if (packages != null) {
                BuckStoreAdapter adapter = new BuckStoreAdapter(
                    this.getActivity(), R.layout.toon_store_product_cell, packages);
                ListView productList = (ListView)this.rootView.findViewById(R.id.store_coins_list_view);
                productList.setAdapter(adapter);
            }
	}

    @Override
    public void onDestroyView() {
		rootView = null;
		// Unregistering here also clears purchaseId, so no purchase stays pending once the view is
		// gone.
		doUnregisterBucksPurchaseCallback();
        instance = null;
        super.onDestroyView();
    }
}
