/*
 * Resolves a Gamebase item sequence to a store market item id from a product-details result and
 * reports it through a two-argument callback. Valid items are searched first, then invalid ones,
 * and an upstream error is passed through unchanged.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableItem


internal class PurchaseIAPAdapterRequestProductIdCallback(
    private val callback: Function2<String?, GamebaseException?, Unit>,
    private val itemSeq: Long,
) : Function3<List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?, Unit> {
    override fun invoke(
        purchasableItems: List<PurchasableItem>?,
        invalidPurchasableItems: List<PurchasableItem>?,
        e: GamebaseException?,
    ) {
        // Null lists act as empty; the first item with a matching itemSeq wins.
        if (e == null) {
            // find itemSeq from purchasableItems
            val marketItemId: String? =
                purchasableItems?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId
            // An empty id counts as no match and falls through to the invalid list.
            if (!marketItemId.isNullOrEmpty()) {
                callback.invoke(marketItemId, null)
                return
            }

            // find itemSeq from invalidPurchasableItems
            val invalidMarketItemId: String? =
                invalidPurchasableItems?.firstOrNull { it.itemSeq == itemSeq }?.marketItemId
            // Example: itemSeq 7 found only among invalid items with id "gem_pack" yields error
            // code 3 with that id appended to the message.
            if (!invalidMarketItemId.isNullOrEmpty()) {
                val message =
                    "PurchaseIAPAdapter.requestProductId() failed invalidProduct : $invalidMarketItemId"
                Logger.e("PurchaseIAPAdapter", message)

                callback.invoke(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter",
                        3,
                        message,
                    ),
                )
                return
            }

            // No match in either list also reports code 3; only the appended message tells the two
            // cases apart.
            val message =
                "PurchaseIAPAdapter.requestProductId() failed productId is not exist : $itemSeq"
            Logger.e("PurchaseIAPAdapter", message)

            callback.invoke(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter",
                    3,
                    message,
                ),
            )
        } else {
            // The lookup error is logged and forwarded as is, with a null id.
            Logger.e(
                "PurchaseIAPAdapter",
                "PurchaseIAPAdapter.requestProductId() failed requestProductDetails : $e",
            )
            callback.invoke(null, e)
        }
    }
}
