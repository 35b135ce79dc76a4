/*
 * Runs up to five server jobs in a fixed order, each only when its stored interval has passed
 * since its stored stamp. All jobs get the same host, read once per call; intervals and stamps are
 * string settings parsed as longs. isDue both tests and updates a job's stamp, so the gate and the
 * record of a run cannot drift apart.
 */
package com.telnotia.android.adm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.ads.OlAds.OLAdsDownloader;
import com.telnotia.android.ads.OlAds.OlAdsSyncUp;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.locale.LocaleSettingKV;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.settings.SettingKV;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.TimeUtil;

/**
 * Starts the server jobs against the app host setting, each when its interval has passed since
 * its last run: genSync, contSync, cflvUpd, adSync and the ad download.
 */
public class SyncTrigger {
    private static final String TAG = "SyncTrigger";

    public static final String LAST_CONT_SYNC_TS = "lastContSyncTs";
    /**
     * Keys and defaults for the cflv and ad-download jobs live here; the other jobs use keys from
     * AdmSettingKey, SettingKey and SettingKV.
     */
    public static final String CFLV_SYNC_INTERVAL = "cflvSyncInterval";
    public static final String CFLV_SYNC_INTERVAL_DEF = "3600000";
    public static final String LAST_CFLV_SYNC_TS = "lastCflvSyncTs";
    public static final String AD_DOWNLOAD_INTERVAL = "adDownloadInterval";
    public static final String AD_DOWNLOAD_INTERVAL_DEF = "10800000";
    public static final String LAST_AD_DOWNLOAD_TS = "lastAdDownloadTs";

    public static void trigger(Context context) {
        String host = Settings.getSetting(context, SettingKey.APP_HOST, SettingKey.APP_HOST_DEF);
        SettingDBShim settingDB = new SettingDBShim(context);
        if (isDue(context, AdmSettingKey.LAST_GEN_SYNC_TS, AdmSettingKey.GEN_SYNC_INTERVAL, AdmSettingKey.GEN_SYNC_INTERVAL_DEF)) {
            // Location and locale come from SettingDBShim, which returns "" for unset keys, so
            // each locale array holds one element that may be empty. Longitude is passed before
            // latitude.
            new GeneralSyncUp(context).genSyncUp(host,
                    settingDB.getSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LON),
                    settingDB.getSetting(LocaleSettingKV.LOCATION_LAST_KNOWN_LAT),
                    new String[]{settingDB.getSetting(LocaleSettingKV.LOCALE_COUNTRY_CODE)},
                    new String[]{settingDB.getSetting(LocaleSettingKV.LOCALE_LANG_CODE)},
                    new Profile(context).getPubKfromStorageB64x());
        }
        if (isDue(context, LAST_CONT_SYNC_TS, SettingKey.CONT_SYNC_INTERVAL, SettingKey.CONT_SYNC_INTERVAL_DEF)) {
            new ContentSyncUp(context).triggerContentSyncUp(host);
        }
        if (isDue(context, LAST_CFLV_SYNC_TS, CFLV_SYNC_INTERVAL, CFLV_SYNC_INTERVAL_DEF)) {
            new CflvSyncUp(context).cflvSyncUp(host);
        }
        if (isDue(context, SettingKV.LAST_AD_SYNC_TS, SettingKey.AD_SYNC_INTERVAL, SettingKey.AD_SYNC_INTERVAL_DEF)) {
            new OlAdsSyncUp(context).triggerOlAdsSyncUp(host);
        }
        if (isDue(context, LAST_AD_DOWNLOAD_TS, AD_DOWNLOAD_INTERVAL, AD_DOWNLOAD_INTERVAL_DEF)) {
            new OLAdsDownloader(context).triggerDownload();
        }
    }

    /**
     * True when the interval stored at intervalKey has passed since the stamp at lastKey; the
     * stamp is then set to now.
     */
    private static boolean isDue(Context context, String lastKey, String intervalKey, String intervalDef) {
        // A stamp that was never set reads as "0". A stored value that is not a whole number makes
        // parseLong throw, which ends trigger and skips the jobs after it.
        boolean due = TimeUtil.isIntervalExpired(Long.parseLong(Settings.getSetting(context, lastKey, "0")),
                Long.parseLong(Settings.getSetting(context, intervalKey, intervalDef)));
        Log.d(TAG, lastKey + " due:" + due);
        if (due) {
            // The stamp moves to now before the job is started, so a job that then fails still
            // waits a full interval before its next try.
            Settings.setSetting(context, lastKey, TimeUtil.getTimeStampMillisString());
        }
        return due;
    }
}
