/*
 * Sets a user field on a named logger instance taken from LoggerRegistry by the projectKey path
 * variable. The payload must carry both key and value, and the instance must already exist,
 * created by the instance initialize request under that key. Otherwise the reply carries
 * INVALID_PARAMETER or NOT_INITIALIZE, and no field is set.
 */
package logging.plugin;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.logger.LoggerPluginResultCode;

import logger.LoggerClient;
import unity.LoggerRegistry;

import org.json.JSONObject;

public class InstanceSetUserFieldAction extends UnityAction {
    private static final String tag = "g";
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/{projectKey}/setUserField");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        // Validation is left to ValidatePayload; unlike SetUserFieldAction, no TextUtils.isEmpty
        // checks follow.
        if (!ValidatePayload.hasParameters(payload, "key", "value")) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage(String.format("InstanceLogger.SetUserField must have %s, %s parameters", "key", "value")).build();
        }
        // The instance key comes from the request path, not from the payload.
        String instanceKey = request.getPathVariable("projectKey");
        LoggerClient loggerClient = LoggerRegistry.getInstance().getLogger(instanceKey);
        if (loggerClient == null) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(LoggerPluginResultCode.NOT_INITIALIZE.getCode()).setResultMessage("MUST construct logger").build();
        }
        // Both are read with optString, so non-string JSON values are passed on in their string
        // form.
        loggerClient.setUserField(payload.optString("key"), payload.optString("value"));
        return NativeMessage.newBuilder(request).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
