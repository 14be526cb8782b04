package util;

import android.os.Looper;

/**
 * Thread and argument checks of the client libraries; each throws when its condition fails.
 */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void checkMainThread() {
        checkMainThread("This method should be called from the main thread.");
    }

    public static void checkMainThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkWorkerThread() {
        checkWorkerThread("This method should be called from a worker thread.");
    }

    public static void checkWorkerThread(String message) {
        if (isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * The main-thread check under its short name (the store setup starts there).
     */
    public static void check() {
        checkMainThread();
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNullOrEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
