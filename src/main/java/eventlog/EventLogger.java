/*
 * Writes diagnostic events of the push library to the Android log, one JSON line each. log builds
 * the JSON object and picks the log priority. Every other public method is a shortcut that fixes
 * the level and fills in some of the fields. Fields whose value is null are left out by putOpt, so
 * an event carries only the values the caller had.
 */
package eventlog;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Diagnostic events of the push library (failed registrations, token refreshes, empty messages,
 * failed delivery receipts): each event is written to the log as one JSON line under the tag
 * "CynoVioPushEvent".
 */
public final class EventLogger {
    private static final String TAG = "CynoVioPushEvent";

    private EventLogger() {
    }

    public static void log(Context context, EventLevel level, String command, String message, String pushType,
                           String userId, String token, Map<String, Object> details, Throwable cause) {
        // The event is built inside try, so a JSONException, such as a non-finite Double in
        // details, stops only the remaining puts. The fields already added are still logged.
        JSONObject event = new JSONObject();
        try {
            event.put("level", level.name())
                    .put("command", command)
                    .put("message", message)
                    .putOpt("pushType", pushType)
                    .putOpt("userId", userId)
                    .putOpt("token", token);
            // Details are merged after the fixed fields, so a details key like "token" or "level"
            // overwrites the fixed value. An entry whose value is null is skipped by putOpt and
            // leaves the earlier value in place.
            if (details != null) {
                for (Map.Entry<String, Object> entry : details.entrySet()) {
                    event.putOpt(entry.getKey(), entry.getValue());
                }
            }
            if (cause != null) {
                event.put("cause", cause.toString());
            }
        } catch (JSONException ignored) {
        }
        // This runs even when building stopped partway. priorityOf turns the level into the Log
        // priority.
        Log.println(priorityOf(level), TAG, event.toString());
    }

    public static void logError(Context context, String command, String message, String pushType,
                                String userId, String token, Map<String, Object> details, Throwable cause) {
        log(context, EventLevel.ERROR, command, message, pushType, userId, token, details, cause);
    }

    public static void logFailure(Context context, String command, String message, Map<String, Object> details,
                                  Throwable cause) {
        log(context, EventLevel.ERROR, command, message, null, null, null, details, cause);
    }

    /**
     * oldToken goes into details, so a null old token is simply missing from the event.
     */
    public static void logTokenRefresh(Context context, String command, String message, String pushType,
                                       String userId, String token, String oldToken) {
        Map<String, Object> details = new java.util.HashMap<>();
        details.put("oldToken", oldToken);
        log(context, EventLevel.INFO, command, message, pushType, userId, token, details, null);
    }

    public static void logEvent(Context context, String category, String message, Map<String, Object> details,
                                Throwable cause) {
        log(context, EventLevel.WARN, category, message, null, null, null, details, cause);
    }

    /**
     * url, request and response become ERROR details, and the category is logged in the command
     * field.
     */
    public static void report(Context context, String category, String message, String url, String request,
                              String response, Throwable cause) {
        Map<String, Object> details = new java.util.HashMap<>();
        details.put("url", url);
        details.put("request", request);
        details.put("response", response);
        log(context, EventLevel.ERROR, category, message, null, null, null, details, cause);
    }

    /**
     * Maps each level to the Log priority of the same name. The default branch is the one that
     * handles ERROR.
     */
    private static int priorityOf(EventLevel level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            default:
                return Log.ERROR;
        }
    }
}
