/*
 * Holds one fav table row. The fav type is an int here, while the timestamp and the sync flag stay
 * strings as they are stored.
 */
package com.telnotia.android.db.favDB;

public class FAV {
    public String Fav_Id;
    public String Channel_Id;
    public String Timestamp;
    public String Sign;
    public int Fav_type;
    public String Is_synced;




    /**
     * Parameters follow the field order, with timestamp before sign.
     */
    public FAV(String fav_Id, String channel_id, String timestamp, String sign, int fav_type, String is_synced) {
        Fav_Id = fav_Id;
        Channel_Id = channel_id;
        Timestamp = timestamp;
        Sign = sign;
        Fav_type = fav_type;
        Is_synced = is_synced;
    }

    public FAV() {
    }
}
