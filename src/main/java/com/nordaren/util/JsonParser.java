/*
 * Parses a JSON object text and reads one member of it, turning parse errors and missing members
 * into null.
 */
package com.nordaren.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one member of a JSON object text; a missing member or bad JSON gives null.
 */
public class JsonParser {

    public static JSONArray getJSONArray(String json, String key) {
        try {
            return new JSONObject(json).optJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(String json, String key) {
        try {
            return new JSONObject(json).optJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(String json, String key) {
        try {
            JSONObject o = new JSONObject(json);
            // The has() check makes a missing key give null. A number member is coerced to text,
            // so {"a":5} gives "5".
            return o.has(key) ? o.getString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
