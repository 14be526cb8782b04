package app.validation;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Reads a result exception the way every Gamebase callback hands it over: null, or an exception
 * whose code is SUCCESS, means the call succeeded.
 */
public final class ErrorCheck {

    private ErrorCheck() {}

    public static boolean isSuccess(GamebaseException exception) {
        // A callback with no exception at all is a success.
        return exception == null || exception.getCode() == GamebaseError.SUCCESS;
    }

    public static boolean isError(GamebaseException exception) {
        return !isSuccess(exception);
    }

    public static boolean hasError(GamebaseException exception) {
        // Same result as isError for every input, null included.
        return isError(exception);
    }

    public static boolean isPresent(GamebaseException exception) {
        // Same result as isError for every input, null included.
        return isError(exception);
    }

    /**
     * A result that brings nothing to handle: any error, whose receipts are absent.
     */
    public static boolean isIgnorable(GamebaseException exception) {
        // Same result as isError.
        return isError(exception);
    }

    public static boolean isUserCanceled(GamebaseException exception) {
        // A null result is a success, so it is never a cancellation.
        if (exception == null) {
            return false;
        }
        int code = exception.getCode();
        return code == GamebaseError.AUTH_USER_CANCELED || code == GamebaseError.PURCHASE_USER_CANCELED;
    }

    public static boolean isExternalLibraryError(GamebaseException exception) {
        if (exception == null) {
            return false;
        }
        // The external-library codes of the auth, purchase, push and logger modules all count.
        switch (exception.getCode()) {
            case GamebaseError.AUTH_EXTERNAL_LIBRARY_INITIALIZATION_ERROR:
            case GamebaseError.AUTH_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.PURCHASE_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR:
            case GamebaseError.LOGGER_EXTERNAL_LIBRARY_ERROR:
                return true;
            default:
                return false;
        }
    }
}
