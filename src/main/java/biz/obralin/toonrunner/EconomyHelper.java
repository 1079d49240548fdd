/*
 * Routes economy queries and actions either to the shared EconomyManager or to native AlravanJNI
 * calls. The native side is used when the managed economy is deprecated or is not both initialized
 * and started. Catalog lookups, upgrade levels and user-data parsing log an error and return null,
 * 0 or false when not ready, while balance, inventory and price queries fall back to native
 * values. Item codes are built by suffixing a base code, as in "{code}.buy", "{code}.{level}.buy"
 * or "{code}.use". Purchases, consumable spending and coupons go straight through native bridges,
 * and trackPurchase reads the last native purchase and reports it to PurchaseTracker.
 */
package biz.obralin.toonrunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tracking.TrackedItem;
import com.tracking.PurchaseTracker;
import com.meldelix.core.util.Log;
import com.meldelix.alravan.AlravanJNI;
import com.meldelix.sdk.cxx.CXXContext;
import com.meldelix.sdk.economy.EconomyManager;
import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Category;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.Price;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class EconomyHelper 
{	
	/**
	 * Integer reason codes; the exchange store passes LE_COINS_EXCHANGE_REDUCTION and
	 * LE_BUCKS_EXCHANGE_GRANT as the reason argument of its native coin reduction and buck grant
	 * calls.
	 */
	public static final int LE_LEVEL_COMPLETE = 0;
	public static final int LE_ZONE_COMPLETE = 1;
	public static final int LE_CARDS_FOR_ZONE_COMPLETE = 2;
	public static final int LE_FACEBOOK_CONNECT = 3;
	public static final int LE_GIFT = 4;	
	public static final int LE_ENERGY_TIME_REFILL = 5;
	public static final int LE_MULLIGAN_REFILL_DEBUG = 6;
	public static final int LE_ZONE_UNLOCK_DEBUG = 7;
	public static final int LE_BUCK_GRANT_DEBUG = 8;
	public static final int LE_LAPSER_REWARD = 9;
	public static final int LE_ABILITY_UNLOCK = 10;	
	public static final int LE_REDUCE_VIRTUAL_BUCKS = 11;
	public static final int LE_ENERGY_REFILL_FULL = 12;
	public static final int LE_ALRAVAN_FRIEND = 13;
	public static final int LE_BUCKS_EXCHANGE_GRANT = 14;
	public static final int LE_COINS_EXCHANGE_REDUCTION = 15;
	public static final int LE_BUCKS_IN_GAME_XPROMO = 16;

	private static final String TAG = EconomyHelper.class.getSimpleName();
	
	private static boolean isEconomyReady(){
		// True only when a shared manager exists and has both initialized and started; the checks
		// short-circuit, so a null manager is never dereferenced.
		return ((EconomyManager.getSharedManager() == null) || !EconomyManager.getSharedManager().hasInitialized() || !EconomyManager.getSharedManager().hasStarted()) ? false : true;
	}
	
	// Item
	public static void applyIncentive(Item incentive, JSONObject args, GenericRequestListener listener){
		// On the native path the listener is not passed on; args is serialized to a JSON string
		// and the incentive is identified only by its code.
		if (AlravanJNI.isMecoDeprecated() || !isEconomyReady()){
			String jsonString = args.toString();
			AlravanJNI.alravanEconomyApplyIncentive(incentive.getCode(), jsonString);
		} else{
			EconomyManager.getSharedManager().applyIncentive(incentive, args, listener);
		}
	}

	// Balances
	public static long getBuckBalance(){
		if (AlravanJNI.isMecoDeprecated() || !isEconomyReady()){
			return AlravanJNI.alravanEconomyGetBuckBalance();
		} else{
			if (!EconomyManager.getSharedManager().hasStarted()){
				return AlravanJNI.alravanEconomyGetBuckBalance();
			} else{
				// The managed balance is read under the currency code "alravan_buck".
				return EconomyManager.getSharedManager().getVirtualBalance("alravan_buck");
			}		
		}
	}
	
	public static List<Cohort> getCohorts(){
		// Returns null rather than an empty list when not ready, so callers must null-check.
		return (isEconomyReady()) ? EconomyManager.getSharedManager().getCohorts() : null;
	}
	
	// Returns number of coins player currently has.
	public static long getCoinBalance(){
		if (AlravanJNI.isMecoDeprecated() || !isEconomyReady()){
			return AlravanJNI.alravanEconomyGetCoinBalance();
		} else{
			if (!EconomyManager.getSharedManager().hasStarted()){
				return AlravanJNI.alravanEconomyGetBuckBalance();
			} else{
				return EconomyManager.getSharedManager().getVirtualBalance("alravan_coin");
			}		
		}
	}
	
	// Assumes upgrade item's goods are named {item_code}.1, {item_code}.2, ...
	public static int getCurrentUpgradeLevel(String itemCode) {
		// Scans levels 1..max in order and returns at the first level with zero quantity, so the
		// result is the top of an unbroken run from 1. Example: max 4 with quantities 1,1,0,1
		// gives 2; not owning level 1 gives 0.
		int currentUpgradeLevel = 0;
		if (isEconomyReady()){
			int maxUpgradeLevel = getMaxUpgradeLevel(itemCode);
			for (int i = 1; i <= maxUpgradeLevel; ++i){
				String code = String.format(Locale.US, "%s.%d", itemCode, i);
				int quantity = getQuantityInInventory(code);
				if (quantity > 0){
					currentUpgradeLevel = i;
				} else{
					return currentUpgradeLevel;
				}
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return currentUpgradeLevel;
	}
	
	public static Category getEconomyCategoryByCode(String code){
		Category category = null;

		// Returns null both when not ready and when the catalog has no category with this code.
		if (isEconomyReady()){
			category = EconomyManager.getSharedManager().getCatalog().getCategoryByCode(code);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return category;
	}
	
	public static Item getEconomyItemByCode(String code){
		Item item = null;
		if (isEconomyReady()){
			item = EconomyManager.getSharedManager().getCatalog().getItemByCode(code);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return item;
	}
	
	public static Item getEconomyItemToBuyGood(String code){
		Item item = null;
		if (isEconomyReady()){
			// The purchase item for a good is its code plus ".buy", e.g. "abc" becomes "abc.buy";
			// Locale.US keeps the formatting independent of the device locale.
			String itemCode = String.format(Locale.US, "%s.buy", code);
			item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return item;
	}
	
	public static Item getEconomyItemToBuyGood(String code, int level){
		Item item = null;
		if (isEconomyReady()){
			// Leveled variant, e.g. "abc" with level 2 looks up "abc.2.buy".
			String itemCode = String.format(Locale.US, "%s.%d.buy", code, level);
			item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return item;
	}
	
	public static Item getEconomyItemToUseGood(String code){
		Item item = null;
		if (isEconomyReady()){
			// The item that consumes a good is its code plus ".use".
			String itemCode = String.format(Locale.US, "%s.use", code);
			item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return item;
	}
	
	public static String getFirstGoodCodeInItem(String item_code){		
		String good_code = null;
		Item item = getEconomyItemByCode(item_code);
		// Returns null when the economy is not ready or the item code is unknown, since
		// getEconomyItemByCode yields null in both cases.
		if (item != null){
			good_code = ((AccountAdjustmentRecord) item.getAllAdjustments().get(0)).getCode();
		}
		
		return good_code;
	}
	
	public static int getMaxUpgradeLevel(String itemCode){
		int maxUpgradeLevel = 0;
		if (isEconomyReady()){
			Good catalogGood = null;
	
			// Probes "{code}.1", "{code}.2", ... until a good is missing, with at most 5 probes,
			// so the result never exceeds 5. Example: goods .1 to .3 exist and .4 does not, so it
			// takes four probes and returns 3; the post-increment records the found level before
			// advancing.
			int attempt = 0;
			int level = 1;
			do{
				String code = String.format(Locale.US, "%s.%d", itemCode, level);
				catalogGood = EconomyManager.getSharedManager().getGoodByCode(code);
				if (catalogGood != null){
					maxUpgradeLevel = level++;
				}
				++attempt;
			} while (catalogGood != null && attempt < 5);
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return maxUpgradeLevel;
	}
	
	public static long getNumBucksToBuyItem(String itemCode){
		long balance = 0;
		if (isEconomyReady()){
			Item item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
			if (item != null){
			    // Uses the magnitude of the item's "alravan_buck" adjustment, so an adjustment of
			    // -50 yields 50; only an item missing from the catalog falls back to the native
			    // lookup.
			    balance = Math.abs(item.getAdjustmentAmount("alravan_buck"));
			} else {
				balance = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(itemCode);
			}
		} else{
			balance = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(itemCode);
		}
		
		return balance;
	}
	
	public static long getNumBucksToPurchaseVirtualItem(Item incentive){		
		// The double price is truncated toward zero by the cast, e.g. 12.9 becomes 12.
		return (isEconomyReady()) ? (long)incentive.getVirtualPrice("alravan_buck").getPriceAsDouble() : AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(incentive.getCode());
	}
	
	public static long getNumBucksToPurchaseVirtualItem(String itemCode){
		long buckCost = 0;
		if (isEconomyReady()){
			Item item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
			// A catalog item without a buck price yields 0; only an item missing from the catalog
			// consults the native side.
			if (item != null){
			Price p = item.getVirtualPrice("alravan_buck");
				if (p != null){				
					buckCost = (long)p.getPriceAsDouble(); 
				}
			} else {
				buckCost = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(itemCode);
			}
		} else{
			buckCost = AlravanJNI.alravanEconomyGetNumBucksToPurchaseVirtualItem(itemCode);
		}
		
		return buckCost;
	}
	
	public static long getNumCoinsToPurchaseVirtualItem(String itemCode){
		long coinCost = 0;
		if (isEconomyReady()){
			Item item = EconomyManager.getSharedManager().getCatalog().getItemByCode(itemCode);
			// Same rule as for bucks but with the "alravan_coin" price: a missing price gives 0
			// and a missing item gives the native value.
			if (item != null){
			    Price p = item.getVirtualPrice("alravan_coin");
				if (p != null) {				
					coinCost = (long)p.getPriceAsDouble(); 
				}
			} else {
				coinCost = AlravanJNI.alravanEconomyGetNumCoinsToPurchaseVirtualItem(itemCode);
			}
		} else{
			coinCost = AlravanJNI.alravanEconomyGetNumCoinsToPurchaseVirtualItem(itemCode);
		}
		
		return coinCost;
	}
	
	// Good
	public static int getQuantityInInventory(String good_code){		
		// Uses the same deprecated-or-not-ready rule as the balance queries to choose between
		// native and managed inventory.
		return (AlravanJNI.isMecoDeprecated() || !isEconomyReady()) ? AlravanJNI.alravanEconomyGetQuantityInInventory(good_code) : EconomyManager.getSharedManager().getQuantityInInventory(good_code);
	}

	// Get any virtual currency balance
	public static long getVirtualBalance(String currencyCode){
		return (AlravanJNI.isMecoDeprecated() || !isEconomyReady()) ? AlravanJNI.alravanEconomyGetVirtualBalance(currencyCode) : EconomyManager.getSharedManager().getVirtualBalance(currencyCode);
	}
	
	// Helpers
	public static void grantCoins(final int amount, final int reason, final View activity) {
		// Coins are granted on the native side, tagged with one of the LE_ reason codes.
		ToonInGameJNI.grantVirtualCoins(amount, reason);
	}
	
	public static boolean isEconomyGood(String good_code, String type){
		if (isEconomyReady()){
			Good good = EconomyManager.getSharedManager().getGoodByCode(good_code);	
			// Matches only when the good exists and its type equals the given string exactly.
			if (good != null && good.getType().equals(type)){
				return true;
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		return false;
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		// Requires the shared manager to exist, since it is used here without a readiness or null
		// check.
		final EconomyManager sharedEconManager = EconomyManager.getSharedManager();
		sharedEconManager.handleActivityResult(requestCode, resultCode, data);
	}
	
	public static void onSwitchActivity(Context context){
		// Hands each newly active context to the native layer as its current Android context.
		CXXContext.setAndroidContext(context);	
	}
	
	public static String parseCharacterFileNameFromUserData(JSONObject userData){
		String filename = null;
		if (isEconomyReady()){
			// The default applies only when ready; JSONObject.get throws for a missing key and the
			// exception is swallowed, so the default survives. When not ready the result is null.
			filename = "head_bugs";

			try{
				filename = userData.get("character").toString();
			} catch (Exception e){
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}

		return filename;
	}
	
	public static String parseDisplayNameFromUserData(JSONObject userData){
		String display_name = null;
		if (isEconomyReady()){
			// Empty string is the default for a missing "name" key; null is returned only when not
			// ready.
			display_name = "";
			try{
				display_name = userData.get("name").toString();
			}catch (Exception e){	
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return display_name;
	}
	
	public static String parseIconFileNameFromUserData(JSONObject userData){
		String filename = null;
		if (isEconomyReady()){
			// "icon_question" is kept when the "icon" key is missing; when not ready the result is
			// null.
			filename = "icon_question";

			try{
				filename = userData.get("icon").toString();
			} catch (Exception e){
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}

		return filename;
	}
	
	public static int parseUnlockLevelFromUserData(JSONObject userData){
		int level = 0;
		if (isEconomyReady()){
			try{
				// Stays 0 when the key is missing or not an integer string, e.g. "3" gives 3 and
				// "abc" gives 0.
				level = Integer.valueOf(userData.get("unlock_level").toString());
			} catch (Exception e){	
			}
		} else{
			Log.e(TAG, "Attempted to use economy before it is ready.");		
		}
		
		return level;
	}

public static boolean purchaseItem(final Activity activity, final String itemCode, final View view) {
	boolean purchased = false;

	// The returned result reflects only the native purchase call.
	if (AlravanJNI.alravanEconomyPurchaseVirtualItem(itemCode)){
		purchased = true;
		int bucks = (int)getNumBucksToPurchaseVirtualItem(itemCode);
		if (bucks > 0){
		}
	}
	
	return purchased;
}

	public static boolean purchaseVirtualItemWithBucks(String itemCode, View activity){		
		boolean purchased = false;
		if (AlravanJNI.alravanEconomyPurchaseVirtualItemWithBucks(itemCode)){
			purchased = true;
			int bucks = (int)getNumBucksToPurchaseVirtualItem(itemCode);
			if (bucks > 0){
			}
		}
		
		return purchased;
	}
	
	public static boolean purchaseVirtualItemWithBucks(String itemCode, View activity, String source){		
		boolean purchased = false;
		// The source string is passed to the native purchase as its reason.
		if (AlravanJNI.alravanEconomyPurchaseVirtualItemWithReason(itemCode, source)){
			purchased = true;
			int bucks = (int)getNumBucksToPurchaseVirtualItem(itemCode);
			if (bucks > 0){
			}
		}
		
		return purchased;
	}
	
	public static boolean purchaseVirtualItemWithCoins(String itemCode){
		return AlravanJNI.alravanEconomyPurchaseVirtualItemWithCoins(itemCode);
	}

	// Consumables	
	public static void rewardUserCoupon(String itemCode){
		ToonInGameJNI.applyCoupon(itemCode);
	}
	
	public static boolean spendBuckConsumable(String itemCode, String source){		
		// The source is forwarded to the native spend as its reason.
		return AlravanJNI.alravanEconomySpendConsumable(itemCode, source);
	}
	
	public static boolean spendVirtual(Item incentive, int flags){
		if (AlravanJNI.isMecoDeprecated() || !isEconomyReady()){
			return AlravanJNI.alravanEconomySpendVirtualItem(incentive.getCode());
		} else{
			// The managed spend is issued and true is returned at once, so only the native path
			// reports success or failure.
			EconomyManager.getSharedManager().spendVirtual(incentive, flags);
			return true;
		}
	}
	
	public static void trackPurchase() {
		// Item code, receipt and signature come from the last native purchase, so this must run
		// after that purchase has been recorded.
		String lastItemCodeToBePurchased = ToonInGameJNI.getLastPurchasedItem();
		String lastReceipt = ToonInGameJNI.getLastPurchasedReceipt();
		com.meldelix.sdk.economy.model.Item item = EconomyHelper.getEconomyItemByCode(lastItemCodeToBePurchased);
		if (item != null) {
			double cost = item.getPrice().getPriceAsDouble();
			String currencyCode = item.getPrice().getCurrencyCode();

            int quantity = 1;
            // Quantity is fixed at 1, so total revenue equals the unit cost, e.g. a cost of 0.99
            // gives 0.99.
            double totalRevenue = quantity * cost;
			
			TrackedItem trackedItem = new TrackedItem(lastItemCodeToBePurchased, quantity, cost, totalRevenue);
			List<TrackedItem> trackedItemList = new ArrayList<TrackedItem>();
			trackedItemList.add(trackedItem);
			
			PurchaseTracker tracker = PurchaseTracker.getInstance();
			// The tracker's user id is set to the native pid before each event.
			String pid = AlravanJNI.getPid();
			tracker.setUserId(pid);
			tracker.trackEvent("purchase", trackedItemList, cost, currencyCode, "", lastReceipt, ToonInGameJNI.getLastPurchasedReceiptSignature());

			if (AlravanJNI.isNetworkConnected()){
            }
			
			Log.v(TAG, "trackPurchase itemCode = " + lastItemCodeToBePurchased + " currencyCode = " + currencyCode + " cost = " + cost + " receipt = " + lastReceipt);
		} else {
			Log.v(TAG, "trackPurchase, item is null for itemCode = " + lastItemCodeToBePurchased);
		}
	}
}
