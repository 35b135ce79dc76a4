/*
 * Wraps one ad's metadata JSON text and reads single fields from it on demand. A missing or
 * malformed field gives an empty string or an empty list instead of an exception.
 */
package com.telnotia.android.ads.OlAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMeta {
    String jsonAdMetaString = "";
    private JSONObject jsonAdMetaObject;

    /**
     * The raw text is kept even if parsing fails; a failed parse leaves the parsed object null.
     */
    public AdMeta(String jsonAdMetaString) {
        this.jsonAdMetaString = jsonAdMetaString;
        try {
            jsonAdMetaObject = new JSONObject(this.jsonAdMetaString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdMeta() {
    }

    /**
     * Returns the field's value as text, or an empty string when getString throws, for example
     * when the key is absent.
     */
    private String getStringData(JSONObject jo, String key) {
        String data = "";
        try {
            data = jo.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getJSONString() {
        return jsonAdMetaString;
    }

    public String getAdID() {
        return getStringData(jsonAdMetaObject, "id");
    }

    public String getFileHash() {
        return getStringData(jsonAdMetaObject, "filehash");
    }

    public ArrayList<String> getTags() {
        String tags = getStringData(jsonAdMetaObject,"tags");
        ArrayList<String> tagsArray = new ArrayList<>();
        // The field holds the array's JSON text, which is parsed a second time. Text of two
        // characters or fewer, such as "" or "[]", skips parsing and yields an empty list.
        if (tags.length() > 2) {
            try {
                JSONArray ja = new JSONArray(tags);
                for(int i=0; i< ja.length();i++){
                    // Each element is kept in its string form, so a number 5 becomes "5".
                    tagsArray.add(ja.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return tagsArray;
    }

    public ArrayList<String> getLangs() {
        String langs = getStringData(jsonAdMetaObject,"languages");
        ArrayList<String> langsArray = new ArrayList<>();
        if (langs.length() > 2) {
            try {
                JSONArray ja = new JSONArray(langs);
                for(int i=0; i< ja.length();i++){
                    langsArray.add(ja.get(i).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        return langsArray;
    }

    public String getSizeInBytes() {
        return getStringData(jsonAdMetaObject, "size");
    }


}
