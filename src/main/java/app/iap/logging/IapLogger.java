/*
 * Defines how in-app billing tasks are logged: every call is tagged with a task type, action, log
 * type and user, and may add an exception, a purchase record, or both.
 */
package app.iap.logging;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.GoogleIapApi;
import com.cynovio.android.iap.google.IapAccount;

public abstract class IapLogger {

    /**
     * Each call builds a new IapLoggerImpl bound to the given config; nothing is cached.
     */
    public static IapLogger create(GoogleIapApi config) {
        return new IapLoggerImpl(config);
    }

    public abstract void logTask(
            String taskType,
            String action,
            String logType,
            IapAccount user);

    public abstract void logTaskFailure(
            String taskType,
            String action,
            String logType,
            IapAccount user,
            IapException exception);

    public abstract void logTaskError(
            String taskType,
            String action,
            String logType,
            IapAccount user,
            IapException exception,
            PurchaseRecord record);

    public abstract void logTaskResult(
            String taskType,
            String action,
            String logType,
            IapAccount user,
            PurchaseRecord record);

}
