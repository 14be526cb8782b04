package util;

import android.os.Looper;

/**
 * Preconditions of the client libraries: the thread a method must run on and the arguments it
 * needs. Each failed check throws.
 */
public final class ThreadChecker {

    private ThreadChecker() {}

    /**
     * Compares threads by identity, so this holds only on the main looper's own thread.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        checkMainThread("This method should be called from the UI thread.");
    }

    public static void checkMainThread(String message) {
        if (!isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkWorkerThread() {
        checkWorkerThread("This method should not be called from the UI thread.");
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

    /**
     * Returns its argument so the check can sit inline, for example in an assignment.
     */
    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    /**
     * Null and "" both throw IllegalArgumentException, not NullPointerException. A blank string
     * such as " " passes.
     */
    public static String checkNotEmpty(String string, String message) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return string;
    }

    /**
     * The same check under a second name; both throw on null and on "".
     */
    public static String checkNotNullOrEmpty(String string, String message) {
        return checkNotEmpty(string, message);
    }
}
