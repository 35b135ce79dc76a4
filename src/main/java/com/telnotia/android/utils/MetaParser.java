/*
 * Reads fields out of one JSON metadata document that describes a channel post and its attached
 * files. The constructor parses the string once, and every getter reads from that parsed object. A
 * malformed string makes the constructor throw a RuntimeException that wraps the parse error.
 * Getters never throw for a missing or mistyped key: they print the stack trace and fall back to
 * "" for strings, 0 for numbers, or null for arrays and objects. Per-file getters take one element
 * of the "files" array, which is fetched with getFilesArray and then jsonArrayToObject.
 */
package com.telnotia.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaParser {

    private JSONObject jsonObject;

    private String jsonString;

    String metaHash = "";
    public MetaParser(String jsonString) {
        this.jsonString = jsonString;
        try {

            jsonObject = new JSONObject(this.jsonString);

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Every string getter goes through this method, so "" can mean the key is absent, has the
     * wrong type, or really holds an empty string.
     */
    private String getStringData(JSONObject object, String dataName) {
        String dataString = "";
        try {
            dataString = object.getString(dataName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataString;
    }

    /**
     * The fallback of 0 cannot be told apart from a stored 0.
     */
    private Long getLongData(JSONObject object, String dataName) {
        Long dataLong = Long.valueOf(0);
        try {
            dataLong = object.getLong(dataName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataLong;
    }

    private JSONArray getJSONArray(JSONObject object, String dataName) {
        JSONArray jsonArray = null;

        try {
            jsonArray = object.getJSONArray(dataName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    private JSONObject getJSONObject(JSONObject object, String dataName) {
        JSONObject jsonObject = null;

        try {
            jsonObject = object.getJSONObject(dataName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getID() {
        return getStringData(jsonObject, "id");
    }

    public String getSignature() {
        return getStringData(jsonObject, "signature");

    }

    public String getChannelID() {
        return getStringData(jsonObject, "channel_id");

    }

    public String getChannelName() {
        return getStringData(jsonObject, "channel_name");

    }

    public String getChannelDescription() {
        return getStringData(jsonObject, "channel_description");

    }

    public String getChannelLogo() {
        return getStringData(jsonObject, "channel_logo");

    }

    public String getPostTitle() {
        return getStringData(jsonObject, "post_title");

    }

    public String getPostDescription() {
        return getStringData(jsonObject, "post_description");

    }

    public Long getPostDate() {
        return getLongData(jsonObject, "post_date");
    }

    public String getPostType() {
        return getStringData(jsonObject, "post_type");
    }

    public JSONArray getFilesArray() {
        return getJSONArray(jsonObject, "files");
    }

    public String getFileID(JSONObject fileJSON) {
        return getStringData(fileJSON, "id");
    }

    public String getFileType(JSONObject fileJSON) {
        return getStringData(fileJSON, "type");
    }

    public String getFileDescription(JSONObject fileJSON) {
        return getStringData(fileJSON, "description");
    }

    public Long getFilesize(JSONObject fileJSON) {
        return getLongData(fileJSON, "size");
    }

    public Long getFileVideoWidth(JSONObject fileJSON) {
        // Width, height and duration are read only when the type is "video" or "videoLQ". Any
        // other type, including the "" returned for a missing type, gives 0 without looking at the
        // key.
        return getFileType(fileJSON).equals("video") || getFileType(fileJSON).equals("videoLQ")?getLongData(fileJSON, "width"): (long) 0;
    }
    public Long getFileVideoHeight(JSONObject fileJSON) {
        return getFileType(fileJSON).equals("video") || getFileType(fileJSON).equals("videoLQ")?getLongData(fileJSON, "height"): (long) 0;
    }
    public Long getFileVideoDuration(JSONObject fileJSON) {
        return getFileType(fileJSON).equals("video") || getFileType(fileJSON).equals("videoLQ")?getLongData(fileJSON, "duration"): (long) 0;
    }

    /**
     * Returns -1 when the "sfw" object is absent. This lets callers tell it apart from a present
     * object with no sfwScore, which gives 0.
     */
    public Long getSFWScore() {
        JSONObject jo = getJSONObject(jsonObject, "sfw");

        if (jo == null) {
            return Long.valueOf(-1);
        }
        else
            return getLongData(jo, "sfwScore");
    }
    /**
     * Returns null when index is at or past the end of the array, or when the element is not a
     * JSON object. For example, with a three-element array, index 3 gives null without any lookup.
     */
    public JSONObject jsonArrayToObject(JSONArray jsonArray, int index) {
        JSONObject res = null;
        if (jsonArray.length()>index) {
            try {
                res = jsonArray.getJSONObject(index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }


}
