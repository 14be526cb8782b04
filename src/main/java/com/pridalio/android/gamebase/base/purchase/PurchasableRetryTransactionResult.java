package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Result type of Purchase.retryPendingTransactions: the callback carries no data on success, only
 * the error on failure.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
}
