/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.Category (not served by any
 * registry): a store shelf of catalog items.
 */
package com.meldelix.sdk.economy.model;

import java.util.ArrayList;
import java.util.List;

public class Category {

    private final List<Item> items = new ArrayList<Item>();

    void addItem(Item item) {
        items.add(item);
    }

    public List<Item> getItems() {
        return new ArrayList<Item>(items);
    }
}
