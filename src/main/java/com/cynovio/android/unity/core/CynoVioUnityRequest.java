package com.cynovio.android.unity.core;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * A request from Unity as an action sees it: the message with the path variables of the action's URI.
 */
public class CynoVioUnityRequest {
    private final NativeRequest request;
    private final Map<String, String> pathVariables;

    CynoVioUnityRequest(NativeRequest request, Map<String, String> pathVariables) {
        this.request = request;
        // Without matched variables the map is empty, so getPathVariable returns null instead of
        // throwing.
        this.pathVariables = pathVariables != null ? pathVariables : Collections.<String, String>emptyMap();
    }

    public JSONObject getPayload() {
        return request.getPayload();
    }

    /** The value of a "{name}" segment of the action's URI in this request's URI, or null. */
    public String getPathVariable(String name) {
        return pathVariables.get(name);
    }

    public String getUri() {
        return request.getUri();
    }

    public String getTransactionId() {
        return request.getTransactionId();
    }

    /**
     * Package-private, so actions reach the callback only through UnityAction.sendMessage.
     */
    UnityCallbackInfo getCallbackInfo() {
        return request.getCallbackInfo();
    }
}
