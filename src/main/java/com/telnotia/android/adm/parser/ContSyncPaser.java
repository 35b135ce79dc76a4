/*
 * Turns a post's JSON text into a ContSyncData. It verifies the object with JsonSign first and
 * reads sync_time in every case. The post id, status and counts are read only when the verify
 * result is at least 4. Parse errors are caught and logged, so the caller always gets an object
 * back.
 */
package com.telnotia.android.adm.parser;

import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.adm.data.ContSyncData;

import org.json.JSONObject;

public class ContSyncPaser {
    private static String TAG = "ContSyncPaser";
    /**
     * Never returns null. If the text is not valid JSON, or a field has the wrong type, the fields
     * read before the failure stay set and the rest keep their defaults.
     */
    public static ContSyncData parseFromJson(String jsontxt){
        ContSyncData out = new ContSyncData();
        // Stored before parsing, so the raw text is kept even when parsing fails.
        out.jsonData = jsontxt;
        try{
            JSONObject top = new JSONObject(jsontxt);
            // The long from verifySign decides, at the check below, whether the content fields are
            // trusted enough to read.
            long sign=  JsonSign.verifySign(top);

            if(top.has("temp")){
                JSONObject temp;
                temp = top.getJSONObject("temp");
                if(temp.has("sync_time")){
                    // sync_time is read as a string and then parsed, e.g. "1700000000000" becomes
                    // 1700000000000. It is taken even when the verify result is below 4.
                    out.syncTsMs = Long.parseLong(temp.getString("sync_time"));
                }
            }

            // With a verify result of 3 or less, only jsonData and syncTsMs are filled.
            if(sign>=4){
                if(top.has("post_id")) {
                    out.post_id = top.getString("post_id");
                }
                if(top.has("deletion"))  {
                    JSONObject temp;
                    temp = top.getJSONObject("deletion");
                    if(temp.has("status")){
                        out.status = temp.getString("status");
                    }
                }
                if(top.has("like_cnt")) {
                   out.likeCnt = top.getLong("like_cnt");
                }
                if(top.has("dislike_cnt")) {
                    out.dislikeCnt = top.getLong("dislike_cnt");
                }
                if(top.has("channel")){
                    JSONObject temp;
                    temp = top.getJSONObject("channel");
                    if(temp.has("fav_cnt")){
                        out.favCnt = temp.getLong("fav_cnt");
                    }
                }
                if(top.has("view_cnt")) {
                    out.viewCnt = top.getLong("view_cnt");
                }

                if(top.has("watch_time_ms")) {
                    out.watchTimeMs = top.getLong("watch_time_ms");
                }
                if(top.has("to_upload")) {
                    // Only the value 1 gives true; 0, 2 or any other number gives false.
                    out.is_to_upload = top.getLong("to_upload")==1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return out;
    }
}
