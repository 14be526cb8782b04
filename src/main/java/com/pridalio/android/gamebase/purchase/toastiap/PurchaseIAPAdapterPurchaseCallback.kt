/*
 * Turns a resolved market item id into a store purchase and reports the outcome to the caller's
 * receipt callback. invoke builds a PurchaseInfo carrying the Gamebase payload and hands it to
 * IapDelegate, whose result lambda goes to onPurchaseResponse. Every shown exit path clears the
 * adapter's processing-purchase flag before the callback runs, whether the failure comes as an
 * input error, a caught exception or a store result.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException

import iap.module.ReceiptConverter

import app.purchase.isValidReceipt


import gamebase.iap.IapDelegate

import org.json.JSONObject

import purchase.PurchaseInfo

import iap.purchase.ErrorInfo

internal class PurchaseIAPAdapterPurchaseCallback(
    private val gamebasePayload: JSONObject,
    private val activity: Activity,
    private val storeCode: String,
    private val adapter: PurchaseIAPAdapter,
    private val callback: Function2<PurchasableReceipt?, GamebaseException?, Unit>,
) : Function2<String?, GamebaseException?, Unit> {
    /**
     * Receives a market item id or an error, the same pair
     * PurchaseIAPAdapterRequestProductIdCallback reports; with no error, marketItemId must be
     * non-null or the !! below throws.
     */
    override fun invoke(marketItemId: String?, e: GamebaseException?) {
        if (e != null) {
            adapter.setProcessingPurchase(isProcessingPurchase = false)
            callback.invoke(null, e)
            return
        }

        val purchaseInfo: PurchaseInfo = PurchaseInfo.Builder()
            .setProductId(marketItemId!!)
            .setGamebasePayload(gamebasePayload.toString())
            .build()

        try {
            // Only the two exception types caught below are mapped to Gamebase errors; any other
            // exception propagates out of invoke.
            IapDelegate.instance.purchase(
                activity,
                storeCode,
                purchaseInfo,
            ) { resultStoreCode, result, receipt ->
                onPurchaseResponse(adapter, callback, resultStoreCode, result, receipt)
            }
        } catch (ipe: GbIapInProgressException) {
            adapter.setProcessingPurchase(isProcessingPurchase = false)
            // Wraps the in-progress exception as the cause of error code 4003 in the adapter's
            // domain.
            callback.invoke(
                null,
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter",
                    4003,
                    ipe,
                ),
            )
        } catch (nse: GbIapServiceNotInitException) {
            adapter.setProcessingPurchase(isProcessingPurchase = false)
            // The adapter builds the error for an uninitialised IAP service.
            callback.invoke(null, adapter.createGbIapServiceNotInitGamebaseError(nse))
        }
    }

    companion object {
        /**
         * Kept in the companion, so the store's result lambda passes adapter and callback in
         * explicitly.
         */
        private fun onPurchaseResponse(
            adapter: PurchaseIAPAdapter,
            callback: Function2<PurchasableReceipt?, GamebaseException?, Unit>,
            resultStoreCode: String,
            result: ErrorInfo,
            receipt: PurchasableReceipt?,
        ) {
            adapter.setProcessingPurchase(isProcessingPurchase = false)

            if (result.isSuccess()) {
                Logger.d("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $receipt")

                // The caller gets the receipt before validation; an invalid receipt is still
                // delivered and only reported afterward, when an internal reporter exists.
                callback.invoke(receipt, null)

                if (!isValidReceipt(receipt)) {
                    GamebaseCore.getInstance().internalReport?.reportPurchaseInvalidReceipt(receipt)
                }
            } else {
                // A failed store result is converted to a GamebaseException in the adapter's
                // domain and passed on with a null receipt.
                val error = ReceiptConverter.toGamebaseException(
                    result,
                    "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter"
                )
                Logger.w("PurchaseIAPAdapter", "purchase.onPurchaseResponse() is failed : $error")

                callback.invoke(null, error)
            }
        }
    }
}
