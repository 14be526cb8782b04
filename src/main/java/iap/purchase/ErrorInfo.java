package iap.purchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result of an in-app purchase operation: code 0 is success; any other code is an error, with
 * its message and, where one exists, its cause.
 */
public class ErrorInfo {
    private final int code;
    private final String message;
    private final Throwable cause;

    public ErrorInfo(int code, @Nullable String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * This lets a subclass such as PurchaseData carry an existing result's code, message and cause
     * unchanged.
     */
    protected ErrorInfo(@NonNull ErrorInfo result) {
        this(result.code, result.message, result.cause);
    }

    @NonNull
    public static ErrorInfo success() {
        return DefaultResults.SUCCESS;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Only code 0 is success, so negative codes count as failures too.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    @Override
    public String toString() {
        // A null message or cause prints as "null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
