package logger;

import app.core.ConsoleLogger;

/**
 * A helper class to process log.
 *
 */
public final class LogHelper {

    /**
     * Output log message to console
     *
     * @param tag the string that represents a tag
     * @param message the string for log data
     */
    public static void log(String tag, String message) {
        // Output goes to the console only; nothing here reaches the log queue or the server.
        ConsoleLogger.log(tag, message);
    }

}
