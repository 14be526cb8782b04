/*
 * Fixed BillingResult values for outcomes this package reports itself. noResponse, noData and
 * error all use code 6, so callers can tell them apart only by the debug message.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public final class BillingResponses {
    public static final BillingResult success = BillingUtils.buildResult(0, "Success.");
    public static final BillingResult userCanceled = BillingUtils.buildResult(1, "User canceled.");

    public static final BillingResult clientNull = BillingUtils.buildResult(5, "Billing client can't be null.");
    public static final BillingResult noResponse = BillingUtils.buildResult(6, "No response.");
    public static final BillingResult noData = BillingUtils.buildResult(6, "No data.");
    public static final BillingResult error = BillingUtils.buildResult(6, "Error.");
}
