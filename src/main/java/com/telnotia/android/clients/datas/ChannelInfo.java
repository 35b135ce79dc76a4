/*
 * Wraps a channel description held as JSON text, parsing it once in the String constructor and
 * reading its id, timestamp, sign, description, name and dp fields through private helpers. When a
 * key is missing or has the wrong type, the helper prints the stack trace and returns a default
 * value. createChannelInfo goes the other way and builds such JSON from the device Profile. It
 * leaves sign empty and stamps the current time in milliseconds.
 */
package com.telnotia.android.clients.datas;

import android.content.Context;

import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    /**
     * Raw text returned unchanged by getJSONString. The no-arg constructor sets it to empty and
     * leaves jsonChannelObject null, so the field getters need an instance built from JSON text.
     */
    String jsonChannelString;
    private JSONObject jsonChannelObject;

    public ChannelInfo() {
        jsonChannelString = "";
    }

    /**
     * A parse failure is rethrown unchecked, so a caller either gets a parsed object or no
     * instance at all.
     */
    public ChannelInfo(String jsonChannelString) {
        this.jsonChannelString = jsonChannelString;
        try {
            jsonChannelObject=new JSONObject(this.jsonChannelString);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Only JSONException is caught, which yields "". A missing key and an empty value therefore
     * look the same to callers.
     */
    private String getStringData(JSONObject obj,String key) {
        String s="";
        try {
            s = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * A missing or non-numeric value yields 0.
     */
    private Long getLongData(JSONObject obj,String key) {
        Long s= (long) 0;
        try {
            s = obj.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Returns null when the key is absent or not an array, so callers must null-check.
     */
    private JSONArray getJSONArray(JSONObject obj,String key) {
        JSONArray jsonArray=null;
        try {
            jsonArray = obj.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }
    private JSONObject getJSONObject(JSONObject obj,String key) {
        JSONObject jsonObject=null;
        try {
            jsonObject = obj.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    public String getJSONString() {
        return jsonChannelString;
    }
    public String getChannelID() {
        return getStringData(jsonChannelObject,"id");
    }
    public String getUpdatedTimestamp() {
        return getStringData(jsonChannelObject,"timestamp");
    }
    public String getSign() {
        return getStringData(jsonChannelObject,"sign");
    }
    public String getDescription() {
        return getStringData(jsonChannelObject,"description");
    }
    public String getName() {
        return getStringData(jsonChannelObject,"name");
    }
    public String getDP() {
        return getStringData(jsonChannelObject,"dp");
    }
    /**
     * Only description and name pass through JSONObject.quote. The id and dp values are inserted
     * raw, so they must contain no quote or backslash to keep the text valid JSON.
     */
    public static String createChannelInfo(Context context) {
        Profile profile = new Profile(context);
        return "{" +
                "\"id\":\""+profile.getPubKfromStorageB64x()+"\"," +
                "\"timestamp\":\""+TimeUtil.getTimeStampMillisString()+"\"," +
                "\"sign\":\"\"," +
                "\"description\":"+JSONObject.quote(profile.getChannelDescription())+"," +
                "\"name\":"+JSONObject.quote(profile.getChannelName())+"," +
                "\"dp\":\""+profile.getChannelLogoFileName()+"\"" +
                "}";
    }
}
