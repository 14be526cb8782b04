package com.cynovio.android.unity.core.actions;

import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

/**
 * 사용자 ID를 반환하는 액션 클래스입니다.
 */
public class GetUserIdCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.GetUserIdAction";

    /**
     * Requests whose uri matches this value are routed to this action.
     */
    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/getUserId");

    /**
     * No payload is read. The current SDK user ID is returned to Unity under "userId".
     */
    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        // userId
        // NativeMessage 의 payloadJson object 에 userId 속성으로 sdk 의 사용자 ID를 설정하여 유니티 엔진에 반환합니다.
        String userId = SdkInfo.getUserId();

        return NativeMessage.newBuilder(this)
                .put("userId", userId)
                .build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
