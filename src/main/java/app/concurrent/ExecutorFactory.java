/*
 * Each create call builds a new single-thread executor whose one worker is a daemon thread with
 * the stored name, so it does not keep the JVM alive.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes a single-thread executor whose thread carries the given name.
 */
public class ExecutorFactory {
    private final String name;

    public ExecutorFactory(String name) {
        this.name = name;
    }

    /**
     * Every call makes a separate executor, so callers that want one queue must keep and share the
     * returned instance.
     */
    public Executor create() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
