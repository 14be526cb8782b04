package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor of the push library's background work (such as image downloads).
 */
public final class TaskExecutors {
    /**
     * Threads are made on demand and reused; idle ones end after sixty seconds, and their number
     * has no limit.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    private TaskExecutors() {
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }
}
