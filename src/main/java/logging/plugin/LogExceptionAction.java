/*
 * Reports an exception raised on the Unity side as a crash log through GlobalLogger. The payload
 * must carry logLevel, logType, message and a non-empty dmpData. The dump is sent as the crash's
 * dump data, together with any user fields and this action's transaction ID. The crash style is
 * fixed to "unity-cs" and the symbol method to "none".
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

import crashlog.CrashLog;
import logger.GlobalLogger;
import logger.LogLevel;
import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogExceptionAction
extends UnityAction {
    private static final String tag = "a";
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/exception");

    /**
     * Formats the payload with the given indentation for the error message; if JSON formatting
     * throws, it falls back to the compact single-line form.
     */
    private String prettyPrint(JSONObject object, int indentSpaces) {
        try {
            return object.toString(indentSpaces);
        }
        catch (JSONException e) {
            return object.toString();
        }
    }

    private static void submitLog(String logType, LogLevel logLevel, String message, String dumpData, String transactionId, Map<String, Object> userFields) {
        CrashLog crashLog = new CrashLog.CrashLogBuilder().setLogType(logType).setLogLevel(logLevel).setMessage(message).setCrashStyle("unity-cs").setSymbolMethod("none").setDumpData(dumpData).setUserFields(userFields).setTransactionId(transactionId).build();
        GlobalLogger.logCrash(crashLog);
    }

    @Override
    protected final NativeMessage action(CynoVioUnityRequest request) {
        Map<String, Object> map;
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        if (!ValidatePayload.hasParameters(payload, "logLevel", "logType", "message", "dmpData")) {
            // The whole payload is echoed, indented four spaces, so the caller can see which field
            // is missing.
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage(String.format("Exception doesn't receive all parameters.\n%s", this.prettyPrint(payload, 4))).build();
        }
        String logType = payload.optString("logType");
        String message = payload.optString("message");
        String dumpData = payload.optString("dmpData");
        String level = payload.optString("logLevel");
        // The dump must also be non-empty; this is checked separately from key presence.
        if (TextUtils.isEmpty(dumpData)) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("DumpData cannot be null or empty.").build();
        }
        JSONObject userFields = payload.optJSONObject("userFields");
        if (userFields != null) {
            try {
                // Bad user fields are logged and dropped, and the crash log is still submitted.
                map = JsonUtil.toMap(userFields);
            }
            catch (JSONException e) {
                UnityLog.e(tag, e.getMessage(), e);
                map = null;
            }
        } else {
            map = null;
        }
        // Unlike the log actions, the level string is not uppercased here, and INFO is the
        // fallback.
        LogLevel logLevel = LogLevel.parse(level, LogLevel.INFO);
        LogExceptionAction.submitLog(logType, logLevel, message, dumpData, this.getTransactionId(), map);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
