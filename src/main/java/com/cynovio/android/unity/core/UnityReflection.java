package com.cynovio.android.unity.core;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * {@code com.unity3d.player.UnityPlayer} 클래스를 리플렉션으로 직접 접근하는 유틸리티 클래스입니다.
 *
 */
class UnityReflection {
    private static final String TAG = "UnityReflection";

    /**
     * Cached only after Class.forName succeeds. A failed lookup leaves it null, so the next call
     * tries again.
     */
    private static Class<?> unityPlayerClass;

    /**
     * Unity3D의 Activity 인스턴스를 리턴합니다.
     *
     * @return unity3d의 Activity
     */
    static Activity getCurrentActivity() {
        try {
            Field field;

            Class<?> unityPlayer = getUnityPlayerClass();
            if (unityPlayer == null) {
                UnityLog.d(TAG, "com.unity3d.player.UnityPlayer is null");
                return null;
            }
            // currentActivity is a static field, so it is read with a null receiver.
            field = unityPlayer.getField("currentActivity");
            Activity activity = (Activity) field.get(null);
            if (activity == null) {
                UnityLog.d(TAG, "Current unity activity is null");
                return null;
            }
            return activity;
        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());
            return null;
        }
    }

    private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
        if (unityPlayerClass == null) {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        }
        return unityPlayerClass;
    }

    /**
     * unity3d로 메시지를 전달하기 위해 지정된 인자를 사용하여 UnitySendMessage 메시지를 전달합니다.
     *
     * @param gameObjectName unity3d GameObject 이름
     * @param methodName     인자를 받는 unity3d 함수 이름
     * @param message        unity3d로 전달할 메시지
     */
    static void unitySendMessage(String gameObjectName, String methodName, String message) {
        try {
            Class<?> unityPlayerClass = getUnityPlayerClass();

            Method unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage",
                    String.class, String.class, String.class);
            // UnitySendMessage is static, so the receiver argument is ignored by reflection.
            unitySendMessageMethod.invoke(unityPlayerClass, gameObjectName, methodName, message);
        } catch (Exception e) {
            UnityLog.d(TAG, e.toString());
        }
    }
}
