/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.Item (not served by any
 * registry): a catalog item, something the player can buy, use or receive. Its adjustments say
 * what it does to the player's account: goods first, then currencies; a virtual price is a
 * negative currency adjustment.
 */
package com.meldelix.sdk.economy.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Item {

    private static final Price NO_PRICE = new Price(0.0, "USD", "");

    private final String code;
    private final String name;
    private final String description;
    private final String categoryCode;
    private final String variantName;
    private final JSONObject xData;
    private final Price price;
    private final List<AccountAdjustmentRecord> adjustments;

    /**
     * @param price the real-money price, or null when the item is not sold for money
     */
    public Item(String code, String name, String description, String categoryCode, String variantName,
                JSONObject xData, Price price, List<AccountAdjustmentRecord> adjustments) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.categoryCode = categoryCode;
        this.variantName = variantName;
        this.xData = xData;
        this.price = (price != null) ? price : NO_PRICE;
        this.adjustments = Collections.unmodifiableList(new ArrayList<AccountAdjustmentRecord>(adjustments));
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public String getVariantName() {
        return variantName;
    }

    public JSONObject getXData() {
        return xData;
    }

    public Price getPrice() {
        return price;
    }

    public Price getOriginalPrice() {
        return price;
    }

    public Price getLocalizedPrice() {
        return price;
    }

    /** Null when the item is not sold for that currency. */
    public Price getVirtualPrice(String currencyCode) {
        long amount = getAdjustmentAmount(currencyCode);
        return (amount < 0) ? new Price(-amount, currencyCode, "") : null;
    }

    public long getAdjustmentAmount(String code) {
        long amount = 0;
        for (AccountAdjustmentRecord record : adjustments) {
            if (record.getCode().equals(code)) {
                amount += record.getAmount();
            }
        }
        return amount;
    }

    public List<AccountAdjustmentRecord> getAllAdjustments() {
        return adjustments;
    }

    public List<AccountAdjustmentRecord> getCurrencyAdjustments() {
        List<AccountAdjustmentRecord> currency = new ArrayList<AccountAdjustmentRecord>();
        for (AccountAdjustmentRecord record : adjustments) {
            if (record.isCurrencyAdjustment()) {
                currency.add(record);
            }
        }
        return currency;
    }
}
