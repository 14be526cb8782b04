package com.cynovio.android.unity.core;

import org.json.JSONException;

/**
 * The entry Unity calls for "toast://" requests ({"uri", "header": {"transactionId", "callback"}, "payload"}).
 * Loading the class starts the bridge: the core actions and the modules present are registered (ModuleLoader).
 * A request runs the action registered under its URI; an unknown URI answers NOT_SUPPORTED_ACTION and an action
 * that throws answers PLUGIN_INTERNAL_ERROR.
 */
public final class UnityBridge {
    private static final String TAG = "UnityBridge";

    static {
        // Runs once, when the class is first used; the activity current at that moment is the one
        // ModuleLoader gets.
        ModuleLoader.registerActions(UnityReflection.getCurrentActivity());
    }

    private UnityBridge() {
    }

    /** Runs a request and returns the reply's JSON ("" when the message is not a request). */
    public static String request(String message) {
        NativeMessage reply = run(message);
        // A message that isn't a request has no URI or transaction id to reply with, so it gets ""
        // instead of an error reply.
        return reply != null ? reply.toString() : "";
    }

    /** Runs a request and sends the reply to the header's callback. */
    public static void requestAsync(String message) {
        NativeRequest request = parse(message);
        // An unparsable message gets no callback at all; only the log records it.
        if (request == null) {
            return;
        }
        NativeMessage reply = run(request);
        UnityCallback callback = request.getCallbackInfo().toCallback();
        // Without a callback in the header, the reply is dropped.
        if (callback != null) {
            callback.onCallback(reply.toString());
        }
    }

    private static NativeMessage run(String message) {
        NativeRequest request = parse(message);
        return request != null ? run(request) : null;
    }

    private static NativeMessage run(NativeRequest request) {
        UnityAction action = UnityActionRegistry.find(request.getUri());
        if (action == null) {
            // Unknown URI: there are no path variables, and the reply carries the request's own
            // URI.
            return NativeMessage.newBuilder(new CynoVioUnityRequest(request, null))
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.NOT_SUPPORTED_ACTION.getCode())
                    .setResultMessage("Not supported action: " + request.getUri())
                    .build();
        }
        // match runs again here to collect the path variables, since find only used it as a test.
        CynoVioUnityRequest unityRequest = new CynoVioUnityRequest(request, action.getUri().match(request.getUri()));
        try {
            return action.run(unityRequest);
        } catch (RuntimeException e) {
            UnityLog.e(TAG, "Action failed: " + request.getUri(), e);
            return NativeMessage.newBuilder(unityRequest)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.PLUGIN_INTERNAL_ERROR.getCode())
                    .setResultMessage(String.valueOf(e))
                    .build();
        }
    }

    private static NativeRequest parse(String message) {
        try {
            return new NativeRequest(message);
        } catch (JSONException e) {
            // The whole raw message is logged with the parse error.
            UnityLog.e(TAG, "Not a request: " + message, e);
            return null;
        }
    }
}
