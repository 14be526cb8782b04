/*
 * Wraps one entry of resultList and reads each field when asked. A missing isSuccessful counts as
 * failed, a missing resultCode is -1, and missing strings are null.
 */
package com.cynovio.android.logger.api;

import org.json.JSONObject;

/**
 * The collector's answer for one log, keyed by the log's transactionID.
 */
public class LogResult {
    private final JSONObject json;

    LogResult(JSONObject json) {
        this.json = json;
    }

    public String getString(String key) {
        return json.optString(key, null);
    }

    public boolean isSuccessful() {
        return json.optBoolean("isSuccessful", false);
    }

    public int getCode() {
        return json.optInt("resultCode", -1);
    }

    public String getMessage() {
        return json.optString("resultMessage", null);
    }
}
