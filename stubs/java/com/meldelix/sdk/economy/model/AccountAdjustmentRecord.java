/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.AccountAdjustmentRecord (not
 * served by any registry): one line of an item's effect, +/- an amount of a currency or a good.
 */
package com.meldelix.sdk.economy.model;

public class AccountAdjustmentRecord {

    private final String code;
    private final long amount;
    private final boolean currencyAdjustment;

    public AccountAdjustmentRecord(String code, long amount, boolean currencyAdjustment) {
        this.code = code;
        this.amount = amount;
        this.currencyAdjustment = currencyAdjustment;
    }

    public String getCode() {
        return code;
    }

    public long getAmount() {
        return amount;
    }

    public boolean isCurrencyAdjustment() {
        return currencyAdjustment;
    }
}
