/*
 * Forwards a tagged message to ConsoleLogger only while the static enabled flag, which starts
 * false, is true.
 */
package logging.endpoint;

import app.core.ConsoleLogger;

public class LogRelay {
    private static boolean enabled;

    public static void log(String tag, String message) {
        if (enabled) {
            ConsoleLogger.log(tag, message);
        }
    }
}
