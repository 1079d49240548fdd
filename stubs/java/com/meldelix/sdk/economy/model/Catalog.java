/*
 * Stand-in for the catalog type of the maker's SDK (returned by EconomyManager.getCatalog(); its
 * name is not visible in the game's code): the categories, items and goods the economy offers.
 */
package com.meldelix.sdk.economy.model;

import java.util.HashMap;
import java.util.Map;

public class Catalog {

    private final Map<String, Category> categories = new HashMap<String, Category>();
    private final Map<String, Item> items = new HashMap<String, Item>();
    private final Map<String, Good> goods = new HashMap<String, Good>();

    public void addGood(Good good) {
        goods.put(good.getCode(), good);
    }

    /** Adds the item to the catalog and to its category's shelf. */
    public void addItem(Item item) {
        items.put(item.getCode(), item);
        Category category = categories.get(item.getCategoryCode());
        if (category == null) {
            category = new Category();
            categories.put(item.getCategoryCode(), category);
        }
        category.addItem(item);
    }

    public Category getCategoryByCode(String code) {
        return categories.get(code);
    }

    public Item getItemByCode(String code) {
        return items.get(code);
    }

    public Good getGoodByCode(String code) {
        return goods.get(code);
    }
}
