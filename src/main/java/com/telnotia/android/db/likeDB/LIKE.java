/*
 * Holds one like-table row as public fields, which LikeDBShim fills when it reads unsynced rows.
 * The no-argument constructor leaves every field null or zero.
 */
package com.telnotia.android.db.likeDB;

public class LIKE {
    public String LikeId, PostId;
    public String Timestamp, Sign;
    public int Like_type; //1 stands for like, -1 stands for dislike
    public String is_synced;

    public LIKE(String LikeId, String PostId, String Timestamp, String Sign, int Like_type, String is_synced){
        this.LikeId = LikeId;
        this.PostId = PostId;
        this.Timestamp = Timestamp;
        this.Sign = Sign;
        this.Like_type = Like_type;
        this.is_synced = is_synced;
    }
    public LIKE(){

    }
}
