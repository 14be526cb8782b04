/*
 * Delivers callback messages to Unity by sending each one through UnityReflection to a fixed
 * GameObject and method; the one-argument constructor uses the default object name.
 */
package com.cynovio.android.unity.core;

/**
 * UnitySendMessage 메소드를 사용하여 콜백을 전달하기 위한 클래스입니다.
 */
public class UnitySendMessageCallback implements UnityCallback {
    private static final String TAG = "UnitySendMessageCallback";
    private static final String DEFAULT_OBJECT_NAME = "UnityToastSDKPlugin";
    private String mObjectName;
    private String mMethodName;

    public UnitySendMessageCallback(String methodName) {
        this(DEFAULT_OBJECT_NAME, methodName);
    }

    public UnitySendMessageCallback(String objectName, String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    @Override
    public void onCallback(String message) {
        // Failures are logged at debug level inside UnityReflection and not rethrown, so the
        // caller gets no error signal.
        UnityReflection.unitySendMessage(mObjectName, mMethodName, message);
    }
}
