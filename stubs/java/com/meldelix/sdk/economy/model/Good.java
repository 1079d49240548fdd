/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.Good (not served by any
 * registry): something the player can own (an upgrade level, a boost, an ability, no-ads...).
 */
package com.meldelix.sdk.economy.model;

public class Good {

    private final String code;
    private final String type;

    public Good(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
