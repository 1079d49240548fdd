/*
 * Lists abilities to buy or upgrade. loadAbilities turns the native comma-separated ability list
 * into StorePackage rows and binds them to the list view through a new StoreUpgradeAdapter. Each
 * row's price, level and lock state come from economy data. refreshAbilityList reloads the list
 * while keeping the scroll position, and it runs on each UpgradePurchasedEvent received between
 * onCreateView and onDestroyView.
 */
package biz.obralin.toonrunner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import biz.obralin.toonrunner.Game.AlravanLocalization;

import com.bunnydash.looneytoonesdash202.R;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.events.UpgradePurchasedEvent;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StoreAbilitiesFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    View rootView;

    // MARK: - Data reloading
    
    private void loadAbilities() {
        // Make sure EconomyManager has started
        if (!EconomyManager.getSharedManager().hasStarted()) {
            // Returns without touching the list view, so any earlier adapter stays in place.
            Log.w("StoreUpgradeActivity", "Upgrade store unable to fill store because EconomyManager has not started.");
            return;
        }

        // Get the list of available abilities.
        ArrayList<String> abilities_list = new ArrayList<String>(Arrays.asList(ToonInGameJNI.getAvailableAbilities().split("\\s*,\\s*")));

        // Create 'StorePackage's from all the market items.
        ArrayList<StorePackage> storePackages = new ArrayList<StorePackage>();
        // Names come from splitting on commas with any surrounding spaces, so "a , b" gives "a"
        // and "b".
        for (int i = 0; i < abilities_list.size(); i++) {
            Map<String, Object> packageInfo = new HashMap<String, Object>();
            String ability = abilities_list.get(i);
            boolean isLocked = false;
            // Only goods in the "Abilities" category can be locked by inventory; owning zero of
            // them means locked.
            if (EconomyHelper.isEconomyGood(ability, "Abilities")) {
                isLocked = EconomyHelper.getQuantityInInventory(ability) == 0;
            }
            int currentUpgradeLevel = EconomyHelper.getCurrentUpgradeLevel(ability);
            // The row offers the next level, capped at the max: current 2 of max 5 shows 3, while
            // current 5 of 5 stays 5.
            if (currentUpgradeLevel < EconomyHelper.getMaxUpgradeLevel(ability)) {
                currentUpgradeLevel++;
            }

            Item item = null;
            // A locked ability is priced by its base item, and an owned one by the item for the
            // level offered.
            if (isLocked) {
                item = EconomyHelper.getEconomyItemToBuyGood(ability);
            } else {
                item = EconomyHelper.getEconomyItemToBuyGood(ability, currentUpgradeLevel);
            }
            if (item == null) {
                // We can't build a good ability item for this ability.
                continue;
            }
            int unlockLevel = EconomyHelper.parseUnlockLevelFromUserData(item.getXData());
            // A positive unlock level must be a valid level id or the ability is left out; 0 or
            // less means no level requirement.
            if ((unlockLevel > 0) && !ToonInGameJNI.isLevelIdValid(unlockLevel)) {
                // We can't build an item if the unlocking level is invalid.
                continue;
            }
            boolean levelLocked = false;
            if (unlockLevel > 0) {
                // Determine if the user can acquire this item based on if the required level has been completed.
                levelLocked = ToonInGameJNI.isLevelCompleted(unlockLevel) == false;
                // A row is locked if its unlock level is not completed or the good is not owned.
                isLocked = levelLocked || isLocked;
            }

            packageInfo.put("package_name", item.getName());
            String descriptionImageName = EconomyHelper.parseIconFileNameFromUserData(item.getXData());
            packageInfo.put("description_image", descriptionImageName);
            // getIdentifier returns 0 for an unknown name.
            int descImageRes = getResources().getIdentifier(descriptionImageName, "drawable",
                    getResources().getResourcePackageName(R.drawable.bar_bugs));
            packageInfo.put("description_image_res", descImageRes);
            String characterImageName = EconomyHelper.parseCharacterFileNameFromUserData(item.getXData());
            packageInfo.put("character_image", characterImageName);
            int characterImageRes = getResources().getIdentifier(characterImageName, "drawable",
                    getResources().getResourcePackageName(R.drawable.bar_bugs));
            packageInfo.put("character_image_res", characterImageRes);

            if (levelLocked) {
                // A level-locked row shows the unlock text in place of the item description.
                String lockDescription = AlravanLocalization.Translate("unlock_at", "level", ToonInGameJNI.getLevelOrdinal(unlockLevel));
                packageInfo.put("description", lockDescription);
            } else {
                packageInfo.put("description", item.getDescription());
            }
            // Only the coin price is used. A missing price gives 0, and the long cast truncates,
            // so 1499.9 shows "1499".
            Price price = item.getVirtualPrice("alravan_coin");
            double coin = 0.0;
            if (price != null) {
                coin = price.getPriceAsDouble();
            }
            
            packageInfo.put("usd_cost", String.valueOf((long)coin));
            packageInfo.put("level_locked", levelLocked);
            packageInfo.put("is_locked", isLocked);
            packageInfo.put("is_powerup", false);
            packageInfo.put("upgrade_level", currentUpgradeLevel);
            packageInfo.put("package_identifier", ability);

            StorePackage pack = new StorePackage(packageInfo);
            storePackages.add(pack);
        }
        // Each load builds a new adapter and replaces the old one.
        StoreUpgradeAdapter adapter = new StoreUpgradeAdapter(getActivity(), R.layout.store_upgrade_product_cell, storePackages);

        ListView listView= (ListView) this.rootView.findViewById(R.id.store_upgrade_list_view);
        listView.setAdapter(adapter);
    }

    public void refreshAbilityList() {
        ListView listView = (ListView) rootView.findViewById(R.id.store_upgrade_list_view);
        // Saves the first visible position and its pixel offset, which are restored after the
        // reload replaces the adapter.
        int index = listView.getFirstVisiblePosition();
        View childView = (listView.getChildCount() > 0) ? listView.getChildAt(0) : null;
        int top = (childView == null) ? 0 : childView.getTop();

        loadAbilities();

        listView.setSelectionFromTop(index, top);
    }

    // Standard Android Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.store_upgrade, group, false);
        loadAbilities();
        // Registered after the first load, so upgrade events arrive only once the list exists.
        EventBus.getDefault().register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before rootView is cleared, so an event cannot arrive once rootView is
        // null.
        EventBus.getDefault().unregister(this);
        rootView = null;
        super.onDestroyView();
    }

    // MARK: - Event bus callbacks

    public void onEventMainThread(UpgradePurchasedEvent e) {
        // Every upgrade purchase rebuilds the whole list.
        refreshAbilityList();
    }
}
