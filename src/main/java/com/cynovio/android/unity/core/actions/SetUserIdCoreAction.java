/*
 * Handles the setUserId request by checking that the payload exists and contains userId, then
 * storing that value as the SDK user ID. Both failed checks return the invalid-parameter code.
 */
package com.cynovio.android.unity.core.actions;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityLog;
import com.cynovio.android.unity.core.ValidatePayload;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

import org.json.JSONObject;

/**
 * 사용자 ID를 설정하는 액션 클래스입니다.
 */
public class SetUserIdCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.SetUserIdAction";
    private static final String USER_ID_KEY = "userId";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/setUserId");

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        JSONObject payload = request.getPayload();

        // The payload is logged before the null check, so a missing payload appears as "payload:
        // null" in the debug log.
        UnityLog.d(TAG, "payload: " + payload);

        if (payload == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("Payload does not exist in received message")
                    .build();
        }

        // Only presence is checked, so any JSON value is accepted; optString then yields its text,
        // for example {"userId":42} sets the ID to "42".
        if (!ValidatePayload.hasParameters(payload, USER_ID_KEY)) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_PARAMETER.getCode())
                    .setResultMessage("SetUserId must have userId parameter")
                    .build();
        }

        // payload json object 에 userId 속성으로 설정한 ID 값을 전달하여 sdk 에 적용합니다.
        SdkInfo.setUserId(payload.optString(USER_ID_KEY));
        // An empty string value passes both checks and is stored as it is.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
