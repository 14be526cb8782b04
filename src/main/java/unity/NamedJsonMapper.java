/*
 * Serializes a LogFilter to a JSON object holding only its name under "name", returning whatever
 * JsonUtils.putStringSafe returns.
 */
package unity;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.JsonUtils;

import filter.LogFilter;

import org.json.JSONObject;

public class NamedJsonMapper {
    public static JSONObject toJson(@NonNull LogFilter filter) {
        JSONObject filterJson = new JSONObject();

        String name = filter.getName();
        return JsonUtils.putStringSafe(filterJson, "name", name);
    }
}
