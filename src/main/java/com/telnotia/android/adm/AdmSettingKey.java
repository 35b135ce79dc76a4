/*
 * Setting names and defaults for the general sync: its interval, how long a sync stays valid, and
 * the last sync timestamp.
 */
package com.telnotia.android.adm;

public class AdmSettingKey {
    public final static String GEN_SYNC_INTERVAL="genSyncInterval";
    public final static String GEN_SYNC_INTERVAL_DEF="7200000"; //2hrs in ms

    public final static String GEN_SYNC_VALIDITY="genSyncValidity";
    public final static String GEN_SYNC_VALIDITY_DEF="720000000"; //200hrs in ms

    public final static String LAST_GEN_SYNC_TS="lastGenSyncTs";
}
