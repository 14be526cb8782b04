/*
 * Answers every IapModule request with a not-supported module error from IapResults and never
 * contacts a store. Results are posted through MainThreadRunner instead of being delivered inline.
 * The query methods reply to the listener passed in with each call. purchase replies only to the
 * listener kept by setResultsListener, so that listener has to be set beforehand for purchase
 * failures to reach anyone.
 */
package iap.module

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import iap.purchase.IapResults
import util.MainThreadRunner
import purchase.PurchaseFailure
import purchase.PurchaseInfo

internal class UninitializedIapStore(override val storeCode: String) : IapModule {
    /**
     * Holds only the most recent listener and is null until setResultsListener runs.
     */
    private var listener: PurchaseResultsListener? = null

    /**
     * Fixed at false, and nothing in this class changes it.
     */
    override fun isInitialized(): Boolean = false

    override fun setResultsListener(listener: PurchaseResultsListener) {
        this.listener = listener
    }

    override fun preload() {}

    /**
     * Both arguments after the error are null, since no store was queried.
     */
    override fun queryPurchases(activity: Activity?, listener: ProductsListener) {
        MainThreadRunner.run {
            listener.onProductsResult(
                storeCode,
                IapResults.createNotSupportedModuleError(), null, null
            )
        }
    }

    override fun consumePurchase(activity: Activity?, parameter: PurchasableConfiguration, listener: ReceiptsListener) {
        MainThreadRunner.run {
            listener.onReceiptsResult(
                storeCode,
                IapResults.createNotSupportedModuleError(), null
            )
        }
    }

    override fun queryPurchasable(activity: Activity?, parameter: PurchasableConfiguration, listener: ReceiptsListener) {
        MainThreadRunner.run {
            listener.onReceiptsResult(
                storeCode,
                IapResults.createNotSupportedModuleError(), null
            )
        }
    }

    override fun queryUnfinishedPurchasesWithFilter(
        activity: Activity?,
        isServerQuery: Boolean,
        listener: SubscriptionStatusesListener
    ) {
        MainThreadRunner.run {
            listener.onSubscriptionStatusesResult(
                storeCode,
                IapResults.createNotSupportedModuleError(), null
            )
        }
    }

    /**
     * Returns not supported module error only. purchase doesn't have
     * an event listener.
     */
    override fun purchase(activity: Activity, parameter: PurchaseInfo) {
        // The failure carries the error and a null second argument, and it is sent out as a
        // one-element list.
        val purchaseFailure = PurchaseFailure(IapResults.createNotSupportedModuleError(), null)
        val failures = ArrayList<PurchaseFailure>()
        failures.add(purchaseFailure)

        MainThreadRunner.run {
            // If setResultsListener was never called, this failure is dropped without notice.
            listener?.onPurchaseResults(storeCode, failures)
        }
    }

    /**
     * There is nothing to release here, and the stored listener is kept.
     */
    override fun dispose() {
    }
}
