/*
 * Rejects a null receipt, an empty payment sequence or purchase token, or a price of zero or
 * below.
 */
package app.purchase

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

fun isValidReceipt(receipt: PurchasableReceipt?): Boolean {
    if (receipt == null) return false
    if (receipt.paymentSeq.isNullOrEmpty()) return false
    if (receipt.purchaseToken.isNullOrEmpty()) return false
    if (receipt.price <= 0f) return false

    return true
}
