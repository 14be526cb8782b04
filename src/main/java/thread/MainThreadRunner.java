package thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread: right away when already there, else posted to its looper.
 */
public final class MainThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    public static void post(Runnable runnable) {
        // Runs inline on the main thread, so the runnable may finish before post returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
