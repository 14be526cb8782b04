/*
 * Parses a server reply once and answers status questions from its "header" object and the
 * optional "result.traceError" object. The constructor throws JSONException when "header" is
 * missing, while "result" and "traceError" are optional. Subclasses read their own payload through
 * getRoot. Missing or null values fall back to fixed defaults, so the status getters never throw.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {

    private final String rawJson;
    private final JSONObject root;

    private final JSONObject header;

    /**
     * Stays null when "result" or "traceError" is missing or is not an object; hasTraceError and
     * both trace getters depend on this null.
     */
    private JSONObject traceError;

    MobillResponse(@NonNull String json) throws JSONException {
        this.rawJson = json;
        this.root = new JSONObject(json);
        this.header = this.root.getJSONObject("header");

        JSONObject result = this.root.optJSONObject("result");
        if (result != null) {
            this.traceError = result.optJSONObject("traceError");
        }
    }

    int getResultCode() {
        // A missing key, a JSON null or a non-numeric value all give 9, the same value
        // MobillResults uses for unknown errors. For example, {"resultCode":"x"} yields 9.
        return (this.header.isNull("resultCode") ? 9 : this.header.optInt("resultCode", 9));
    }

    @NonNull
    public JSONObject getRoot() {
        return this.root;
    }

    @Nullable
    String getResultMessage() {
        // isNull is checked first so that a JSON null gives a Java null.
        return (this.header.isNull("resultMessage") ? null : this.header.optString("resultMessage", null));
    }

    int getTraceErrorCode() {
        // Gives 0 when there is no traceError, -1 when its code is absent, null or non-numeric,
        // and otherwise the code. A returned 0 cannot tell "no trace" from a literal code 0, so
        // use hasTraceError for that.
        return (this.traceError != null ?
                (this.traceError.isNull("code") ? -1 : this.traceError.optInt("code", -1)) :
                0);
    }

    @Nullable
    String getTraceErrorMessage() {
        return this.traceError != null ?
                (this.traceError.isNull("message") ? null : this.traceError.optString("message", null)) :
                null;
    }

    boolean hasTraceError() {
        return this.traceError != null;
    }

    boolean isFailure() {
        return !isSuccessful();
    }

    boolean isSuccessful() {
        // Both conditions must hold: {"resultCode":0} alone is a failure, because optBoolean
        // defaults to false.
        return getResultCode() == 0 && this.header.optBoolean("isSuccessful");
    }

    @Nullable
    public String toJson(int indentSpaces) {
        try {
            // Re-serializes the parsed tree; the result is null only if serialization throws.
            return this.root.toString(indentSpaces);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the text exactly as received, not the re-serialized form.
        return this.rawJson;
    }

}
