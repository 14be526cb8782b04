/*
 * Holds results that the library returns as ErrorInfo, with codes 3200 and 3300 to 3302. Only
 * PURCHASE_IN_PROGRESS is a shared instance; each factory call builds a new object.
 */
package iap.purchase;

import androidx.annotation.NonNull;

/**
 * Results the library reports without an exception.
 */
public final class IapResults {
    public static final ErrorInfo PURCHASE_IN_PROGRESS =
            new ErrorInfo(3200, "Another purchase is already in progress.", null);

    private IapResults() {
    }

    @NonNull
    public static ErrorInfo notSupported(String message) {
        // The caller's message is passed through unchanged.
        return new ErrorInfo(3300, message, null);
    }

    @NonNull
    public static ErrorInfo invalidParameter(String message) {
        return new ErrorInfo(3301, message, null);
    }

    @NonNull
    public static ErrorInfo createNotSupportedModuleError() {
        return new ErrorInfo(3302, "The store module is not supported or not initialized.", null);
    }
}
