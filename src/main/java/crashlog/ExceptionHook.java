/*
 * Registration point through which a crash monitor receives exceptions by way of
 * ExceptionCallback.
 */
package crashlog;

public interface ExceptionHook {

    void register(ExceptionCallback exceptionCallback);

    interface ExceptionCallback {

        void onException(Throwable throwable);
    }

}
