/*
 * Gates tagged messages to ConsoleLogger behind a static flag that starts false; setEnabled
 * switches it for every caller in the process.
 */
package logging.endpoint;

import app.core.ConsoleLogger;

public class LogRelaySwitch {
    private static boolean enabled;

    public static void log(String tag, String message) {
        if (enabled) {
            ConsoleLogger.log(tag, message);
        }
    }

    public static void setEnabled(boolean enabled) {
        LogRelaySwitch.enabled = enabled;
    }
}
