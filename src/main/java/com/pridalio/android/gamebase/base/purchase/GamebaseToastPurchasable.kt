/*
 * Declares the store purchase contract that an implementation must fulfil. Only init reports its
 * error by returning it; every other method reports through a listener that gets either results or
 * a GamebaseException. The store code is passed to each request separately from the one in the
 * init configuration.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import org.json.JSONObject

/**
 * Keep tells the shrinker to retain this interface.
 */
@Keep
interface GamebaseToastPurchasable {
    fun init(config: GamebaseToastIapConfiguration): GamebaseException?
    fun requestProductDetails(activity: Activity, storeCode: String, listener: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit)
    /**
     * Unlike the other request methods, this one accepts a null Activity.
     */
    fun requestConsumablePurchases(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)
    fun requestActivatedPurchases(activity: Activity, storeCode: String, configuration: PurchasableConfiguration, listener: (List<PurchasableReceipt>?, GamebaseException?) -> Unit)
    fun requestSubscriptionsStatus(activity: Activity, storeCode: String, configuration: PurchasableConfiguration, listener: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit)
    /**
     * This overload identifies the item by market and Gamebase product ids and allows a null
     * developer payload.
     */
    fun purchase(activity: Activity, storeCode: String, marketItemId: String, gamebaseProductId: String, gamebasePayload: JSONObject, developerPayload: String?, listener: (PurchasableReceipt?, GamebaseException?) -> Unit)
    /**
     * This overload identifies the item only by its numeric itemSeq.
     */
    fun purchase(activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject, listener: (PurchasableReceipt?, GamebaseException?) -> Unit)
}
