/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.loc.localization.Formatter (not served by
 * any registry): formats values in the localization's locale by named style.
 */
package com.meldelix.sdk.loc.localization;

import java.text.DateFormat;
import java.util.Date;

public class Formatter {

    private final Localization localization;

    public Formatter(Localization loc) {
        this.localization = loc;
    }

    /** Style "longDate" gives the long date form; any other style the medium one. */
    public String formatDate(Date date, String style) {
        int dateStyle = "longDate".equals(style) ? DateFormat.LONG : DateFormat.MEDIUM;
        return DateFormat.getDateInstance(dateStyle, localization.getLocale()).format(date);
    }
}
