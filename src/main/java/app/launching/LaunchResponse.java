package app.launching;

import http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchResponse extends HttpResponse {
    /**
     * @return JSON String
     */
    @Override
    public String toString() {
        try {
            String body = getBody();

            // putOpt omits entries whose value is null, so a missing message or body leaves that
            // key out.
            return (new JSONObject())
                    .putOpt("code", getCode())
                    .putOpt("message", getMessage())
                    .putOpt("body", (null != body)
                            ? new JSONObject(getBody())
                            : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when the body is not valid JSON, so the parent's plain text is used instead.
        return super.toString();
    }
}
