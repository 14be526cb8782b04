/*
 * Parses the collector's reply in the constructor, so a LogResponse exists only for a body whose
 * header can be read; the getters then return the parsed fields.
 */
package com.cynovio.android.logger.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector's answer to a batch: {"header": {"isSuccessful", "resultCode", "resultMessage"},
 * "resultList": [per-log results]}.
 */
public class LogResponse {
    private final boolean successful;
    private final int code;
    private final String message;
    private final List<LogResult> results;

    LogResponse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // header and its isSuccessful are required, and a missing one throws JSONException, which
        // the client reports as a RESPONSE failure.
        JSONObject header = json.getJSONObject("header");
        successful = header.getBoolean("isSuccessful");
        // resultCode and resultMessage are optional and default to -1 and null.
        code = header.optInt("resultCode", -1);
        message = header.optString("resultMessage", null);
        JSONArray list = json.optJSONArray("resultList");
        // A missing resultList gives null rather than an empty list, while an empty array gives an
        // empty list, so callers of getResults() must handle null.
        if (list == null) {
            results = null;
        } else {
            results = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                results.add(new LogResult(list.getJSONObject(i)));
            }
        }
    }

    public boolean isSuccessful() {
        return successful;
    }

    public List<LogResult> getResults() {
        return results;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
