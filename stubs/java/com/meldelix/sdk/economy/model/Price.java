/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.Price (not served by any
 * registry): an amount in a currency (real money or a virtual currency) and its display text.
 */
package com.meldelix.sdk.economy.model;

public class Price {

    private final double price;
    private final String currencyCode;
    private final String displayPrice;

    public Price(double price, String currencyCode, String displayPrice) {
        this.price = price;
        this.currencyCode = currencyCode;
        this.displayPrice = displayPrice;
    }

    public double getPriceAsDouble() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }
}
