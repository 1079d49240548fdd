/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.loc.localization.LocalizationObjectToken
 * (not served by any registry): a translated noun, optionally for a count, that another text
 * embeds as a replacement value. Its toString() is the translated text.
 */
package com.meldelix.sdk.loc.localization;

public class LocalizationObjectToken {

    private final String text;

    LocalizationObjectToken(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
