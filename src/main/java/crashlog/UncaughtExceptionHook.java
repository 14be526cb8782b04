/*
 * Installs itself as the process-wide default uncaught exception handler. It forwards each crash
 * to the registered callback, then passes the crash on to whatever handler was installed before,
 * so the existing crash behaviour still runs afterwards.
 */
package crashlog;

import app.core.ConsoleLogger;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class UncaughtExceptionHook implements ExceptionHook, Thread.UncaughtExceptionHandler {

    private final AtomicBoolean handling = new AtomicBoolean(false);
    private Thread.UncaughtExceptionHandler previousHandler;
    private ExceptionCallback exceptionCallback;

    @Override
    public void register(ExceptionCallback exceptionCallback) {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.exceptionCallback = exceptionCallback;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ConsoleLogger.debug("UncaughtExceptionHandler",
                "uncaughtException: {" +
                        "\nThread: " + thread +
                        "\nThrowable: " + throwable +
                        "\nStackTrace: " + Log.getStackTraceString(throwable) +
                        "\n}");

        // The flag blocks reentry. A throwable that arrives while another is being handled,
        // whether from another thread or while the callback or previous handler is running, is
        // only logged.
        if (handling.getAndSet(true)) {
            return;
        }

        try {
            if (exceptionCallback != null) {
                exceptionCallback.onException(throwable);
            }
        } catch (Exception e) {
            // Only Exception is caught, so an Error from the callback propagates, though the
            // finally block still runs first.
            ConsoleLogger.error("UncaughtExceptionHandler", "An error occurred in the uncaught exception handler.", e);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }

            handling.set(false);
        }
    }
}
