/*
 * Keeps one lazily created localization instance for the process and exposes static Translate
 * helpers that all go through it. The first call to sharedInstance picks a locale tag from the
 * device language, falls back to en_US when no matching XML asset exists, and then loads that
 * locale's XML from the app assets. Every Translate overload passes the fixed "en" package
 * argument and turns literal backslash-n sequences into real newlines. Replacement values come
 * either from a caller's map or from alternating key/value arguments.
 */
package biz.obralin.toonrunner.Game;

import android.database.sqlite.SQLiteDatabase;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.sdk.loc.localization.Localization;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlravanLocalization extends Localization
{
	private static final String LOCALIZATION_PATH = "data/localeXML";
	private static final String LOCALIZATION_EXT = ".xml";

	private final static String PKG = "en";

	/**
	 * Null until the first sharedInstance call; after that, every static helper reuses this
	 * instance.
	 */
	private static AlravanLocalization m_sharedInstance = null;
	
	public static AlravanLocalization sharedInstance()
	{
		if (m_sharedInstance == null)
		{
			// Built with no database and then filled from assets; getDeviceLocale runs first
			// because its result names the XML file to load.
			m_sharedInstance = new AlravanLocalization(null);

			String locale = getDeviceLocale();
			m_sharedInstance.initLocaleXML(locale, ToonApplication.getAppContext().getAssets());
		}
		
		return AlravanLocalization.m_sharedInstance;
	}
	
	public static String GetUniqueCharacters() { 
    	return sharedInstance().getUniqueCharacters();
    }
	
	public static String Translate(String stringKey)
	{
    	return fixNewlines(sharedInstance().translate(AlravanLocalization.PKG, stringKey));
	}
	
	public static String Translate(String stringKey, String name, int value)
	{
    	return fixNewlines(sharedInstance().translate(AlravanLocalization.PKG, stringKey, name, Integer.valueOf(value)));
	}
	
	public static String Translate(String key, Map<String, ? extends Object> replacements) { 
    	return fixNewlines(sharedInstance().translate(AlravanLocalization.PKG, key, replacements));
    }
	
	/**
	 * Varargs form, e.g. Translate("k", "count", 3, "label", "x") becomes the map {count=3,
	 * label="x"} before translation.
	 */
	public static String Translate(String key, Object... replacements) { 
    	return fixNewlines(sharedInstance().translate(AlravanLocalization.PKG, key, makeReplacementMap(replacements)));	
    }

    private static String fixNewlines(String str)
    {
        // Translated text may hold the two characters backslash and n; each such pair becomes a
        // newline, so "A\\nB" displays on two lines.
        return str.replace("\\n", "\n");
    }

	private static String getDeviceLocale()
    {
		// pkg is only the language code such as "fr", while locList starts as the full default
		// such as "fr_CA". Each listed language is forced to one regional variant, so fr_CA
		// resolves to fr_FR.
		String pkg = Locale.getDefault().getLanguage();
        String locList = Locale.getDefault().toString();

        if (pkg.equals("ar")) {
            locList = "ar_EG";
        }else if (pkg.equals("da")) {
			locList = "da_DK";
		} else if (pkg.equals("de")) {
			locList = "de_DE";
		} else if (pkg.equals("en")) {
            locList = "en_US";
        } else if (pkg.equals("es")) {
			locList = "es_ES";
		} else if (pkg.equals("fr")) {
			locList = "fr_FR";
		} else if (pkg.equals("it")) {
			locList = "it_IT";
		} else if (pkg.equals("ja")) {
			locList = "ja_JP";
		} else if (pkg.equals("ko")) {
			locList = "ko_KR";
		} else if (pkg.equals("nb")) {
			locList = "nb_NO";
		} else if (pkg.equals("nl")) {
			locList = "nl_NL";
		} else if (pkg.equals("pl")) {
			locList = "pl_PL";
		} else if (pkg.equals("pt")) {
			locList = "pt_BR";
		} else if (pkg.equals("ru")) {
			locList = "ru_RU";
		} else if (pkg.equals("sv")) {
			locList = "sv_SE";
		} else if (pkg.equals("tr")) {
			locList = "tr_TR";
		} else if (pkg.equals("zh")) {
			// Only an exact zh_TW is kept; every other Chinese variant, such as zh_HK, becomes
			// zh_CN. Languages not listed keep the device's full string.
			if (!locList.equals("zh_TW")) {
				locList = "zh_CN";
			}
		}

        try
        {
            // make sure file exists before we tell the config we want it
            String[] localeXMLS = ToonApplication.getAppContext().getAssets().list(AlravanLocalization.LOCALIZATION_PATH);
            List<String> localeXMLsList = Arrays.asList(localeXMLS);

            // The file "<locale>.xml" must be listed under data/localeXML; for example, a device
            // on fi_FI with no fi_FI.xml gets en_US.
            if (!localeXMLsList.contains(locList + AlravanLocalization.LOCALIZATION_EXT)) {
                locList = "en_US";
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // If the asset folder cannot be listed, en_US is used as well.
            locList = "en_US";
        }

        return locList;
    }
	
	public static Map<String, ? extends Object> makeReplacementMap(Object... replacements) 
    { 
        Map<String, Object> map = new HashMap<String, Object>(); 
        // Walks the arguments in pairs: even indices are cast to String keys and the following
        // element is the value, so callers must pass an even count.
        for (int i = 0; i < replacements.length; i += 2) { 
            String key = (String)replacements[i]; 
            Object value = replacements[i+1]; 
            map.put(key, value); 
        } 
        return map; 
    }

	public AlravanLocalization(SQLiteDatabase sqLiteDatabase)
	{
		super(sqLiteDatabase);
	}

}
