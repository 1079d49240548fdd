/*
 * Stand-in for an install-attribution SDK's purchase item (com.tracking, not a published
 * library): one purchased item of a tracked purchase event. Holds the values for the log.
 */
package com.tracking;

public class TrackedItem {
    private final String itemCode;
    private final int quantity;
    private final double unitPrice;
    private final double revenue;

    public TrackedItem(String itemCode, int quantity, double unitPrice, double revenue) {
        this.itemCode = itemCode;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return itemCode + " x" + quantity + " at " + unitPrice + " = " + revenue;
    }
}
