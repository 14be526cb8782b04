/*
 * Runs each CallbackTask on a background ExecutorService, single-threaded by default, so tasks run
 * one at a time in submission order and each callback fires on that worker thread. shutdown
 * interrupts the running task and returns queued ones unrun.
 */
package iap.purchase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executor
 */
public class TaskExecutor {

    private final ExecutorService executor;

    public TaskExecutor() {
        this(Executors.newSingleThreadExecutor());
    }

    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> void execute(CallbackTask<T> task, final iapcallback.ResultListener<ErrorInfo, T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.dispatchResult(callback);
            }
        });
    }

    public List<Runnable> shutdown() {
        return executor.shutdownNow();
    }
}
