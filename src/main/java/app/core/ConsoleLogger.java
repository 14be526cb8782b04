/*
 * Static pass-throughs to android.util.Log, one per level, each with the given tag.
 */
package app.core;

import android.util.Log;

/**
 * The client libraries' console output (logcat).
 */
public final class ConsoleLogger {

    private ConsoleLogger() {
    }

    /**
     * log and info both write at INFO level.
     */
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * This overload also hands the Throwable to Log.e, which adds its stack trace to the entry.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
