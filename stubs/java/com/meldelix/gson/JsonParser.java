/*
 * Stand-in for com.meldelix.gson.JsonParser of the maker's repackaged Gson (obfuscated member
 * names). a(json) is com.google.gson.JsonParser.parseString(json); a parse error becomes bg.
 */
package com.meldelix.gson;

import com.google.gson.JsonParseException;

public final class JsonParser {

    public JsonParser() {
    }

    public JsonElement a(String json) {
        try {
            return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
        } catch (JsonParseException e) {
            throw new bg(e);
        }
    }
}
