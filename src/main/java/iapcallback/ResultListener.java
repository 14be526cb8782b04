package iapcallback;

/**
 * Receives the result of a task: the outcome and, on success, the value.
 */
public interface ResultListener<R, T> {
    /**
     * Expect value to be null when result is not a success.
     */
    void onResult(R result, T value);
}
