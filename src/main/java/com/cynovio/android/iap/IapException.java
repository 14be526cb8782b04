package com.cynovio.android.iap;

import iap.purchase.ErrorInfo;

/**
 * Service Exception
 */
public class IapException extends Exception {
    private static final long serialVersionUID = -5986015274432632336L;

    private final ErrorInfo mResult;

    /**
     * The message takes the form "code:message", and the cause comes from the result. The result
     * must not be null.
     */
    public IapException(ErrorInfo result) {
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * Returns the result of the Service.
     *
     * @return the result of the Service
     */
    public ErrorInfo getResult() {
        return mResult;
    }
}
