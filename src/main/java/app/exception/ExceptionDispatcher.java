package app.exception;

/**
 * Hands a failure to the registered handler. With no handler the failure is thrown to the caller.
 */
public class ExceptionDispatcher {

    private volatile ExceptionHandler handler;

    public void setHandler(ExceptionHandler handler) {
        this.handler = handler;
    }

    public void dispatch(Exception e) {
        // Read once, so a handler cleared meanwhile is not called through null.
        ExceptionHandler current = handler;
        if (current != null) {
            current.handle(e);
            return;
        }
        // Runtime exceptions are rethrown as they are; checked ones are wrapped in
        // IllegalStateException.
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new IllegalStateException(e);
    }
}
