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

/**
 * Wraps the raw IAP code b() in the cause, so it survives even when the mapping below collapses it
 * to 4201.
 */
internal fun ErrorInfo.toGamebaseException(domain: String): GamebaseException {
    // IAP 결과 코드를 Gamebase 에러 코드로 변환한다.
    val errorCode = when (this.b()) {
        // Only 1 and 106 get dedicated codes; every other IAP code becomes 4201, so a new code
        // needs its own branch to be told apart.
        1 -> 4002
        106 -> 4007
        else -> 4201
    }
    val exception = GamebaseException("CynoVioIap", this.b(), this.c(), this.a())
    return GamebaseError.newError(domain, errorCode, exception)
}

internal fun toPurchasableItem(product: ProductItem): PurchasableItem {
    return PurchasableItem().apply {
        marketItemId = product.c()
        itemSeq = parseItemSeq(product.d())
        productType = product.f()
        itemName = product.e()
        localizedDescription = product.b()
        isActive = product.g()
    }
}

internal fun toPurchasableItemDetails(productDetails: ProductDetail): PurchasableItem {
    return PurchasableItem().apply {
        itemSeq = parseItemSeq(productDetails.d())
        price = productDetails.k()
        currency = productDetails.m()
        itemName = productDetails.e()
        marketItemId = productDetails.c()
        productType = productDetails.f()
        isActive = productDetails.g()
        localizedPrice = productDetails.j()
        // Title reuses e(), the same value as itemName.
        localizedTitle = productDetails.e()
        localizedDescription = productDetails.b()
    }
}

internal fun toPurchasableReceipt(purchase: PurchaseItem): PurchasableReceipt {
    return PurchasableReceipt().apply {
        itemSeq = parseItemSeq(purchase.k())
        marketItemId = purchase.j()
        // The product id is read from JSON in the "gamebasePayload" field and is null when that
        // field is absent or not valid JSON.
        gamebaseProductId = parseGamebaseProductId(purchase.d("gamebasePayload"))
        price = purchase.h()
        currency = purchase.i()
        paymentSeq = purchase.g()
        purchaseToken = purchase.a()
        productType = purchase.l()
        paymentId = purchase.f()
        originalPaymentId = purchase.e()
        payload = purchase.b()
        purchaseTime = purchase.m()
        expiryTime = purchase.c()
        userId = purchase.p()
        purchaseType = purchase.n()
        storeCode = purchase.o()
    }
}

internal fun toPurchasableSubscriptionStatus(status: SubscriptionStatus): PurchasableSubscriptionStatus {
    return PurchasableSubscriptionStatus().apply {
        storeCode = status.q()
        paymentId = status.f()
        originalPaymentId = status.e()
        paymentSeq = status.g()
        marketItemId = status.j()
        itemSeq = parseItemSeq(status.k())
        productType = status.l()
        userId = status.r()
        price = status.h()
        currency = status.i()
        purchaseToken = status.a()
        purchaseType = status.n()
        purchaseTime = status.m()
        expiryTime = status.c()
        payload = status.b()
        statusCode = status.o()
        statusDescription = status.p()
        gamebaseProductId = parseGamebaseProductId(status.d("gamebasePayload"))
    }
}

/**
 * Never throws. Null or empty input, malformed JSON, or a missing key all yield null, e.g.
 * {"gamebaseProductId":"p1"} gives "p1".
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
 * Empty, non-numeric or out-of-range text gives -1 instead of throwing, e.g. "12" gives 12 and ""
 * gives -1.
 */
private fun parseItemSeq(str: String): Long {
    return str.toLongOrNull() ?: -1L
}
