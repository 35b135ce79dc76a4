/*
 * Holds one ad's sync state as plain public fields, with no behaviour beyond its constructors.
 * OlAdsSyncUp reads syncTsMs as the last sync time and validTillTs as the expiry time, comparing
 * both with the current millisecond timestamp.
 */
package com.telnotia.android.ads.OlAds.data;

public class AdSyncData {

    public long syncTsMs;//ad last synced time sync timestamp

    public long update_ts;

    public long validTillTs;//ad valid till time stamp

    public long remainingViews;//ad remaining views

    public long viewPerUser;//ad views limit per user

    public long myViewCnt;//this user total views count

    public long signVal;//sign validity

    public String ad_id;

    public String status;

    public String tpPingLink;

    /**
     * Raw JSON text; only the two constructors that take it set it, and the others leave it null.
     */
    public String jsonData;

    public AdSyncData(long syncTsMs, long update_ts, long validTillTs, long remainingViews,
                      long viewPerUser, long myViewCnt, long signVal, String ad_id, String status,
                      String tpPingLink) {
        this.syncTsMs = syncTsMs;
        this.update_ts = update_ts;
        this.validTillTs = validTillTs;
        this.remainingViews = remainingViews;
        this.viewPerUser = viewPerUser;
        this.myViewCnt = myViewCnt;
        this.signVal = signVal;
        this.ad_id = ad_id;
        this.status = status;
        this.tpPingLink = tpPingLink;
    }

    /**
     * Sets every number to zero and ad_id, status and tpPingLink to empty text; jsonData stays
     * null.
     */
    public  AdSyncData()
    {
        this.syncTsMs = 0;
        this.update_ts = 0;
        this.validTillTs = 0;
        this.remainingViews = 0;
        this.viewPerUser = 0;
        this.myViewCnt = 0;
        this.signVal = 0;
        this.ad_id = "";
        this.status = "";
        this.tpPingLink = "";
    }

    /**
     * Sets only jsonData, leaving every number at zero and every other string null.
     */
    public AdSyncData(String jsonData) {
        this.jsonData = jsonData;
    }

    public AdSyncData(String jsonData, long syncTsMs, long update_ts, long validTillTs,
                      long remainingViews, long viewPerUser, long myViewCnt, long signVal, String ad_id,
                      String status, String tpPingLink) {
        this.jsonData = jsonData;
        this.syncTsMs = syncTsMs;
        this.update_ts = update_ts;
        this.validTillTs = validTillTs;
        this.remainingViews = remainingViews;
        this.viewPerUser = viewPerUser;
        this.myViewCnt = myViewCnt;
        this.signVal = signVal;
        this.ad_id = ad_id;
        this.status = status;
        this.tpPingLink = tpPingLink;
    }
}
