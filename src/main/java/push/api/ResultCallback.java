package push.api;

import com.cynovio.android.push.CynoVioPushException;

/**
 * Result of a push server call; called on a worker thread.
 */
public interface ResultCallback<T> {
    /**
     * Called on the client's worker thread, not the main thread.
     */
    void onSuccess(T result);

    /**
     * The code is the server's result code, or -1 or -2 for failures on the client side.
     */
    void onFailure(CynoVioPushException exception);
}
