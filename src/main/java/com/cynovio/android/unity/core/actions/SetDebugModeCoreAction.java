/*
 * Handles the setDebugMode request by reading a boolean from the request payload and applying it
 * to the SDK; a request without a payload is rejected with the invalid-parameter code.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

import org.json.JSONObject;

/**
 * SDK의 디버그 모드를 설정하는 액션 클래스입니다.
 */
public class SetDebugModeCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.SetDebugModeAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setDebugMode");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();
        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // optBoolean yields false when the key is missing or its value is not boolean-like, so a
        // payload of {} switches debug mode off instead of failing, while {"debugMode":true} turns
        // it on.
        final String DEBUG_MODE_KEY = "debugMode";

        // payload json object 에 debugMode 속성으로 설정한 디버그 모드 값을 sdk 에 적용합니다.
        boolean debugMode = payload.optBoolean(DEBUG_MODE_KEY);
        SdkInfo.setDebugMode(debugMode);

        // Success is returned for any non-null payload.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
