package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for the push library's diagnostic logs.
 */
public final class ResponseErrors {
    private ResponseErrors() {
    }

    /**
     * A value that is itself a JSON object or array is kept as JSON; anything else stays text.
     */
    public static Object toJsonValue(String value) throws JSONException {
        // JSONObject.NULL, so the result can still be put into a JSON object or array.
        if (value == null) {
            return JSONObject.NULL;
        }
        String trimmed = value.trim();
        // Only the first character after trimming decides. Text that starts like JSON but does not
        // parse throws JSONException.
        if (trimmed.startsWith("{")) {
            return new JSONObject(trimmed);
        }
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        // The untrimmed text is returned.
        return value;
    }

    public static String toJsonString(JSONObject object) {
        return object == null ? null : object.toString();
    }
}
