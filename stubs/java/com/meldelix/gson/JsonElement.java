/*
 * Stand-in for the element type of the maker's repackaged Gson (com.meldelix.gson, obfuscated
 * member names; the type's own name is not visible in the code). Wraps a
 * com.google.gson.JsonElement: i() is getAsInt().
 */
package com.meldelix.gson;

public class JsonElement {

    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        return new JsonElement(element);
    }

    public int i() {
        return element.getAsInt();
    }
}
