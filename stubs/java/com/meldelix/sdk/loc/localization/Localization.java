/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.loc.localization.Localization (not served by
 * any registry): the game's string table. initLocaleXML reads the app asset
 * data/localeXML/<locale>.xml, a plain list of entries:
 *
 *   <strings>
 *       <string key="level_number">Level {level}</string>
 *   </strings>
 *
 * A named replacement {name} in a text is filled with the value given for it (whole numbers are
 * grouped the locale's way, other values go in as String.valueOf). The package argument of the
 * lookups is a namespace the game always passes as "en"; the language comes from the loaded
 * locale. A key without a text translates to the key itself, so a lookup never returns null.
 */
package com.meldelix.sdk.loc.localization;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Localization {

    private static final String TAG = "Localization";
    private static final String LOCALE_XML_PATH = "data/localeXML/";
    private static final String LOCALE_XML_EXT = ".xml";

    private final Map<String, String> strings = new HashMap<String, String>();
    private Locale locale = Locale.getDefault();

    public Localization(SQLiteDatabase db) {
    }

    /** Loads the string table of a locale such as "en_US"; a missing or broken file leaves it empty. */
    public void initLocaleXML(String localeName, AssetManager assets) {
        String[] parts = localeName.split("_");
        locale = (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        strings.clear();

        String path = LOCALE_XML_PATH + localeName + LOCALE_XML_EXT;
        InputStream in = null;
        try {
            in = assets.open(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String key = parser.getAttributeValue(null, "key");
                    String text = parser.nextText();
                    if (key != null) {
                        strings.put(key, text);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + path + ": " + e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "cannot parse " + path + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "cannot close " + path + ": " + e);
                }
            }
        }
    }

    Locale getLocale() {
        return locale;
    }

    public String getLanguageCode() {
        return locale.getLanguage();
    }

    /** The distinct characters that the loaded texts use. */
    public String getUniqueCharacters() {
        Set<Character> seen = new LinkedHashSet<Character>();
        for (String text : strings.values()) {
            for (int i = 0; i < text.length(); i++) {
                seen.add(text.charAt(i));
            }
        }
        StringBuilder unique = new StringBuilder(seen.size());
        for (Character c : seen) {
            unique.append(c.charValue());
        }
        return unique.toString();
    }

    public String translate(String pkg, String key) {
        String text = strings.get(key);
        return (text != null) ? text : key;
    }

    public String translate(String pkg, String key, String name, Object value) {
        return replace(translate(pkg, key), name, value);
    }

    public String translate(String pkg, String key, Map<String, ? extends Object> replacements) {
        String text = translate(pkg, key);
        for (Map.Entry<String, ? extends Object> replacement : replacements.entrySet()) {
            text = replace(text, replacement.getKey(), replacement.getValue());
        }
        return text;
    }

    public LocalizationObjectToken translateToken(String pkg, String key) {
        return new LocalizationObjectToken(translate(pkg, key));
    }

    /** The text of the key with its {count} filled in. */
    public LocalizationObjectToken translateToken(String pkg, String key, Integer count) {
        return new LocalizationObjectToken(translate(pkg, key, "count", count));
    }

    private String replace(String text, String name, Object value) {
        String shown;
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            shown = NumberFormat.getIntegerInstance(locale).format(((Number) value).longValue());
        } else {
            shown = String.valueOf(value);
        }
        return text.replace("{" + name + "}", shown);
    }
}
