package me

import billing.PurchasableData
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import org.json.JSONObject

/**
 * A listener of GamebaseToastIap's results (addListener); each kind below is told of its own event.
 */
interface ToastIapListener

/** The item list of a store was asked for; settings are the IAP init settings. */
interface InitSettingsListener : ToastIapListener {
    /**
     * Unlike the other results, this carries no receipt; the settings and the error are both
     * nullable.
     */
    fun onInitSettings(appKey: String, purchaseInitSettings: JSONObject?, e: GamebaseException?)
}

/** Unconsumed receipts were read (or one receipt's product lookup failed). */
interface ProductsResultListener : ToastIapListener {
    /**
     * Either list or single item may be null, as the kind of result decides.
     */
    fun onProductsResult(appKey: String, purchasable: PurchasableData?, purchasables: List<PurchasableReceipt>?, e: GamebaseException?)
}

/** A purchase ended, by item sequence or by Gamebase product id. */
interface PurchaseResultListener : ToastIapListener {
    /**
     * Which of productSeq and productId is given depends on how the purchase was started.
     */
    fun onPurchaseResult(
        appKey: String, storeCode: String, productSeq: Long?, productId: String?, payload: String?,
        purchasableReceipt: PurchasableReceipt?, e: GamebaseException?
    )
}

/** A receipt that the store holds for the user (activated or not consumed). */
interface PurchaseReceiptListener : ToastIapListener {
    /**
     * Carries no app key and no error, and the receipt is never null.
     */
    fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt)
}
