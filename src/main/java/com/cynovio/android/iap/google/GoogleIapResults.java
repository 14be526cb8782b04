package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.cynovio.android.iap.google.billing.BillingException;

import iap.purchase.DefaultResults;
import iap.purchase.ErrorInfo;

/**
 * Results of the billing library as the library's results: the billing response code is kept
 * as the code (0 success, 1 user canceled, 7 item already owned, 8 item not owned, ...).
 */
class GoogleIapResults {

    @NonNull
    static ErrorInfo fromBillingResult(@NonNull BillingResult result) {
        // Success maps to the shared SUCCESS result.
        if (result.getResponseCode() == 0) {
            return DefaultResults.SUCCESS;
        }
        return new ErrorInfo(result.getResponseCode(), result.getDebugMessage(), null);
    }

    /**
     * Unlike fromBillingResult, this always makes an error result, even for code 0, and it carries
     * the exception as the cause.
     */
    @NonNull
    static ErrorInfo fromBillingException(@NonNull BillingException exception) {
        BillingResult result = exception.getResult();
        return new ErrorInfo(result.getResponseCode(), result.getDebugMessage(), exception);
    }
}
