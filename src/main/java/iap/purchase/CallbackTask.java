package iap.purchase;

import com.cynovio.android.iap.IapException;

import java.util.concurrent.Callable;

/**
 * callback 호출하는 task.
 *
 * @param <T> result Object
 */
public abstract class CallbackTask<T> implements Callable<T> {

    /**
     * Runs call() on the current thread and hands the callback either SUCCESS with the result or
     * e.getResult() with null. Only IapException is caught; runtime exceptions propagate to the caller.
     */
    public void dispatchResult(iapcallback.ResultListener<ErrorInfo, T> callback) {
        try {
            callback.onResult(DefaultResults.SUCCESS, call());
        } catch (IapException e) {
            callback.onResult(e.getResult(), null);
        }
    }

    abstract public T call() throws IapException;
}
