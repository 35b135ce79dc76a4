/*
 * Plain holder for one post's synced state as parsed from JSON: the raw JSON, post id, deletion
 * status, like/dislike/favourite/view counts, sync time and watch time in milliseconds, and an
 * upload flag. Fields are public and start as empty strings, zeros and false, so a partly filled
 * object is still usable.
 */
package com.telnotia.android.adm.data;

public class ContSyncData {
    public String jsonData="";
    public String post_id ="";
    public String status ="";
    public long likeCnt =0;
    public long dislikeCnt =0;
    public long favCnt =0;
    public long viewCnt =0;
    public long syncTsMs =0;
    public long watchTimeMs =0;

    public boolean is_to_upload =false;


    public ContSyncData(){

    }

    /**
     * Sets everything except jsonData and viewCnt, which keep their defaults of "" and 0; the
     * unusedCnt argument is not stored.
     */
    public ContSyncData(String post_id, String status, long likeCnt, long dislikeCnt, long favCnt, long unusedCnt, long syncTsMs, boolean is_to_upload, long watchTimeMs) {
        this.post_id = post_id;
        this.status = status;
        this.likeCnt = likeCnt;
        this.dislikeCnt = dislikeCnt;
        this.favCnt = favCnt;
        this.syncTsMs = syncTsMs;
        this.is_to_upload = is_to_upload;
        this.watchTimeMs = watchTimeMs;
    }
    /**
     * Full constructor that sets every field, including jsonData and viewCnt.
     */
    public ContSyncData(String jsonData, String post_id, String status, long likeCnt, long dislikeCnt, long favCnt, long viewCnt, long syncTsMs, boolean is_to_upload, long watchTimeMs) {
        this.jsonData = jsonData;
        this.post_id = post_id;
        this.status = status;
        this.likeCnt = likeCnt;
        this.dislikeCnt = dislikeCnt;
        this.favCnt = favCnt;
        this.viewCnt = viewCnt;
        this.syncTsMs = syncTsMs;
        this.is_to_upload = is_to_upload;
        this.watchTimeMs = watchTimeMs;
    }
}
