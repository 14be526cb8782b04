package j9;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import logger.LogLevel;

/**
 * Analytics events of the client libraries (such as the "cynovio-iap" task events): each event
 * is written, with its fields as JSON, to the device log under the event's project.
 */
public class AnalyticsLogger {
    private final String packageName;

    private AnalyticsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AnalyticsLogger create(Context context) {
        return new AnalyticsLogger(context);
    }

    public void log(String project, LogLevel level, String message, Map<String, Object> data) {
        // Only ERROR and FATAL go out at Log.ERROR; every other level, WARN included, goes out at
        // Log.INFO.
        int priority = level == LogLevel.ERROR || level == LogLevel.FATAL ? Log.ERROR : Log.INFO;
        // Null data is logged as "{}" rather than left out.
        String fields = data == null ? "{}" : new JSONObject(data).toString();
        // The project is the logcat tag.
        Log.println(priority, project, packageName + ": " + message + " " + fields);
    }
}
