/*
 * Plain record of one direct device table row: device id, public key string, score and last sync
 * timestamp.
 */
package com.telnotia.android.db.directDeviceDB;

public class DIRECT_DEVICE {

    public String device_id;
    public long score;
    public long last_sync_ts;
    public String pubk;

    /**
     * pubk comes second here although it is declared last, so callers must pass the key before
     * score.
     */
    public DIRECT_DEVICE(String device_id,String pubk, long score, long last_sync_ts) {
        this.device_id = device_id;
        this.score = score;
        this.last_sync_ts = last_sync_ts;
        this.pubk=pubk;
    }

    public DIRECT_DEVICE() {
    }
}
