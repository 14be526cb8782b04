package util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an object whose toString() is JSON (as the push value classes print themselves) into a
 * JSON value; other text stays a string.
 */
public final class JsonConverter {
    private JsonConverter() {
    }

    public static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        try {
            // Only JSON objects convert. Arrays and bare numbers in toString() stay strings.
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            return value.toString();
        }
    }
}
