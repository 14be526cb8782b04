/*
 * Thin static wrappers over android.util.Log. Each method passes the tag and message straight to
 * the matching logcat level, and the WithCause variants add the throwable's stack trace.
 */
package core;

import android.util.Log;

/**
 * Console logger of the client libraries: each call goes to logcat under the caller's tag.
 */
public final class CoreLogger {
    /**
     * The private constructor means only the static methods are used.
     */
    private CoreLogger() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void infoWithCause(String tag, String message, Throwable cause) {
        Log.i(tag, message, cause);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warningWithCause(String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }
}
