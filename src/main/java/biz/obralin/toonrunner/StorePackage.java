/*
 * Holds one store entry's display, price, lock and upgrade data, filled from a string-keyed map.
 * Each recognised key is copied into its field by a cast to the matching boxed type. A missing key
 * leaves the field at its Java default (null, 0 or false). StorePowerupsFragment builds such a map
 * with these same keys.
 */
package biz.obralin.toonrunner;

import java.util.Map;

public class StorePackage {

	/**
	 * For power-up entries this holds the power-up name.
	 */
	String packageIdentifier;
	String packageName;

	int coinCost;
	String description;
	String descriptionImage;
	String characterImage;
	String thumbnailImage;

	boolean purchased;
	int storePriority;

	boolean isNew;
	boolean onSale;
	int onSaleCost;

	boolean oneBuy;

	String storeTab;
	String storeSubtab;

	String mtxIdentifier;
	/**
	 * Price text; power-up entries put a locale-formatted coin amount here rather than a dollar
	 * figure.
	 */
	String usdCost;

	boolean costInEnergy;
	boolean canLevelPay;

	boolean limitedEdition;
	boolean levelLocked;
	boolean isLocked;
	int unlockAtLevel;
	String levelBannerText;

	boolean isPowerup;
	/**
	 * For power-ups, the level that buying this entry gives. It equals currentLevel once the
	 * maximum level is reached.
	 */
	int upgradeLevel;
	int currentLevel;
	/**
	 * Drawable resource ids; 0 means the id was not given or getIdentifier found no match.
	 */
	int descriptionImageRes;
	int characterImageRes;
	
	/**
	 * Each value must have the boxed type its field expects, or the cast throws
	 * ClassCastException. A key mapped to null throws NullPointerException when unboxed into an
	 * int or boolean field, while String fields simply take null. Keys not listed here are
	 * ignored.
	 */
	public StorePackage(Map<String, Object> config) {
		// subclasses may pass no config and fill the fields themselves
		if (config == null) {
			return;
		}
		
		if (config.containsKey("package_identifier")) {
			this.packageIdentifier = (String) config.get("package_identifier");
		}
		
		if (config.containsKey("package_name")) {
			this.packageName = (String) config.get("package_name");
		}
		
		if (config.containsKey("coin_cost")) {
			this.coinCost = (Integer) config.get("coin_cost");
		}
		
		if (config.containsKey("description")) {
			this.description = (String) config.get("description");
		}
		
		if (config.containsKey("description_image")) {
			this.descriptionImage = (String) config.get("description_image");			
		}
		
		if (config.containsKey("character_image")) {
			this.characterImage= (String) config.get("character_image");
		}
		
		if (config.containsKey("thumbnail_image")) {
			this.thumbnailImage = (String) config.get("thumbnail_image");
		}
		
		if (config.containsKey("purchased")) {
			this.purchased = (Boolean) config.get("purchased");
		}
		
		if (config.containsKey("store_priority")) {
			this.storePriority = (Integer) config.get("store_priority");
		}
		
		if (config.containsKey("is_new")) {
			this.isNew = (Boolean) config.get("is_new");
		}
		
		if (config.containsKey("on_sale")) {
			this.onSale = (Boolean) config.get("on_sale");
		}
		
		if (config.containsKey("on_sale_cost")) {
			this.onSaleCost = (Integer) config.get("on_sale_cost");
		}
		
		if (config.containsKey("one_buy")) {
			this.oneBuy = (Boolean) config.get("one_buy");
		}
		
		if (config.containsKey("store_tab")) {
			this.storeTab = (String) config.get("store_tab");
		}
		
		if (config.containsKey("store_subtab")) {
			this.storeSubtab = (String) config.get("store_subtab");
		}
		
		if (config.containsKey("mtx_identifier")) {
			this.mtxIdentifier = (String) config.get("mtx_identifier");
		}
		
		if (config.containsKey("usd_cost")) {
			this.usdCost = (String) config.get("usd_cost");
		}
		
		if (config.containsKey("cost_in_energy")) {
			this.costInEnergy = (Boolean) config.get("cost_in_energy");
		}
		
		if (config.containsKey("limited_edition")) {
			this.limitedEdition = (Boolean) config.get("limited_edition");
		}
		
		if (config.containsKey("level_locked")) {
			this.levelLocked = (Boolean) config.get("level_locked");
		}
		
		if (config.containsKey("is_locked")) {
			this.isLocked = (Boolean) config.get("is_locked");
		}
		
		if (config.containsKey("unlock_at_level")) {
			this.unlockAtLevel = (Integer) config.get("unlock_at_level");
		}
		
		if (config.containsKey("level_banner_text")) {
			this.levelBannerText = (String) config.get("level_banner_text");
		}
		
		if (config.containsKey("can_level_pay")) {
			this.canLevelPay = (Boolean) config.get("can_level_pay");
		}
		
		if (config.containsKey("description_image_res")) {
			this.descriptionImageRes = (Integer) config.get("description_image_res");
		}
		
		if (config.containsKey("character_image_res")) {
			this.characterImageRes = (Integer) config.get("character_image_res");
		}
		
		if (config.containsKey("is_powerup")) {
			this.isPowerup = (Boolean) config.get("is_powerup");
		}
		
		if (config.containsKey("upgrade_level")) {
			this.upgradeLevel = (Integer) config.get("upgrade_level");
		}
		
		if (config.containsKey("current_level")) {
			this.currentLevel = (Integer) config.get("current_level");
		}
	}
}
