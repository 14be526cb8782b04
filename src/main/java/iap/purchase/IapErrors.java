/*
 * Builds the library's own purchase errors as IapException objects. Each wraps an ErrorInfo with a
 * code, a message and, for wrapped exceptions, the cause. Fixed errors are shared constants
 * created once when the class loads. Errors that name a product, or that wrap a caught exception,
 * are built fresh by the factory methods.
 */
package iap.purchase;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapException;

/**
 * Errors raised by the library itself. Codes of the store (billing response codes, e.g. 1 user
 * canceled) and of the purchase server (e.g. 104, 105, 106) pass through unchanged; the
 * library's own errors use codes from 3000 up, so the two never meet.
 */
public final class IapErrors {
    /**
     * This is a bare code, not an exception; callers build their own ErrorInfo with it.
     */
    public static final int NETWORK_ERROR = 3000;

    /**
     * Each constant is a single instance that every caller reuses.
     */
    public static final IapException INVALID_USER_ID = create(3001, "The user ID is invalid. Log in first.");
    public static final IapException INVALID_PRICE = create(3002, "The price of the product is invalid.");
    public static final IapException INVALID_PURCHASE = create(3003, "The purchase is not in the purchased state.");
    public static final IapException NULL_PURCHASES = create(3004, "The purchase list is null.");
    public static final IapException MARKET_ID_IS_EMPTY = create(3010, "The market ID is empty.");
    public static final IapException PAYMENT_SEQUENCE_IS_EMPTY = create(3011, "The payment sequence is empty.");
    public static final IapException PRODUCT_ID_IS_EMPTY = create(3012, "The product ID is empty.");
    public static final IapException PRODUCT_SEQUENCE_IS_EMPTY = create(3013, "The product sequence is empty.");
    public static final IapException PRODUCT_TYPE_IS_EMPTY = create(3014, "The product type is empty.");
    public static final IapException USER_ID_IS_EMPTY = create(3015, "The user ID is empty.");
    public static final IapException CURRENCY_IS_NULL = create(3016, "The currency is null.");
    public static final IapException ACCESS_TOKEN_IS_NULL = create(3017, "The access token is null.");

    private IapErrors() {
    }

    /**
     * Errors built here have no cause; only the from methods attach one.
     */
    private static IapException create(int code, String message) {
        return new IapException(new ErrorInfo(code, message, null));
    }

    @NonNull
    public static IapException productNotFound(String productId) {
        // Codes 3005 to 3007 append the product id or sequence to the message. A null argument
        // appears as the text null.
        return create(3005, "The product was not found in the store: " + productId);
    }

    @NonNull
    public static IapException inactivatedProduct(String productSeq) {
        return create(3006, "The product is not activated: " + productSeq);
    }

    @NonNull
    public static IapException unregisteredProduct(String productId) {
        return create(3007, "The product is not registered or its type is not supported: " + productId);
    }

    @NonNull
    public static IapException fromInterrupted(InterruptedException e) {
        // Codes 3100 to 3103 keep the caught exception as the cause, so its details reach the
        // result.
        return new IapException(new ErrorInfo(3100, "The request was interrupted.", e));
    }

    @NonNull
    public static IapException fromJsonException(Exception e) {
        return new IapException(new ErrorInfo(3101, "JSON error: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException fromNoSuchAlgorithm(Exception e) {
        return new IapException(new ErrorInfo(3102, "Algorithm not available: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException fromThrowable(Throwable t) {
        // String.valueOf turns a null message into the text null instead of failing.
        return new IapException(new ErrorInfo(3103, String.valueOf(t.getMessage()), t));
    }

    @NonNull
    public static IapException fromErrorInfo(ErrorInfo result) {
        // Wraps the result unchanged, keeping its code, which may be a store or server code rather
        // than one from 3000 up.
        return new IapException(result);
    }
}
