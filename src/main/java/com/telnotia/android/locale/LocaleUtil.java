/*
 * Static helpers that read language and country codes from the JVM default locale, the system
 * configuration or a Context, and list codes from every available locale.
 */
package com.telnotia.android.locale;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

public class LocaleUtil {

    /**
     * Locale.getDefault() is the process default, which can differ from the system configuration
     * read by getSystemLocale.
     */
    public static String getDefaultLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDefaultCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDefaultDisplayLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getDefaultDisplayCountry() {
        return Locale.getDefault().getDisplayCountry();
    }

    public static ArrayList<String> getAllAvailableLocales() {
        ArrayList<String> locale_list = new ArrayList<>();
        // Locales lacking either a language or a country are skipped, so every entry has the form
        // "en - US".
        for (Locale loc : Locale.getAvailableLocales()) {
            if(loc.getLanguage().isEmpty() || loc.getCountry().isEmpty())
                continue;
            locale_list.add(loc.getLanguage() + " - " + loc.getCountry());
        }
        return locale_list;
    }

    /**
     * Many locales share one language, so the list can repeat a code; no deduplication is done.
     */
    public static ArrayList<String> getAllAvailableLangs() {
        ArrayList<String> locale_list = new ArrayList<>();
        for (Locale loc : Locale.getAvailableLocales()) {
            if(loc.getLanguage().isEmpty())
                continue;
            locale_list.add(loc.getLanguage());
        }
        return locale_list;
    }

    public static ArrayList<String> getAllAvailableCountries() {
        ArrayList<String> locale_list = new ArrayList<>();
        for (Locale loc : Locale.getAvailableLocales()) {
            if(loc.getCountry().isEmpty())
                continue;
            locale_list.add(loc.getCountry());
        }
        return locale_list;
    }

    /**
     * getLocales() needs API level 24 or higher; index 0 is the top-priority locale of the
     * device-wide configuration.
     */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    public static String getSystemCountry() {
        return getSystemLocale().getCountry();
    }

    /**
     * Unlike getSystemLocale, this reads the configuration of the given Context's resources.
     */
    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
