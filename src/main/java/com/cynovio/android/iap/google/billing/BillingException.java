package com.cynovio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * A billing library call that ended with an error result (or with no result at all).
 */
public class BillingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Transient: the result is not kept when the exception is serialized.
     */
    private final transient BillingResult result;

    public BillingException(@NonNull BillingResult result) {
        // The exception message is the library's debug message.
        super(result.getDebugMessage());
        this.result = result;
    }

    @NonNull
    public BillingResult getResult() {
        return result;
    }
}
