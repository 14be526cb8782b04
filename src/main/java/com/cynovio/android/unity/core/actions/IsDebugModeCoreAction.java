package com.cynovio.android.unity.core.actions;

import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

/**
 * 디버그 모드인지 반환하는 액션 클래스입니다.
 */
public class IsDebugModeCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.IsDebugModeAction";
    /**
     * The Unity side reads the flag under this key, the same one SetDebugModeCoreAction reads from
     * its payload.
     */
    private static final String DEBUG_MODE_KEY = "debugMode";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/isDebugMode");

    /**
     * Needs no payload and always succeeds, returning the SDK's current debug flag.
     */
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {

        // debugMode
        // NativeMessage 의 payloadJson object 에 debugMode 속성으로 sdk 가 디버그 모드인지 여부를 설정하여 유니티 엔진에 반환합니다.
        boolean debugMode = SdkInfo.isDebugMode();

        return NativeMessage.newBuilder(this)
                .put(DEBUG_MODE_KEY, debugMode)
                .build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
