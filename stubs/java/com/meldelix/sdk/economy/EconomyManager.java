/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.EconomyManager (not served by any
 * registry): the client of the game-economy server. No server is reached; its answers come from
 * the local catalog below, with balances and inventory kept in memory.
 *
 * Readiness: the manager counts as initialized and started from the first call, so the stores and
 * the map's currency display fill from the catalog. This pairs with AlravanJNI.isMecoDeprecated()
 * answering true: EconomyHelper then takes balances, inventory, spends and grants from the native
 * economy (where the native purchases land), and no screen polls this manager's inventory for a
 * purchase it never sees.
 *
 * Real-money purchases do not go through this class (the game buys through
 * ToonInGameJNI.purchaseItemRealMoney); a billing result handed to handleActivityResult buys
 * nothing.
 */
package com.meldelix.sdk.economy;

import android.content.Intent;

import com.meldelix.sdk.economy.listener.GenericRequestListener;
import com.meldelix.sdk.economy.model.AccountAdjustmentRecord;
import com.meldelix.sdk.economy.model.Catalog;
import com.meldelix.sdk.economy.model.Cohort;
import com.meldelix.sdk.economy.model.Good;
import com.meldelix.sdk.economy.model.Item;
import com.meldelix.sdk.economy.model.PlayerMessage;
import com.meldelix.sdk.economy.model.Price;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EconomyManager {

    private static final String BUCK = "alravan_buck";
    private static final String COIN = "alravan_coin";
    private static final int MAX_UPGRADE_LEVEL = 5;

    private static EconomyManager sharedManager;

    private final Catalog catalog = buildCatalog();
    private final Map<String, Long> balances = new HashMap<String, Long>();
    private final Map<String, Long> inventory = new HashMap<String, Long>();

    public static synchronized EconomyManager getSharedManager() {
        if (sharedManager == null) {
            sharedManager = new EconomyManager();
        }
        return sharedManager;
    }

    public boolean hasInitialized() {
        return true;
    }

    public boolean hasStarted() {
        return true;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public Good getGoodByCode(String goodCode) {
        return catalog.getGoodByCode(goodCode);
    }

    public synchronized int getQuantityInInventory(String goodCode) {
        Long quantity = inventory.get(goodCode);
        return (quantity != null) ? quantity.intValue() : 0;
    }

    public synchronized long getVirtualBalance(String currencyCode) {
        Long balance = balances.get(currencyCode);
        return (balance != null) ? balance : 0L;
    }

    public List<Cohort> getCohorts() {
        return new ArrayList<Cohort>();
    }

    /** Grants what the incentive item gives. */
    public synchronized void applyIncentive(Item incentive, JSONObject args, GenericRequestListener listener) {
        apply(incentive);
    }

    /** Spends a consumable: the item's adjustments are applied when the player can cover them. */
    public synchronized void spendVirtual(Item useItem, int flags) {
        for (AccountAdjustmentRecord record : useItem.getAllAdjustments()) {
            Map<String, Long> account = record.isCurrencyAdjustment() ? balances : inventory;
            Long held = account.get(record.getCode());
            if ((held != null ? held : 0L) + record.getAmount() < 0) {
                return;
            }
        }
        apply(useItem);
    }

    /** Billing results: no purchase is ever started here, so nothing is bought. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getPriceInStoreLocale(Price realMoneyPrice) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(realMoneyPrice.getCurrencyCode()));
        return format.format(realMoneyPrice.getPriceAsDouble());
    }

    /** No economy server, so no player message ever arrives. */
    public List<PlayerMessage> getPlayerMessages(boolean acknowledged) {
        return new ArrayList<PlayerMessage>();
    }

    public void acknowledgePlayerMessage(String messageCode) {
    }

    private void apply(Item item) {
        for (AccountAdjustmentRecord record : item.getAllAdjustments()) {
            Map<String, Long> account = record.isCurrencyAdjustment() ? balances : inventory;
            Long held = account.get(record.getCode());
            account.put(record.getCode(), (held != null ? held : 0L) + record.getAmount());
        }
    }

    // ---- the local catalog ----

    private static Catalog buildCatalog() {
        Catalog c = new Catalog();

        // Boosts: bought with bucks ("{good}.buy"), spent on a level start ("{good}.use").
        boost(c, "boosts.helmet", "Helmet", "Takes one hit for you.\\nIt lasts one run.", null, 3);
        boost(c, "boosts.gapcap", "Gap Cap", "Carries you safely over one gap.\\nIt lasts one run.", null, 3);
        boost(c, "boosts.multiplier", "Double Goal", "Every goal item counts twice.\\nIt lasts one run.", "icon_double", 5);

        // Power-ups: five levels each ("{good}.{n}"), each level bought with coins ("{good}.{n}.buy").
        powerup(c, "upgrades.helmet", "Helmet Upgrade", "Helmets last %d seconds.", new long[] {500, 1500, 4000, 10000, 25000});
        powerup(c, "upgrades.gapcap", "Gap Cap Upgrade", "Gap caps cover %d gaps.", new long[] {500, 1500, 4000, 10000, 25000});
        powerup(c, "upgrades.multiplier", "Multiplier Upgrade", "Goal items count %d times.", new long[] {750, 2000, 5000, 12000, 30000});

        // Abilities: the good itself unlocks the ability ("{good}.buy"); three levels on top. The magnet
        // can be bought once level 108 is done.
        ability(c, "abilities.dash", "Super Dash", "Dash ahead at top speed.", "Dash ahead at top speed for %d seconds.", 0, 2000, new long[] {3000, 8000, 20000});
        ability(c, "abilities.magnet", "Coin Magnet", "Pull in every coin nearby.", "Pull in every coin nearby for %d seconds.", 108, 4000, new long[] {5000, 12000, 30000});

        // Lives, the mulligan (keep running) and the zone unlock, paid in bucks.
        good(c, "energy.refill", "Energy");
        c.addItem(item("lt.energy.energy_refill_for_bucks", "Refill Lives", "Fills your lives right up.", "lt.energy",
                null, "lives", null, rec("energy.refill", 1), rec(BUCK, -10)));
        c.addItem(item("lt.mulligans.mulligan_comsume", "Keep Running", "Pick up the run where it ended.", "lt.mulligans",
                null, null, null, rec(BUCK, -5)));
        c.addItem(item("lt.zones.unlock_with_bucks", "Unlock Episode", "Open the next episode now.", "lt.zones",
                null, null, null, rec(BUCK, -15)));

        // Costumes.
        costume(c, "lt.hats.bugs.santa", "hats.bugs.santa", "Holiday Hat", rec(BUCK, -25));
        costume(c, "lt.hats.bugs.aaclown", "hats.bugs.aaclown", "Clown Nose", rec(COIN, -15000));
        // Costume upgrades: three steps per hat ("{good}.{n}"), each step bought with coins ("{good}.{n}.buy").
        for (String hat : new String[] {"hats.bugs.pirate", "hats.bugs.aaclown", "hats.bugs.santa", "hats.bugs.viking"}) {
            costumeUpgrades(c, hat, new long[] {5000, 10000, 20000});
        }

        // Real-money goods: no-ads, coin packs, buck packs and the starter pack.
        good(c, "upgrades.noads.forever", "Upgrades");
        c.addItem(item("lt.upgrades.noadforever", "No Ads", "Removes third-party ads for good.", "lt.upgrades",
                null, null, usd(2.99), rec("upgrades.noads.forever", 1)));

        coinPack(c, "lt.coins.coins_1", "Pile of Coins", 2500, 0.99);
        coinPack(c, "lt.coins.coins_2", "Sack of Coins", 15000, 4.99);
        coinPack(c, "lt.coins.coins_3", "Chest of Coins", 35000, 9.99);
        coinPack(c, "lt.coins.coins_4", "Vault of Coins", 80000, 19.99);

        buckPack(c, "lt.bucks.bucks_1", "Stack of Bucks", 10, 0.99, "buck1");
        buckPack(c, "lt.bucks.bucks_2", "Large Stack of Bucks", 55, 4.99, "buck2");
        buckPack(c, "lt.bucks.bucks_3", "Bag of Bucks", 120, 9.99, "buck3");
        buckPack(c, "lt.bucks.bucks_4", "Big Bag of Bucks", 260, 19.99, "buck4");

        c.addItem(item("lt.packs.starter_pack", "Starter Pack", "Bucks and coins to get you going.", "lt.packs",
                "Best Value", "buck2", usd(2.99), rec(BUCK, 50), rec(COIN, 10000)));

        return c;
    }

    private static void boost(Catalog c, String code, String name, String description, String icon, long bucks) {
        good(c, code, "Boosts");
        c.addItem(item(code + ".buy", name, description, "lt.boosts", null, icon, null, rec(code, 1), rec(BUCK, -bucks)));
        c.addItem(item(code + ".use", name, description, "lt.boosts", null, icon, null, rec(code, -1)));
    }

    private static void powerup(Catalog c, String code, String name, String description, long[] coins) {
        for (int level = 1; level <= MAX_UPGRADE_LEVEL; level++) {
            String levelCode = code + "." + level;
            good(c, levelCode, "Upgrades");
            c.addItem(item(levelCode + ".buy", name, description, "lt.powerups", null, null, null,
                    rec(levelCode, 1), rec(COIN, -coins[level - 1])));
        }
    }

    /**
     * The unlock item's description is shown as it is; the levels' descriptions take the next
     * level's value. An unlock level other than 0 is the level whose completion lets it be bought.
     */
    private static void ability(Catalog c, String code, String name, String unlockDescription, String description,
                                int unlockLevel, long unlockCoins, long[] coins) {
        good(c, code, "Abilities");
        Map<String, Object> xData = new HashMap<String, Object>();
        xData.put("name", name);
        if (unlockLevel > 0) {
            xData.put("unlock_level", unlockLevel);
        }
        c.addItem(new Item(code + ".buy", name, unlockDescription, "lt.abilities", "", new JSONObject(xData), null,
                Arrays.asList(rec(code, 1), rec(COIN, -unlockCoins))));
        for (int level = 1; level <= coins.length; level++) {
            String levelCode = code + "." + level;
            good(c, levelCode, "Abilities");
            c.addItem(item(levelCode + ".buy", name, description, "lt.abilities", null, null, null,
                    rec(levelCode, 1), rec(COIN, -coins[level - 1])));
        }
    }

    private static void costume(Catalog c, String itemCode, String goodCode, String name, AccountAdjustmentRecord cost) {
        good(c, goodCode, "Costumes");
        c.addItem(item(itemCode, name, "A costume for your runner.", "lt.hats", null, null, null, rec(goodCode, 1), cost));
    }

    private static void costumeUpgrades(Catalog c, String goodCode, long[] coins) {
        for (int step = 1; step <= coins.length; step++) {
            String stepCode = goodCode + "." + step;
            good(c, stepCode, "Costumes");
            c.addItem(item(stepCode + ".buy", "Costume Upgrade", "Makes the costume's power stronger.", "lt.hats", null, null, null,
                    rec(stepCode, 1), rec(COIN, -coins[step - 1])));
        }
    }

    private static void coinPack(Catalog c, String code, String name, long coins, double usd) {
        c.addItem(item(code, name, name, "lt.coins", null, "coin", usd(usd), rec(COIN, coins)));
    }

    private static void buckPack(Catalog c, String code, String name, long bucks, double usd, String icon) {
        c.addItem(item(code, name, name, "lt.bucks", null, icon, usd(usd), rec(BUCK, bucks)));
    }

    private static void good(Catalog c, String code, String type) {
        c.addGood(new Good(code, type));
    }

    /** xData carries the icon and the display name, as the game parses them. */
    private static Item item(String code, String name, String description, String category, String variant,
                             String icon, Price price, AccountAdjustmentRecord... adjustments) {
        Map<String, Object> xData = new HashMap<String, Object>();
        xData.put("name", name);
        if (icon != null) {
            xData.put("icon", icon);
        }
        return new Item(code, name, description, category, (variant != null) ? variant : "",
                new JSONObject(xData), price, Arrays.asList(adjustments));
    }

    private static AccountAdjustmentRecord rec(String code, long amount) {
        return new AccountAdjustmentRecord(code, amount, BUCK.equals(code) || COIN.equals(code));
    }

    private static Price usd(double amount) {
        return new Price(amount, "USD", String.format(Locale.US, "$%.2f", amount));
    }
}
