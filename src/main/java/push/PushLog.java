/*
 * Static facade that forwards push logging to CoreLogger at verbose, info, debug and warning
 * levels.
 */
package push;

import core.CoreLogger;

public class PushLog {
    public static void verbose(String tag, String message) {
        CoreLogger.verbose(tag, message);
    }

    public static void info(String tag, String message) {
        CoreLogger.info(tag, message);
    }

    /**
     * With a null cause it logs a plain info message instead of calling the cause-taking variant.
     */
    public static void logWithCause(String tag, String message, Throwable cause) {
        if (cause == null) {
            CoreLogger.info(tag, message);
        } else {
            CoreLogger.infoWithCause(tag, message, cause);
        }
    }

    public static void debug(String tag, String message) {
        CoreLogger.debug(tag, message);
    }

    public static void warning(String tag, String message) {
        CoreLogger.warning(tag, message);
    }

    /**
     * Same null-cause fallback as logWithCause, but at warning level.
     */
    public static void warningWithCause(String tag, String message, Throwable cause) {
        if (cause == null) {
            CoreLogger.warning(tag, message);
        } else {
            CoreLogger.warningWithCause(tag, message, cause);
        }
    }
}
