package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class MainThreadRunner {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {}

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void run(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        run(runnable);
    }

    /**
     * Always queues, even on the main thread, unlike run.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * delayMillis is a minimum; the runnable runs no earlier than that.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
