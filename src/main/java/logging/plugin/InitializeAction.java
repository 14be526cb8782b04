/*
 * Handles the Unity "initialize" request by reading a project key, service zone and crash-reporter
 * flag from the JSON payload and configuring the process-wide GlobalLogger with them. A request
 * without a payload, or with an empty project key, gets INVALID_PARAMETER and leaves the logger
 * untouched.
 */
package logging.plugin;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.ServiceZone;
import logger.GlobalLogger;
import logger.LoggerConfig;

import org.json.JSONObject;

public class InitializeAction extends UnityAction {
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/initialize");

    /**
     * Builds a LoggerConfig from the three values and hands it to GlobalLogger in one call.
     */
    private void initialize(String projectKey, ServiceZone serviceZone, boolean enableCrashReporter) {
        GlobalLogger.initialize(LoggerConfig.builder()
                .setProjectKey(projectKey)
                .setServiceZone(serviceZone)
                .setCrashReporterEnabled(enableCrashReporter)
                .build());
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d("CynoVioUnityLogger.InitializeAction", "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        // optString and optBoolean return "" and false for absent keys, so a missing key reaches
        // the checks below as empty rather than null, and a missing crash-reporter flag means
        // disabled.
        String projectKey = payload.optString("projectKey");
        String serviceZone = payload.optString("serviceZone");
        boolean enableCrashReporter = payload.optBoolean("enableCrashReporter");
        if (TextUtils.isEmpty(projectKey)) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Project key does not exist.").build();
        }
        // The zone string is parsed with PRIMARY as the fallback, so an empty or missing
        // serviceZone still lets initialization go ahead.
        this.initialize(projectKey, ServiceZone.parse(serviceZone, ServiceZone.PRIMARY), enableCrashReporter);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
