package com.cynovio.android.unity.core;

import org.json.JSONObject;

/**
 * Where Unity wants the reply to a request: the header's "callback" object {"gameObjectName", "methodName"}.
 * Without a game object name the default one (UnitySendMessageCallback) is used; without a method name there is
 * no reply.
 */
class UnityCallbackInfo {
    private final String gameObjectName;
    private final String methodName;

    private UnityCallbackInfo(String gameObjectName, String methodName) {
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;
    }

    /**
     * A null callback object gives empty names, so toCallback() returns null and the request gets
     * no reply.
     */
    static UnityCallbackInfo of(JSONObject callback) {
        if (callback == null) {
            return new UnityCallbackInfo("", "");
        }
        // optString gives an empty string for a missing key, so an absent name and an empty one
        // are treated alike.
        return new UnityCallbackInfo(callback.optString("gameObjectName"), callback.optString("methodName"));
    }

    /** The reply's callback, or null when the request named no method. */
    UnityCallback toCallback() {
        return toCallback(methodName);
    }

    /** A callback to another method of the same game object (later events such as a listener's). */
    UnityCallback toCallback(String method) {
        if (method == null || method.isEmpty()) {
            return null;
        }
        return gameObjectName.isEmpty() ? new UnitySendMessageCallback(method) : new UnitySendMessageCallback(gameObjectName, method);
    }
}
