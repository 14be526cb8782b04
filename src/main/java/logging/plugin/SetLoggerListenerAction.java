/*
 * Registers a UnityLoggerListener with GlobalLogger, built from this action and from listener
 * method names read from the payload. A JSONException while reading those names is reported as
 * INVALID_PARAMETER, and then no listener is set.
 */
package logging.plugin;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import logger.GlobalLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLoggerListenerAction
extends UnityAction {
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Payload does not exist in received message").build();
        }
        UnityLoggerListener.ListenerMethods listenerMethods;
        try {
            listenerMethods = new UnityLoggerListener.ListenerMethods(payload);
        }
        catch (JSONException e) {
            return NativeMessage.newBuilder(this).setSuccess(false).setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode()).setResultMessage("Logger.SetLoggerListener must have method names of listener").build();
        }
        // Each successful request builds and hands over a new listener object tied to this action.
        GlobalLogger.setLoggerListener(new UnityLoggerListener(this, listenerMethods));
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        // The URI is parsed again on each call rather than kept in a static field.
        return CynoVioUnityUri.parse("toast://logger/setLoggerListener");
    }
}
