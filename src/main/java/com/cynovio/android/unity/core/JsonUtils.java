package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into JSON objects without a checked exception: a value JSON can't hold is logged and left out.
 */
public final class JsonUtils {
    private static final String TAG = "JsonUtils";

    private JsonUtils() {
    }

    public static JSONObject putStringSafe(JSONObject json, String key, String value) {
        return putSafe(json, key, value);
    }

    public static JSONObject putLongSafe(JSONObject json, String key, long value) {
        return putSafe(json, key, value);
    }

    public static JSONObject putJSONObjectSafe(JSONObject json, String key, JSONObject value) {
        return putSafe(json, key, value);
    }

    private static JSONObject putSafe(JSONObject json, String key, Object value) {
        try {
            // A null value removes the key, following JSONObject.put.
            json.put(key, value);
        } catch (JSONException e) {
            // The failure is only logged; the same object is returned, without this key.
            UnityLog.w(TAG, "Cannot put " + key + ": " + e.getMessage());
        }
        return json;
    }
}
