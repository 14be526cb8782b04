/*
 * Converts a BillingException from the billing layer into an IapException whose ErrorInfo comes
 * from GoogleIapResults.fromBillingException.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.google.billing.BillingException;

/**
 * Converter of IAP Exception.
 */
public class GoogleExceptionMapper {

    static IapException toIapException(BillingException exception) {
        return new IapException(GoogleIapResults.fromBillingException(exception));
    }
}
