/*
 * Sets a user field on the process-wide GlobalLogger from the key and value in a Unity request's
 * payload. Both must be non-empty strings, and each failure message names the missing parameter.
 */
package logging.plugin;

import android.text.TextUtils;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import logger.GlobalLogger;

import org.json.JSONObject;

public class SetUserFieldAction extends UnityAction {
    private static final CynoVioUnityUri uri = CynoVioUnityUri.parse("toast://logger/setUserField");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        UnityLog.d("CynoVioUnityLogger.SetUserFieldAction", "payload: " + payload);
        if (payload == null) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        // optString returns "" for absent keys, so a missing key or value is caught by the isEmpty
        // checks below rather than turning up as null.
        String key = payload.optString("key");
        String value = payload.optString("value");
        if (TextUtils.isEmpty(key)) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("setUserField must have \"key\" parameter").build();
        }
        // Unlike the instance variant, an empty value is rejected rather than stored.
        if (TextUtils.isEmpty(value)) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("setUserField must have \"value\" parameter").build();
        }
        // GlobalLogger is called directly, so no prior initialize request is checked for here.
        GlobalLogger.setUserField(key, value);
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return uri;
    }
}
