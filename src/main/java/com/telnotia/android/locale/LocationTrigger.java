/*
 * Refreshes cached location and locale settings when their fetch intervals have expired. For
 * location it asks LocationUtils for a last known fix and a smart fix, and each fix received
 * writes latitude, longitude and fetch time; for locale it copies the default country and language
 * codes. Interval and last-fetch values are read through Settings, so they must be decimal long
 * strings for Long.parseLong.
 */
package com.telnotia.android.locale;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TimeUtil;

public class LocationTrigger {

    private static String TAG = "LocationTrigger";

    /**
     * Both checks run on every call and are independent; either, both or neither block may fire.
     */
    public static void trigger(Context context){
        SettingDBShim settingDBShim = new SettingDBShim(context);

        // refresh location
        if(TimeUtil.isIntervalExpired(Long.parseLong(Settings.getSetting(context, LocaleSettingKV.LOCATION_LAST_FETCH_TS,"0")),
                Long.parseLong(Settings.getSetting(context, LocaleSettingKV.LOCATION_FETCH_INTERVAL, LocaleSettingKV.LOCATION_FETCH_INTERVAL_DEF) )
        )){
            // The two requests below run asynchronously and may both deliver, each overwriting the
            // same keys, so the later callback's values are the ones kept.
            LocationUtils locationUtils = new LocationUtils(context);

            // Optional: Try last known location first
            locationUtils.getLastKnownLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationReceived(double latitude, double longitude) {
                    // Handle latest location (could be old but fast)
                    Log.d(TAG, "Last Known Location: " + latitude + ", " + longitude);
                    // cache to local misc KV store
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LAT, String.valueOf(latitude));
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LON, String.valueOf(longitude));
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_FETCH_TS, TimeUtil.getTimeStampMillisString());
                    // The fetch time is written to both stores, and this Settings copy is the one
                    // the interval check reads on the next trigger.
                    Settings.setSetting(context, LocaleSettingKV.LOCATION_LAST_FETCH_TS,TimeUtil.getTimeStampMillisString());

                }
                // On error nothing is written, so the stored fetch time stays as before and the
                // interval check is not reset.
                @Override
                public void onLocationError(String errorMessage) {
                    // Handle error
                    Log.e(TAG, "Error: " + errorMessage);
                }
            });

            // requestSmartLocation may reuse a fix under 60 seconds old or start a one-shot fresh
            // request.
            locationUtils.requestSmartLocation(new LocationUtils.LocationListener() {
                @Override
                public void onLocationReceived(double latitude, double longitude) {
                    // Handle request location
                    Log.d(TAG, "Current Location: " + latitude + ", " + longitude);
                    // cache to local misc KV store
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LAT, String.valueOf(latitude));
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LON, String.valueOf(longitude));
                    settingDBShim.setSetting(LocaleSettingKV.LOCATION_LAST_FETCH_TS,TimeUtil.getTimeStampMillisString());
                    Settings.setSetting(context, LocaleSettingKV.LOCATION_LAST_FETCH_TS,TimeUtil.getTimeStampMillisString());
                }

                @Override
                public void onLocationError(String errorMessage) {
                    // Handle error
                    Log.e(TAG, "Error: " + errorMessage);
                }
            });
        }

        if(TimeUtil.isIntervalExpired(Long.parseLong(Settings.getSetting(context, LocaleSettingKV.LOCALE_LAST_FETCH_TS,"0")),
                Long.parseLong(Settings.getSetting(context, LocaleSettingKV.LOCALE_FETCH_INTERVAL, LocaleSettingKV.LOCALE_FETCH_INTERVAL_DEF) )
        )){
            String country_code = LocaleUtil.getDefaultCountry();
            String lang_code = LocaleUtil.getDefaultLanguage();
            // Empty codes are skipped so an earlier stored value is not overwritten with an empty
            // string.
            if(!country_code.equals("")){
                settingDBShim.setSetting(LocaleSettingKV.LOCALE_COUNTRY_CODE,country_code);
            }
            if(!lang_code.equals("")){
                settingDBShim.setSetting(LocaleSettingKV.LOCALE_LANG_CODE,lang_code);
            }
            settingDBShim.setSetting(LocaleSettingKV.LOCALE_LAST_FETCH_TS,TimeUtil.getTimeStampMillisString());
        }
    }
}
