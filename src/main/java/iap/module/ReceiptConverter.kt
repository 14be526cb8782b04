/*
 * Converts IAP store results into Gamebase types. Error results become GamebaseException, product
 * items and details become PurchasableItem, purchases become PurchasableReceipt, and subscription
 * statuses become PurchasableSubscriptionStatus. Each converter copies fields across, and all of
 * them share two private parsers: parseItemSeq for the numeric item sequence, and
 * parseGamebaseProductId for the product id held as JSON in the "gamebasePayload" extra. The
 * object keeps no state, so its methods can be called in any order.
 */
package iap.module

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import iap.purchase.ErrorInfo
import iap.purchase.ProductDetail
import iap.purchase.ProductItem
import iap.purchase.PurchaseItem
import iap.purchase.SubscriptionStatus
import org.json.JSONObject

object ReceiptConverter {

    /**
     * Wraps the raw IAP code in the cause, so it survives even when the mapping below collapses it
     * to 4201.
     */
    fun toGamebaseException(result: ErrorInfo, domain: String): GamebaseException {
        // IAP 결과 코드를 Gamebase 에러 코드로 변환한다.
        val errorCode = when (result.code) {
            // Code 1 maps to 4002 and code 106 to 4007. For example, result.code 106 yields
            // errorCode 4007, while the wrapped exception still carries 106.
            1 -> 4002
            106 -> 4007
            else -> 4201
        }
        // The raw IAP code, message and cause go into this inner exception, which is passed to
        // GamebaseError.newError together with the caller's domain and the mapped code.
        val exception = GamebaseException("CynoVioIap", result.code, result.message, result.cause)
        return GamebaseError.newError(domain, errorCode, exception)
    }

    /**
     * Copies only identity and status fields, so price, currency and the localized fields keep
     * PurchasableItem's defaults, unlike in fromProductDetail.
     */
    fun fromProductItem(product: ProductItem): PurchasableItem {
        return PurchasableItem().apply {
            marketItemId = product.productId
            itemSeq = parseItemSeq(product.productSeq)
            productType = product.productType
            itemName = product.productName
            localizedDescription = product.description
            isActive = product.isActivated
        }
    }

    /**
     * Fills the same fields as fromProductItem, plus price, currency and the localized price,
     * title and description.
     */
    fun fromProductDetail(productDetails: ProductDetail): PurchasableItem {
        return PurchasableItem().apply {
            itemSeq = parseItemSeq(productDetails.productSeq)
            price = productDetails.price
            currency = productDetails.currency
            itemName = productDetails.productName
            marketItemId = productDetails.productId
            productType = productDetails.productType
            isActive = productDetails.isActivated
            localizedPrice = productDetails.localizedPrice
            // Title reuses the product name, the same value as itemName.
            localizedTitle = productDetails.productName
            localizedDescription = productDetails.description
        }
    }

    /**
     * Some store fields are renamed on the way: accessToken becomes purchaseToken,
     * developerPayload becomes payload and productId becomes marketItemId.
     */
    fun toReceipt(purchase: PurchaseItem): PurchasableReceipt {
        return PurchasableReceipt().apply {
            itemSeq = parseItemSeq(purchase.productSeq)
            marketItemId = purchase.productId
            // gamebaseProductId is read from JSON in the purchase's "gamebasePayload" extra and is
            // null when that extra is null, empty or not parsable.
            gamebaseProductId = parseGamebaseProductId(purchase.getExtra("gamebasePayload"))
            price = purchase.price
            currency = purchase.currency
            paymentSeq = purchase.paymentSeq
            purchaseToken = purchase.accessToken
            productType = purchase.productType
            paymentId = purchase.paymentId
            originalPaymentId = purchase.originalPaymentId
            payload = purchase.developerPayload
            purchaseTime = purchase.purchaseTime
            expiryTime = purchase.expiryTime
            userId = purchase.userId
            purchaseType = purchase.purchaseType
            storeCode = purchase.storeCode
        }
    }

    /**
     * Uses the same renames as toReceipt and also copies the status code and status description.
     */
    fun toSubscriptionStatus(status: SubscriptionStatus): PurchasableSubscriptionStatus {
        return PurchasableSubscriptionStatus().apply {
            storeCode = status.storeCode
            paymentId = status.paymentId
            originalPaymentId = status.originalPaymentId
            paymentSeq = status.paymentSeq
            marketItemId = status.productId
            itemSeq = parseItemSeq(status.productSeq)
            productType = status.productType
            userId = status.userId
            price = status.price
            currency = status.currency
            purchaseToken = status.accessToken
            purchaseType = status.purchaseType
            purchaseTime = status.purchaseTime
            expiryTime = status.expiryTime
            payload = status.developerPayload
            statusCode = status.statusCode
            statusDescription = status.statusDescription
            gamebaseProductId = parseGamebaseProductId(status.getExtra("gamebasePayload"))
        }
    }

    /**
     * Returns the "gamebaseProductId" string from the JSON text. For example,
     * '{"gamebaseProductId":"p1"}' gives "p1", while '{}' or text that is not JSON gives null.
     */
    private fun parseGamebaseProductId(pendingId: String?): String? {
        if (pendingId.isNullOrEmpty()) return null
        return try {
            val json = org.json.JSONObject(pendingId)
            if (json.has("gamebaseProductId")) json.getString("gamebaseProductId") else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Null, empty, non-numeric or out-of-range text gives -1 instead of throwing, e.g. "12" gives 12 and ""
     * gives -1.
     */
    private fun parseItemSeq(str: String?): Long {
        return str?.toLongOrNull() ?: -1L
    }
}
