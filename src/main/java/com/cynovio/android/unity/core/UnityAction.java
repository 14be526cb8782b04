package com.cynovio.android.unity.core;

import android.app.Activity;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/**
 * One request Unity can send, under its URI (registered in UnityActionRegistry). The bridge runs one request at a
 * time through an action; the last request it ran is kept, so that an action's later events (a listener's) go to
 * the same Unity game object.
 */
public abstract class UnityAction {
    /**
     * volatile so that reads outside run's lock, such as sendMessage from a listener, see the
     * latest request.
     */
    private volatile CynoVioUnityRequest request;

    protected abstract NativeMessage action(CynoVioUnityRequest request);

    protected abstract CynoVioUnityUri getUri();

    /**
     * synchronized, so an action runs one request at a time and the stored request matches the
     * reply being built.
     */
    synchronized NativeMessage run(CynoVioUnityRequest request) {
        // Stored before the action runs, so getTransactionId and sendMessage already see this
        // request during it.
        this.request = request;
        return action(request);
    }

    protected Activity getUnityActivity() {
        return UnityReflection.getCurrentActivity();
    }

    /** The transaction id of the request being (or last) run, or "" before any. */
    protected String getTransactionId() {
        CynoVioUnityRequest current = request;
        return current != null ? current.getTransactionId() : "";
    }

    /**
     * Sends a later event to the given method of the game object the last request named.
     */
    public void sendMessage(String methodName, NativeMessage message) {
        CynoVioUnityRequest current = request;
        // With no request yet, or no callback from the callback info, the event is dropped.
        UnityCallback callback = current != null ? current.getCallbackInfo().toCallback(methodName) : null;
        if (callback != null) {
            callback.onCallback(message.toString());
        }
    }
}
