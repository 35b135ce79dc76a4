/*
 * Setting keys for cached locale and location data and their fetch timestamps, plus default fetch
 * intervals stored as decimal millisecond strings that readers parse with Long.parseLong.
 */
package com.telnotia.android.locale;

public class LocaleSettingKV {
    public static final String LOCALE_COUNTRY_CODE = "locale_country_code";
    public static final String LOCALE_LANG_CODE = "locale_lang_code";
    public static final String LOCALE_FETCH_INTERVAL = "locale_fetch_interval";
    public static final String LOCALE_FETCH_INTERVAL_DEF = Long.toString(24 * 60 * 60 * 1000); // 24 hr
    public static final String LOCALE_LAST_FETCH_TS = "locale_last_fetch_ts";
    public static final String LOCATION_LAST_KNOWN_LAT = "location_last_known_lat";
    public static final String LOCATION_LAST_KNOWN_LON = "location_last_known_lon";
    public static final String LOCATION_FETCH_INTERVAL = "location_fetch_interval";
    /**
     * 72 * 60 * 60 * 1000 = 259200000 is computed in int and still fits below Integer.MAX_VALUE.
     */
    public static final String LOCATION_FETCH_INTERVAL_DEF = Long.toString(72 * 60 * 60 * 1000); // 72 hr
    public static final String LOCATION_LAST_FETCH_TS = "location_last_fetch_ts";
}
