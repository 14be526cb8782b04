package iap.module

import android.app.Activity
import core.IapService
import iap.purchase.ErrorInfo
import iap.purchase.ProductDetail
import iap.purchase.ProductItem
import iap.purchase.PurchaseItem
import iap.purchase.PurchaseRequest
import iap.purchase.QueryOptions
import iap.purchase.SubscriptionStatus

/**
 * The store's IapService in the calling form of IapModuleImpl: each query hands its result (and
 * null data on failure) to a Kotlin callback on the main thread.
 */
class IapServiceWrapper internal constructor(private val service: IapService) {

    fun setUserId(userId: String?) {
        service.setUserId(userId)
    }

    fun setup(callback: (ErrorInfo) -> Unit) {
        service.startSetup { result -> callback(result) }
    }

    /**
     * The purchases not consumed yet.
     */
    fun queryReceipts(activity: Activity?, options: QueryOptions, callback: (ErrorInfo, List<PurchaseItem>?) -> Unit) {
        // The receipts here are the consumable purchases.
        service.queryConsumablePurchases(options) { result, purchases -> callback(result, purchases) }
    }

    /**
     * The purchases still active (subscriptions).
     */
    fun queryHistory(activity: Activity?, options: QueryOptions, callback: (ErrorInfo, List<PurchaseItem>?) -> Unit) {
        // The history here is the activated purchases, not a record of past purchases.
        service.queryActivatedPurchases(options) { result, purchases -> callback(result, purchases) }
    }

    fun querySubscriptionStatuses(activity: Activity?, includeExpired: Boolean, callback: (ErrorInfo, List<SubscriptionStatus>?) -> Unit) {
        service.querySubscriptionsStatus(includeExpired) { result, statuses -> callback(result, statuses) }
    }

    fun launchPurchaseFlow(activity: Activity, request: PurchaseRequest) {
        service.launchPurchaseFlow(activity, request)
    }

    fun queryProducts(activity: Activity?, callback: (ErrorInfo, List<ProductDetail>?, List<ProductItem>?) -> Unit) {
        // When the service hands back null products, both lists reach the callback as null.
        service.queryProducts { result, products -> callback(result, products?.products, products?.invalidProducts) }
    }

    fun dispose() {
        service.dispose()
    }
}
