/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.PlayerMessage (not served by
 * any registry): a message the economy server sends to the player.
 */
package com.meldelix.sdk.economy.model;

public class PlayerMessage {

    private final String code;
    private final String title;
    private final String message;

    public PlayerMessage(String code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
