/*
 * Converts a LogEntry into a JSONObject with its type, level, message, transaction id and create
 * time, plus a nested userFields object when the entry has one.
 */
package unity;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.JsonUtils;

import logger.LogEntry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntryJsonMapper {

    @NonNull
    public static JSONObject toJson(@NonNull LogEntry entry) {
        JSONObject logEntryJson = new JSONObject();

        JsonUtils.putStringSafe(logEntryJson, "type", entry.getType());
        JsonUtils.putStringSafe(logEntryJson, "level", entry.getLevel().toString());
        JsonUtils.putStringSafe(logEntryJson, "message", entry.getMessage());
        JsonUtils.putStringSafe(logEntryJson, "transactionId", entry.getTransactionId());
        JsonUtils.putLongSafe(logEntryJson, "createTime", entry.getCreateTime());

        Map<String, Object> userFields = entry.getUserFields();
        if (null != userFields) {
            JSONObject userFieldsJson = new JSONObject();
            // Null keys and null values are skipped; a value JSONObject.put rejects, such as a NaN
            // or infinite double, is dropped silently.
            for (String key : userFields.keySet()) {
                if (null == key) continue;

                Object value = userFields.get(key);
                if (null == value) continue;

                try {
                    userFieldsJson.put(key, value);
                } catch (JSONException ignored) {
                }
            }

            // The userFields key is added whenever the map exists, even if every entry was
            // skipped, giving an empty object.
            JsonUtils.putJSONObjectSafe(logEntryJson, "userFields", userFieldsJson);
        }

        return logEntryJson;
    }
}
