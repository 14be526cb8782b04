package logger;

import android.content.Context;

import app.core.ConsoleLogger;
import app.core.SdkInfo;
import crashlog.CrashLog;
import crashlog.UserFieldsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide logger: one {@link LoggerService} for the project key it is initialized with,
 * with crash reporting when the config asks for it. It takes the application context that the
 * core initialize stored in {@link SdkInfo}. Calls made before initialize are dropped with a
 * console warning.
 */
public final class GlobalLogger {
    private static final String TAG = "GlobalLogger";

    /**
     * Volatile, so callers that read it outside the lock see the service once initialize has set
     * it.
     */
    private static volatile LoggerService service;

    private GlobalLogger() {
    }

    /**
     * Only the first call takes effect; later ones keep the logger already made.
     */
    public static synchronized void initialize(LoggerConfig config) {
        // The config of a later call is ignored, even when it differs from the first.
        if (service != null) {
            ConsoleLogger.warn(TAG, "The logger is already initialized.");
            return;
        }
        Context context = SdkInfo.getApplicationContext();
        // This throws rather than dropping the call, because the logger cannot be built without
        // the application context.
        if (context == null) {
            throw new IllegalStateException("The SDK must be initialized before the logger.");
        }
        // A null config throws NullPointerException here.
        service = new LoggerService(context, config.getProjectKey(), config.getServiceZone(),
                config.isCrashReporterEnabled());
    }

    public static boolean isInitialized() {
        return service != null;
    }

    /**
     * Reads the field once, so the null check and the call that follows use the same service.
     * Returns null after warning when the logger is not initialized.
     */
    private static LoggerService service(String call) {
        LoggerService current = service;
        if (current == null) {
            ConsoleLogger.warn(TAG, call + " was called before the logger was initialized.");
        }
        return current;
    }

    public static void log(LogEntry entry) {
        LoggerService current = service("log");
        if (current != null) {
            current.send(entry);
        }
    }

    public static void logCrash(CrashLog crashLog) {
        LoggerService current = service("logCrash");
        if (current != null) {
            current.sendReport(crashLog);
        }
    }

    /**
     * Sends a handled exception as a crash log, with the message among its user fields.
     */
    public static void logException(String message, Throwable throwable, Map<String, ?> userFields) {
        LoggerService current = service("logException");
        if (current != null) {
            // A new map, so the caller's map is never changed and null user fields are accepted.
            Map<String, Object> fields = new HashMap<>();
            if (userFields != null) {
                fields.putAll(userFields);
            }
            // Put after the user fields, so a user field named "message" is replaced by the
            // message.
            fields.put("message", message);
            current.logError(null, throwable, fields);
        }
    }

    /**
     * The provider is asked for user fields each time a crash report is built (crash reporting on).
     */
    public static void setCrashListener(UserFieldsProvider provider) {
        LoggerService current = service("setCrashListener");
        if (current != null) {
            current.setCrashListener(provider);
        }
    }

    public static void setUserField(String key, Object value) {
        LoggerService current = service("setUserField");
        if (current != null) {
            current.setAttribute(key, value);
        }
    }

    public static void setLoggerListener(LoggerListener2 listener) {
        LoggerService current = service("setLoggerListener");
        if (current != null) {
            current.setListener(listener);
        }
    }
}
