package iap.purchase;

import android.util.Log;

/**
 * Console log of the in-app purchase library (not the analytics logger app.iap.logging.IapLogger).
 */
public final class IapLogger {
    private IapLogger() {
    }

    public static void debug(String tag, String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        // The log method runs at debug priority.
        debug(tag, message);
    }
}
