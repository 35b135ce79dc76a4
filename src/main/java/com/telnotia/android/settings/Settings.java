/*
 * Reads and writes settings through SettingDBShim and splits the stored daily quota into shares
 * for posts, ads and sync. The static helpers need only a Context, while the quota methods use the
 * Context the instance holds.
 */
package com.telnotia.android.settings;

import android.content.Context;

import com.telnotia.android.db.settingDB.SettingDBShim;

public class Settings {

    private static final String TAG = Settings.class.getSimpleName();

    Context context;
    public Settings(Context context){
        this.context = context ;
    }

    /**
     * An empty stored value counts as unset: the default is written back, so later reads return it
     * even without a default.
     */
    public static String getSetting(Context context, String key, String def){
        SettingDBShim settingDB = new SettingDBShim(context);
        String value = settingDB.getSetting(key);
        if(value.equals("")){
            settingDB.setSetting(key,def);
            value = def;
        }
        return value;
    }

    public static void setSetting(Context context, String key, String value){
        SettingDBShim settingDB = new SettingDBShim(context);
        settingDB.setSetting(key,value);
    }


    /**
     * An unset or non-numeric value makes Long.parseLong throw; quota then stays 0, so every share
     * below is 0.
     */
    private long getDailyTotalDataQuota(){
        SettingDBShim settingDB = new SettingDBShim(context);

        long quota = 0;

        try{
            String dailyTotalQuota = settingDB.getSetting(SettingKV.DAILY_ONLINE_DOWNLOAD_QUOTA);

            quota = Long.parseLong(dailyTotalQuota);
        }catch (Exception e){
            e.printStackTrace();
        }


        return quota;

    }


    /**
     * The factors .8, .17 and .03 add up to the whole; for 1073741824 the shares truncate to
     * 858993459, 182536110 and 32212254.
     */
    public long getDailyPostDownloadQuota(){

        return (long) (getDailyTotalDataQuota() * .8);
    }

    public long getDailyAdDownloadQuota(){
        return (long) (getDailyTotalDataQuota() * .17);
    }

    public long getDailySyncQuota(){
        return (long) (getDailyTotalDataQuota() * .03);
    }
}
