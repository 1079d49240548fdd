/*
 * Stand-in for com.meldelix.gson.bg of the maker's repackaged Gson: the parse exception
 * (Gson's JsonSyntaxException; unchecked).
 */
package com.meldelix.gson;

import com.google.gson.JsonParseException;

public class bg extends JsonParseException {

    public bg(Throwable cause) {
        super(cause);
    }
}
