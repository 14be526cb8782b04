/*
 * Creates a separately keyed logger instance for a Unity request and stores it in the
 * LoggerRegistry singleton under the payload's project key. Later per-instance log and user-field
 * requests look it up by their projectKey path variable. The payload must carry projectKey,
 * serviceZone and setting, and the Unity activity must be available, before anything is created;
 * each failure gets its own result code.
 */
package logging.plugin;

import android.app.Activity;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.ServiceZone;
import output.LogOutput;
import unity.LoggerConfigFactory;
import unity.LoggerRegistry;

import org.json.JSONObject;

public class InitializeInstanceAction extends UnityAction {
    private static final String tag = "b";
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/{projectKey}/initialize");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d(tag, "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        // All three keys must be present; otherwise the request ends in the INVALID_PARAMETER
        // reply at the end of the method.
        if (ValidatePayload.hasParameters(payload, "projectKey") && ValidatePayload.hasParameters(payload, "serviceZone") && ValidatePayload.hasParameters(payload, "setting")) {
            Activity activity = this.getUnityActivity();
            // The activity is fetched only after the parameters pass, and a null activity is
            // reported as PLUGIN_INTERNAL_ERROR rather than as a parameter error.
            if (activity == null) {
                return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode()).setResultMessage("UnityActivity is null").build();
            }
            String projectKey = payload.optString("projectKey");
            // The setting string selects a LogOutput through LoggerConfigFactory, and the zone
            // below falls back to PRIMARY.
            LogOutput loggerSettings = LoggerConfigFactory.forLoggerType(payload.optString("setting"));
            ServiceZone serviceZone = ServiceZone.parse(payload.optString("serviceZone"), ServiceZone.PRIMARY);
            // addLogger reports creation as a boolean; false becomes PLUGIN_INTERNAL_ERROR below.
            boolean created = LoggerRegistry.getInstance().addLogger(activity, projectKey, loggerSettings, serviceZone);
            if (created) {
                return NativeMessage.newBuilder(request).build();
            }
            return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode()).setResultMessage("Fail to create instance logger").build();
        }
        return NativeMessage.newBuilder(request).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage(String.format("InstanceLogger.Initialize must have %s, %s, %s parameters", "projectKey", "setting", "serviceZone")).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
