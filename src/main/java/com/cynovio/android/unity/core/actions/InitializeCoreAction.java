/*
 * Handles the initialize request from Unity. It obtains the current Unity activity and, the first
 * time only, initializes the SDK with that activity's application context and stores the
 * constructor's activity in ActivityHolder. A missing Unity activity yields a failed message with
 * the internal error code.
 */
package com.cynovio.android.unity.core.actions;

import android.app.Activity;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import app.core.SdkInfo;

import lifecycle.ActivityHolder;

/**
 * SDK 초기화 작업을 수행하는 클래스 입니다.
 */
public class InitializeCoreAction extends UnityAction {
    private static final String TAG = "CynoVioUnityCore.InitializeAction";

    public static final CynoVioUnityUri ACTION_URI = CynoVioUnityUri.parse("toast://core/initialize");

    private final Activity mActivity;

    public InitializeCoreAction(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected NativeMessage action(CynoVioUnityRequest request) {
        Activity activity = getUnityActivity();
        if (activity == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage("UnityActivity is null")
                    .build();
        }

        // sdk 초기화 중복으로 수행 되지 않도록 합니다.
        if (!SdkInfo.isInitialized()) {
            SdkInfo.initialize(activity.getApplicationContext());
            // ActivityHolder is set inside the same guard, so a later initialize request neither
            // reinitializes the SDK nor replaces the held activity.
            ActivityHolder.setActivity(mActivity);
        }

        // Repeated initialize calls still report success.
        return NativeMessage.newBuilder(this).build();
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return ACTION_URI;
    }
}
