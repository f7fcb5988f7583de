package com.braveto.w22.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json access that gives defaults instead of exceptions: text that does not parse gives
 * an empty object or array, and a missing or null key gives the default value.
 */
public class JSONHelper {

    /**
     * The object in text, or an empty object.
     */
    public static JSONObject json(String text) {
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // falls through to the empty object
            }
        }
        return new JSONObject();
    }

    /**
     * The child object under key of the object in text, or an empty object.
     */
    public static JSONObject json(String text, String key) {
        JSONObject child = json(text).optJSONObject(key);
        return child == null ? new JSONObject() : child;
    }

    /**
     * The array under key, or an empty array.
     */
    public static JSONArray json(JSONObject object, String key) {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * The array in text, or null when text is not an array.
     */
    public static JSONArray getJsonArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getString(JSONObject object, String key) {
        return getString(object, key, "");
    }

    public static String getString(JSONObject object, String key, String defValue) {
        if (object == null || object.isNull(key)) {
            return defValue;
        }
        return object.optString(key, defValue);
    }

    public static int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    public static int getInt(JSONObject object, String key, int defValue) {
        if (object == null || object.isNull(key)) {
            return defValue;
        }
        return object.optInt(key, defValue);
    }

    public static long getLong(JSONObject object, String key) {
        return getLong(object, key, 0L);
    }

    public static long getLong(JSONObject object, String key, long defValue) {
        if (object == null || object.isNull(key)) {
            return defValue;
        }
        return object.optLong(key, defValue);
    }

    public static double getDouble(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return 0;
        }
        return object.optDouble(key, 0);
    }

    /**
     * Sets key to value; a failure leaves the object as it was.
     */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
