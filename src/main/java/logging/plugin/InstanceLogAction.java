/*
 * Sends one log entry through a named logger instance. The instance is looked up in LoggerRegistry
 * by the projectKey path variable, so an initialize request must first have created it under that
 * key; otherwise the reply is NOT_INITIALIZE. The payload supplies type, level and message, plus
 * optional userFields that are flattened into a map of strings and attached to the entry.
 */
package logging.plugin;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LoggerPluginResultCode;

import logger.LogEntry;
import logger.LogLevel;
import logger.LoggerClient;
import unity.LoggerRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class InstanceLogAction extends UnityAction {
    private static final String tag = "d";
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/{projectKey}/log");

    /**
     * Every value is turned into its string form by optString, so a number 3 is stored as "3";
     * entries with empty keys are skipped, and a null userFields gives null.
     */
    private Map<String, Object> userFieldsToMap(JSONObject userFields) {
        Map<String, Object> map = new HashMap<>();
        if (userFields == null) {
            return null;
        }
        Iterator<String> iterator = userFields.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (TextUtils.isEmpty(key)) continue;
            String value = userFields.optString(key);
            if (value == null) continue;
            map.put(key, value);
        }
        return map;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        Map<String, Object> map;
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        // Type, level and message are all required before the registry is consulted.
        if (!ValidatePayload.hasParameters(payload, "type") || !ValidatePayload.hasParameters(payload, "level") || !ValidatePayload.hasParameters(payload, "message")) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage(String.format("InstanceLogger.Log must have %s, %s, %s parameters", "type", "level", "message")).build();
        }
        String instanceKey = request.getPathVariable("projectKey");
        LoggerClient loggerClient = LoggerRegistry.getInstance().getLogger(instanceKey);
        if (loggerClient == null) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode()).setResultMessage("MUST construct logger").build();
        }
        String level = payload.optString("level");
        String message = payload.optString("message");
        String type = payload.optString("type");
        // optJSONObject yields null when userFields is absent or not an object, and then no user
        // fields are attached.
        JSONObject userFields = payload.optJSONObject("userFields");
        if (userFields != null) {
            map = this.userFieldsToMap(userFields);
        } else {
            map = null;
        }
        UnityLog.d(tag, String.format("LogType:%s,Level:%s,Message:%s,UserFields:%s", type, level, message, map));
        // The level is uppercased before parsing, so "info" and "INFO" are read alike, with DEBUG
        // passed as the fallback. Unlike the global LogAction, the entry's type comes from the
        // payload.
        LogEntry.Builder builder = LogEntry.builder().setType(type).setLevel(LogLevel.parse(level.toUpperCase(), LogLevel.DEBUG)).setMessage(message);
        if (map != null) {
            builder.setUserFields(map);
        }
        loggerClient.sendLog(builder.build());
        return NativeMessage.newBuilder(request).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
