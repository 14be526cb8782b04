package app.exception;

/**
 * Receives the argument-check failures that ArgumentChecks hands to its dispatcher once it is
 * registered with ArgumentChecks.registerListener.
 */
public abstract class ExceptionHandler {
    /**
     * Runs on the thread that dispatched; whatever it throws reaches that caller.
     */
    public abstract void handle(Exception e);
}
