/*
 * Sends a log entry through the process-wide GlobalLogger for a Unity request. The payload must
 * carry level and message. Optional userFields are converted with JsonUtil.toMap and attached, and
 * the entry's type is always "NORMAL".
 */
package logging.plugin;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import logger.GlobalLogger;
import logger.LogEntry;
import logger.LogLevel;
import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAction extends UnityAction {
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/log");

    /**
     * The entry is built first, and user fields are attached to the built object only when a map
     * exists.
     */
    private static void log(LogLevel logLevel, String message, Map<String, Object> map) {
        LogEntry logEntry = LogEntry.builder().setLevel(logLevel).setType("NORMAL").setMessage(message).build();
        if (map != null) {
            logEntry.setUserFields(map);
        }
        GlobalLogger.log(logEntry);
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        Map<String, Object> map;
        JSONObject payload = request.getPayload();
        UnityLog.d("CynoVioUnityLogger.LogAction", "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        if (!ValidatePayload.hasParameters(payload, "level", "message")) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage(String.format("Log must have %s, %s parameters", "level", "message")).build();
        }
        String level = payload.optString("level");
        String message = payload.optString("message");
        JSONObject userFields = payload.optJSONObject("userFields");
        if (userFields != null) {
            // A conversion failure is logged, and the entry is still sent, without user fields,
            // rather than failing the request.
            try {
                map = JsonUtil.toMap(userFields);
            }
            catch (JSONException e) {
                UnityLog.e("CynoVioUnityLogger.LogAction", e.getMessage(), e);
                map = null;
            }
        } else {
            map = null;
        }
        // The level is uppercased before parsing, so "warn" and "WARN" are read alike; unlike the
        // instance log action, no fallback level is passed.
        LogAction.log(LogLevel.parse(level.toUpperCase()), message, map);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
