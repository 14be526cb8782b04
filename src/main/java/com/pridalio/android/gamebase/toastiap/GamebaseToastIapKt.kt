/*
 * Extension helpers for the toast IAP layer. A broadcast hook asks the purchasable handler for
 * consumable purchases and forwards only the newest Promo receipt to every event handler. A
 * suspend wrapper turns the callback-based purchase into a paired result. A concurrent pass fills
 * product ids on device purchases through a web-socket product lookup.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.logReport
import app.util.TermsOutcome
import app.util.Utility
import app.validation.ErrorCheck
import billing.PurchasableData
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Shared exception for a null web-socket reply, built from the toast IAP domain string and code
 * 4999.
 */
val webSocketNullResponseError: GamebaseException = GamebaseError.newErrorWithAppendMessage(
    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap",
    4999,
    "webSocket response is null"
)

internal fun GamebaseToastIap.onReceivedBroadcast(handler: GamebaseToastPurchasable) {
    onReceivedBroadcastInternal(handler)
}

private fun GamebaseToastIap.onReceivedBroadcastInternal(handler: GamebaseToastPurchasable) {
    // Store codes in this list may proceed with a null activity; entries that Utility resolves to
    // null are dropped.
    var nullableStoreCodeList: List<String?> = listOf("GOOGLE_PLAY_STORE")
    
    // any null storeCode item will be ignored
    nullableStoreCodeList = nullableStoreCodeList.map { nullableStoreCode ->
        Utility.getStringFieldValue(
            "com.cynovio.android.iap.IapStoreCode",
            nullableStoreCode,
            true
        )
    }.filterNotNull()

    // This local copy is compared with the list and passed to the handler, so both use the same
    // value.
    val storeCode = storeCode
    val context = GamebaseCore.getInstance().getActivity()
    // Returns early only when both hold: the store is outside the list and no activity is cached.
    // A listed store goes on even with a null context.
    if (!nullableStoreCodeList.contains(storeCode) && context == null) {
        logReport(
            "GamebaseToastIap.onReceivedBroadcast",
            "'lastCachedActivity' is null in NonNull store('${
                this.storeCode
            }')",
            null
        )
        return
    }

    val configuration : PurchasableConfiguration = PurchasableConfiguration.newBuilder().build()
    // When isIgnorable accepts the exception, nothing is reported. A null list, or one with no
    // Promo receipts, also sends nothing.
    handler.requestConsumablePurchases(
        context,
        storeCode,
        configuration
    ) { list: List<PurchasableReceipt>?, exception: GamebaseException? ->
        if (ErrorCheck.isIgnorable(exception)) return@requestConsumablePurchases

        // only the latest promo receipt is reported
        list?.let { purchaseList ->
            purchaseList
                .filter { it.purchaseType == "Promo" }
                .maxByOrNull { it.purchaseTime }
                ?.let { lastPromoReceipt ->
                    GamebaseEventHandlerManager.notifyAllHandlers(
                        GamebaseEventMessage(
                            "purchaseUpdated",
                            lastPromoReceipt.toJsonString()
                        )
                    )
                }
        }
    }
}

/**
 * Suspends until the purchase callback fires, then returns the receipt and the exception together
 * as one pair instead of throwing.
 */
internal suspend fun GamebaseToastPurchasable.suspendPurchase(
    activity: Activity,
    storeCode: String,
    marketItemId: String,
    gamebaseProductId: String,
    gamebasePayload: JSONObject,
    developerPayload: String?
): Pair<PurchasableReceipt?, GamebaseException?> = suspendCoroutine { cont ->
    purchase(activity, storeCode, marketItemId, gamebaseProductId, gamebasePayload, developerPayload) { purchasableReceipt, exception ->
        cont.resume(Pair(purchasableReceipt, exception))
    }
}

internal suspend fun GamebaseToastIap.toFilledIdWithException(devicePurchaseList : List<PurchasableData>, socket: GamebaseWebSocket, storeCode : String)
: List<Pair<PurchasableData?, GamebaseException?>> = coroutineScope {
// Each purchase is resolved in its own async block. awaitAll keeps the input order, so result i
// matches devicePurchaseList[i].
devicePurchaseList.map { purchasable ->
async {
    // Only purchases that pass isAmazonWithEmptyId are looked up; the others come back unchanged
    // with a null exception.
    if (!isAmazonWithEmptyId(storeCode, purchasable.gamebaseProductId))
        return@async purchasable to null
    val userId = Gamebase.getUserID()
    // Fills userId on the shared PurchasableData in place, and only when it is missing and a user
    // is logged in.
    if(userId != null && (purchasable.userId.isNullOrEmpty()))
        purchasable.userId = userId

    val marketItemId = purchasable.marketItemId

    fetchProductsById(socket, marketItemId)
        .toSingleProduct(storeCode, marketItemId)
        .run {
            when(this) {
                is TermsOutcome.Success -> {
                    val gamebaseProduct = value
                    // Mutates the caller's object, so the filled id is also visible through
                    // devicePurchaseList.
                    purchasable.gamebaseProductId = gamebaseProduct.gamebaseProductId
                    purchasable to null
                }
                is TermsOutcome.Fail -> {
                    val exception = value
                    logReport(
                        "List<PurchasableData>?.toFilledIdWithException",
                        exception?.message,
                        exception
                    )
                    // A failed lookup yields null data plus the exception, so the output list
                    // still has one entry per input.
                    null to value
                }
            }

        }
}
}.awaitAll()
}
