/*
 * Stand-in for com.meldelix.gson.JsonObject of the maker's repackaged Gson (obfuscated member
 * names). Wraps com.google.gson.JsonObject: a(key) is get(key), null when the key is absent.
 */
package com.meldelix.gson;

public final class JsonObject extends JsonElement {

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    public JsonElement a(String key) {
        return wrap(((com.google.gson.JsonObject) element).get(key));
    }
}
