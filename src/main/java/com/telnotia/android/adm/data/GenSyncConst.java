/*
 * String keys and values for the general sync message: the top-level name and data keys, last-sync
 * timestamp and interval keys, sub-sync name and action keys with their on/suspend/off values, the
 * two sub-sync names, and the sync version key.
 */
package com.telnotia.android.adm.data;

public class GenSyncConst {

    public static final String SYNC_NAME = "syncName";
    public static final String SYNC_DATA = "syncData";

    public static final String SYNC_NAME_GEN_SYNC = "genSync";

    public static final String GEN_SYNC_LAST_TS = "lastGenSyncTS";
    /**
     * The interval this key names is in seconds, not milliseconds like the timestamps elsewhere.
     */
    public static final String GEN_SYNC_INTERVAL_SEC = "genSyncIntervalSec"; //sec


    public static final String SUB_SYNC_NAME = "subSyncName";
    public static final String SUB_SYNC_ACTION = "subSyncAction";
    public static final String SUB_SYNC_MAIN_SWITCH_RES_REASON = "resReason";


    public static String SUB_SYNC_ACTION_OFF = "off";
    public static String SUB_SYNC_ACTION_SUS = "suspend";
    public static final String SUB_SYNC_ACTION_ON = "on";



    public static final String SUB_SYNC_NAME_MAIN_SWITCH = "mainSwitch";
    public static final String SUB_SYNC_NAME_SETTING_UPDATE = "settingUpdate";


    /**
     * Key for the sync version; SYNC_VERSION_1 below is the only version value defined here.
     */
    public static String SYNC_VERSION = "syncVersion";
    public static String SYNC_VERSION_1 = "1";



}
