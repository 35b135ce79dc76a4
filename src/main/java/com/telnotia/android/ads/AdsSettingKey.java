/*
 * Setting keys and their defaults for ad timing and OLAds counts. Defaults are kept as strings
 * because Settings stores strings; AdEngine parses the timing ones with Long.parseLong.
 */
package com.telnotia.android.ads;

public class AdsSettingKey {
    public static final String LAST_AD_SHOWN_TS_MS = "lastAdShownTsMs";
    /**
     * A default of "0" means that at first run any time past the interval counts as long enough
     * since the last ad.
     */
    public static final String LAST_AD_SHOWN_TS_MS_DEF = "0";
    public static final String MIN_AD_INTERVAL_MS = "minAdIntervalMs";
    public static final String MIN_AD_INTERVAL_MS_DEF = "240000"; //4 min

    public static final String MIN_AD_INTERVAL_INIT_MS = "minAdIntervalInitMs";
    /**
     * Measured from the stored resumeTS rather than from the last ad.
     */
    public static final String MIN_AD_INTERVAL_INIT_MS_DEF="210000";//3min 30 sec

    public static final String MAX_NUMBER_OF_OLADS_TO_RETAIN ="maxNumberOfOlAdsToRetain";
    public static final String MAX_NUMBER_OF_OLADS_TO_RETAIN_DEF = "7";

    public static final String MAX_NUMBER_OF_OLADS_CAN_COEXISTS ="maxNumberOfOlAdsCanCoexists";
    public static final String MAX_NUMBER_OF_OLADS_CAN_COEXISTS_DEF="12";

    public static final String MAX_NUMBER_OF_OLADS_TO_PLAY_IF_NOT_SKIPPED ="maxNumberOfAdsToPlayIfNotSkipped";
    public static final String MAX_NUMBER_OF_OLADS_TO_PLAY_IF_NOT_SKIPPED_DEF="2";
}
