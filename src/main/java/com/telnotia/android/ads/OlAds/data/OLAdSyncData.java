/*
 * Parses an ad sync reply into public fields. From the top level it reads the timestamp, nonce, id
 * and signature objects; from the ad's data section it reads the ad id, deletion status,
 * locations, tags, prices, links and media arrays. The parsing constructor reads each value
 * through helper methods that return a default instead of throwing when the parent object is null,
 * the key is missing or the value has the wrong type.
 */
package com.telnotia.android.ads.OlAds.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class OLAdSyncData {

    public String jsonOlAdSync="";

    public Long syncTime;
    public Long nonce;
    public String sync_id;
    public JSONObject sign;
    public JSONObject signExtra;
    public boolean isSignValid;

    public JSONObject data;
    public String adId;
    public String update_ts;
    public String deletion_status;//can be null check before using
    public JSONArray locations;
    public  JSONArray tags;
    public Long valid_till;
    public Long remaining_views;
    public JSONObject prices;
    public JSONArray links;
    public String tp_ping_link;
    public JSONArray messages;
    public JSONArray stickers;
    public JSONArray images;

    public OLAdSyncData(){

    }

    /**
     * Fields are filled in the order written, so one failure stops the rest. Invalid JSON leaves
     * jsonOlAdSync empty and every field unset. A missing or non-numeric ts or nonce makes
     * parseLong throw, which leaves every later field at its Java default. The exception is
     * printed, not rethrown.
     */
    public OLAdSyncData(String jsonOlAdSync) {

        try {
            JSONObject jsonObject = new JSONObject(jsonOlAdSync);
            this.jsonOlAdSync = jsonOlAdSync;
            this.syncTime = Long.parseLong(this.getJsonString(jsonObject,"ts"));
            this.nonce = Long.parseLong(this.getJsonString(jsonObject,"nonce"));
            this.sync_id = this.getJsonString(jsonObject,"id");
            this.sign = this.getJsonObject(jsonObject,"sign");
            this.signExtra = this.getJsonObject(jsonObject,"sign_extra");

            this.data = this.getJsonObject(jsonObject,"data");
            this.adId = this.getJsonString(data,"ad_id");
            this.update_ts = this.getJsonString(data,"update_ts");

            // When data has no deletion object, getJsonObject returns null and getJsonString
            // returns empty text for it, so deletion_status ends up empty rather than null.
            JSONObject deletion = this.getJsonObject(data,"deletion");
            this.deletion_status = this.getJsonString(deletion,"status");

            this.locations = this.getJsonArray(data,"locations");
            this.tags = this.getJsonArray(data,"tags");
            this.valid_till = this.getJsonLong(data,"valid_till");
            this.remaining_views = this.getJsonLong(data,"remaining_views");
            this.prices = this.getJsonObject(data,"prices");
            this.links = this.getJsonArray(data,"links");
            this.tp_ping_link = this.getJsonString(data,"tp_ping_link");
            this.messages = this.getJsonArray(data,"messages");
            this.stickers = this.getJsonArray(data,"stickers");
            this.images = this.getJsonArray(data,"images");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns empty text when the object is null or lacks the key; if getString fails, the error
     * is printed and the result is also empty text.
     */
    private  String getJsonString(JSONObject jsonObject,String key)
    {
        String res = "";
        if(jsonObject!=null && jsonObject.has(key))
        {
            try {
                res = jsonObject.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  res;
    }

    /**
     * A missing key, or a value getLong cannot convert, gives 0 boxed to Long, so the result is
     * never null.
     */
    private Long getJsonLong(JSONObject jsonObject,String key)
    {
        long res = 0;
        if(jsonObject!=null && jsonObject.has(key))
        {
            try {
                res = jsonObject.getLong(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  res;

    }

    /**
     * Returns null for a null parent, a missing key or a value that is not an object, so callers
     * must check the result before using it.
     */
    private  JSONObject getJsonObject(JSONObject jsonObject,String key)
    {
        JSONObject res = null;
        if(jsonObject!=null && jsonObject.has(key))
        {
            try {
                res = jsonObject.getJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  res;
    }
    /**
     * Follows the same null rules as getJsonObject, but for arrays.
     */
    private  JSONArray getJsonArray(JSONObject jsonObject,String key)
    {
        JSONArray  res = null;
        if(jsonObject!=null && jsonObject.has(key))
        {
            try {
                res = jsonObject.getJSONArray(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  res;
    }

}
