package com.telnotia.android.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds JSON with object keys in ascending order at every nesting level, so equal content
 * serializes the same way.
 */
public class JsonSorter {

    // Method for JSON as a String
    public static String sortJsonByKeysRecursively(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            return sortJsonObject(jsonObject).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}"; // Return empty JSON object in case of an error
        }
    }

    // Method for JSONObject input
    public static JSONObject sortJsonByKeysRecursively(JSONObject jsonObject) {
        try {
            return sortJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject(); // Return empty JSONObject in case of an error
        }
    }
    // Method for JSONArray input
    public static JSONArray sortJsonByKeysRecursively(JSONArray jsonArray) {
        try {
            return sortJsonArray(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray(); // Return empty JSONArray in case of an error
        }
    }

    /**
     * Builds new objects throughout; the input is never modified.
     */
    private static JSONObject sortJsonObject(JSONObject jsonObject) throws JSONException {
        // TreeMap orders keys by UTF-16 code unit, so uppercase comes before lowercase: "B" sorts
        // ahead of "a".
        Map<String, Object> sortedMap = new TreeMap<>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            // If the value is a JSONObject, recursively sort it
            if (value instanceof JSONObject) {
                sortedMap.put(key, sortJsonObject((JSONObject) value));
            }
            // If the value is a JSONArray, recursively sort the objects and arrays inside it
            else if (value instanceof JSONArray) {
                sortedMap.put(key, sortJsonArray((JSONArray) value));
            } else {
                sortedMap.put(key, value);
            }
        }

        // The result keeps the TreeMap's order because a JSONObject built from a map keeps its
        // insertion order.
        return new JSONObject(sortedMap);
    }

    /**
     * Array elements keep their positions. Only objects nested inside them, at any depth, get
     * their keys sorted.
     */
    private static JSONArray sortJsonArray(JSONArray jsonArray) throws JSONException {
        JSONArray sortedArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);

            if (value instanceof JSONObject) {
                sortedArray.put(sortJsonObject((JSONObject) value));
            } else if (value instanceof JSONArray) {
                sortedArray.put(sortJsonArray((JSONArray) value));
            } else {
                sortedArray.put(value); // Keep non-JSON values unchanged
            }
        }

        return sortedArray;
    }
}
