package app.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class CompletedFutures {
    private CompletedFutures() {
    }

    /**
     * A future that already holds the value.
     */
    public static <T> Future<T> completed(T value) {
        // Already done: get() returns at once and never blocks.
        return CompletableFuture.completedFuture(value);
    }
}
