package app.launching;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHeader {
    private final JSONObject json;
    private boolean success;
    private int resultCode;
    private String resultMessage;

    ResponseHeader(String rawData) throws JSONException {
        this(new JSONObject(rawData));
    }

    /**
     * A missing "header" object throws. Missing fields default to false, -1 and an empty string.
     */
    ResponseHeader(JSONObject json) throws JSONException {
        JSONObject header = json.getJSONObject("header");
        success = header.optBoolean("isSuccessful", false);
        resultCode = header.optInt("resultCode", -1);
        resultMessage = header.optString("resultMessage", "");
        this.json = json;
    }

    /**
     * Extracts a LaunchInfo instance from the server response.
     *
     * @return The launch information from the server.
     * If there is no launching data, it returns null.
     * @throws JSONException If the launching data cannot be parsed.
     */
    LaunchInfo getLaunchInfo() throws JSONException {
        // This reads "launching" from the top-level JSON, not from inside the header.
        JSONObject launching = json.optJSONObject("launching");

        if (launching == null) {
            return null;
        }

        return new LaunchInfo(launching);
    }

    int getResultCode() {
        return resultCode;
    }

    String getResultMessage() {
        return resultMessage;
    }

    /**
     * Both the flag and a result code of 0 are required. Either one alone counts as failure.
     */
    boolean isSuccessful() {
        return success && resultCode == 0;
    }
}
