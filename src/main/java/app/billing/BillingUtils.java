/*
 * Builds BillingResult values and classifies them by response code alone. Code 0 is success, and
 * every other code counts as an error, including userCanceled's 1.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public class BillingUtils {
    static BillingResult buildResult(int errorCode, String message) {
        return BillingResult.newBuilder()
                .setResponseCode(errorCode)
                .setDebugMessage(message)
                .build();
    }

    public static boolean isError(BillingResult errorCode) {
        return !isSuccess(errorCode);
    }

    public static boolean isSuccess(BillingResult errorCode) {
        return errorCode.getResponseCode() == 0;
    }
}
