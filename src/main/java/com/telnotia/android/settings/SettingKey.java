/*
 * Pairs setting keys with their default values and seeds the settings database with some of them.
 * setDefaultValues opens one SettingDBShim and writes a default only where nothing is stored yet.
 * Calling it again therefore keeps any value already saved.
 */
package com.telnotia.android.settings;

import android.content.Context;

import com.telnotia.android.db.settingDB.SettingDBShim;

public class SettingKey {


    public static String CONT_SYNC_INTERVAL = "contSyncInterval";
    public static String  CONT_SYNC_INTERVAL_DEF = "10800000";

    public static String AD_SYNC_INTERVAL = "adSyncInterval";
    public static String AD_SYNC_INTERVAL_DEF = "10800000";

    public static String POSTS_HOST = "postsHost";
    public static String POSTS_HOST_DEF = "https://posts.example";
    public static String APP_HOST = "appHost";
    public static String APP_HOST_DEF = "https://app.example";


    public static String LAST_VIEW_2_VIEWC_TS = "lastV2VcTS";
    public static String LAST_VIEW_2_VIEWC_TS_DEF = "0";

    public static String VIEW_2_VIEWC_MIN_INTERVAL = "V2VcMinInterval";
    /**
     * Evaluates to the string "14400000"; the multiplication is done in int, which holds that
     * value without overflow.
     */
    public static String VIEW_2_VIEWC_MIN_INTERVAL_DEF = ""+(4*60*60*1000);

    public static String MIN_SHORTS_VIEWS_TO_UPDATE = "minShortViewUpdate";
    public static String MIN_SHORTS_VIEWS_TO_UPDATE_DEF = "300";


    /**
     * Treats an empty stored value as unset; any other value, even one that does not parse, is
     * left as it is.
     */
    private static void setSingleDefault(SettingDBShim settingDB, String key, String defVal){
        String currVal = settingDB.getSetting(key);
        if(currVal.equals("")){
            settingDB.setSetting(key,defVal);
        }

    }

    /**
     * Seeds nine keys, six of them from SettingKV; keys such as POSTS_HOST and CONT_SYNC_INTERVAL
     * are not seeded here.
     */
    public static void setDefaultValues(Context context){
        SettingDBShim settingDB = new SettingDBShim(context);

        setSingleDefault(settingDB,MIN_SHORTS_VIEWS_TO_UPDATE,MIN_SHORTS_VIEWS_TO_UPDATE_DEF);
        setSingleDefault(settingDB,LAST_VIEW_2_VIEWC_TS,LAST_VIEW_2_VIEWC_TS_DEF);
        setSingleDefault(settingDB,VIEW_2_VIEWC_MIN_INTERVAL,VIEW_2_VIEWC_MIN_INTERVAL_DEF);
        setSingleDefault(settingDB,SettingKV.SWIPE_DIRECTION,SettingKV.SWIPE_DIRECTION_VAL_V);
        setSingleDefault(settingDB,SettingKV.IS_FULL_SCREEN,SettingKV.IS_FULL_SCREEN_VAL_F);
        setSingleDefault(settingDB,SettingKV.IS_LIKE_SOUND_ON,SettingKV.IS_LIKE_SOUND_ON_VAL_T);
        setSingleDefault(settingDB,SettingKV.DOWNLOADED_VIDEO_NO_LIMIT,SettingKV.DOWNLOADED_VIDEO_NO_LIMIT_VAL_DEFAULT);
        setSingleDefault(settingDB,SettingKV.AGE_RESTRICTION,SettingKV.AGE_RESTRICTION_G);
        setSingleDefault(settingDB,SettingKV.DAILY_ONLINE_DOWNLOAD_QUOTA,SettingKV.DAILY_ONLINE_DOWNLOAD_QUOTA_VAL_1000M);
    }

}
