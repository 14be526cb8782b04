/*
 * Carries one purchase outcome: a status code, a message, an optional cause and a receipt.
 */
package com.pridalio.android.gamebase.base.purchase.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

data class PurchasableResult(
    val code: Int,
    val message: String,
    val cause: Throwable?,
    val receipt: PurchasableReceipt?
) : ValueObject() {
    /**
     * Only the code decides success; a code of zero counts as success even if receipt is null.
     */
    val isSuccess: Boolean get() = code == 0
    val isFailure: Boolean get() = !isSuccess
}
