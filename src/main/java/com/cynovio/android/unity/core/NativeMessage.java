package com.cynovio.android.unity.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply to Unity: {"header": {"uri", "transactionId", "isSuccessful", "resultCode", "resultMessage"},
 * "payload": {...}}. A builder starts successful with result code 0.
 */
public class NativeMessage {
    private final JSONObject json;

    private NativeMessage(JSONObject json) {
        this.json = json;
    }

    /** A reply of an action to its current request (the action's URI). */
    public static Builder newBuilder(UnityAction action) {
        // String.valueOf turns a null URI into "null" instead of failing. The transaction id is ""
        // before the action has run any request.
        return new Builder(String.valueOf(action.getUri()), action.getTransactionId());
    }

    /** A reply to the given request (its own URI, with the path variables filled in). */
    public static Builder newBuilder(CynoVioUnityRequest request) {
        return new Builder(request.getUri(), request.getTransactionId());
    }

    public boolean isSuccessful() {
        // Reads the header built by build(); the payload plays no part.
        return json.optJSONObject("header").optBoolean("isSuccessful");
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {
        private final String uri;
        private final String transactionId;
        private boolean success = true;
        private int resultCode;
        /**
         * The defaults are success, code 0 and an empty message, so a plain build() reports
         * success.
         */
        private String resultMessage = "";
        private final JSONObject payload = new JSONObject();

        private Builder(String uri, String transactionId) {
            this.uri = uri;
            this.transactionId = transactionId;
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
            return this;
        }

        /** A payload value; a null value leaves the key out. */
        public Builder put(String key, Object value) {
            try {
                // putOpt skips a null key or value, so an earlier value under that key stays in
                // place.
                payload.putOpt(key, value);
            } catch (JSONException e) {
                // Only logged; the reply is built without this key and shows no error.
                UnityLog.e("NativeMessage", "Cannot put " + key, e);
            }
            return this;
        }

        public NativeMessage build() {
            JSONObject header = new JSONObject();
            JSONObject message = new JSONObject();
            try {
                header.put("uri", uri);
                // A null transactionId or resultMessage leaves that key out of the header, because
                // put with null removes it.
                header.put("transactionId", transactionId);
                header.put("isSuccessful", success);
                header.put("resultCode", resultCode);
                header.put("resultMessage", resultMessage);
                message.put("header", header);
                message.put("payload", payload);
            } catch (JSONException e) {
                UnityLog.e("NativeMessage", "Cannot build message", e);
            }
            return new NativeMessage(message);
        }
    }
}
