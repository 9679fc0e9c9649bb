/*
 * Null-safe getters over org.json. A null object, a missing key or a JSON null give "", 0, false
 * or an empty container instead of null.
 */
package com.rallelin.sangam2017.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-safe getters: a null object, a missing key or a JSON null give ""/0/false/empty. */
public class JSONData {

    public static String getString(JSONObject object, String key) {
        // isNull is true both for a missing key and for JSON null, so neither becomes "null".
        return object == null || object.isNull(key) ? "" : object.optString(key);
    }

    public static int getInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static long getLong(JSONObject object, String key) {
        return object == null ? 0 : object.optLong(key);
    }

    public static boolean getBoolean(JSONObject object, String key) {
        return object != null && object.optBoolean(key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        // A fresh empty array or object lets callers loop or read from it without a null check.
        return array == null ? new JSONArray() : array;
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        JSONObject value = object == null ? null : object.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }
}
