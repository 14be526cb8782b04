/*
 * Routes in-app purchase calls to per-store modules held in one shared PurchaseContainer and sorts
 * the results those modules report back. initialize must run first: it disposes any earlier
 * container, builds a new one from the configuration and, on the main thread, gives each module
 * resultCallback and preloads it, blocking until that is done. Query and consume calls go straight
 * to the module for the given store code. purchase allows one purchase at a time and records its
 * listener, store code and product id; handlePurchaseResults hands the matching result to that
 * listener and clears this state, while every other result goes to the update listener.
 */
package gamebase.iap

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import app.validation.ZoneUtil
import util.MainThreadRunner
import iap.module.IapModule
import iap.module.PurchaseContainer
import iap.module.PurchaseResultListener
import iap.module.PurchaseResultsListener
import iap.module.ProductsListener
import iap.module.ReceiptsListener
import iap.module.SingleReceiptListener
import iap.module.SubscriptionStatusesListener
import purchase.PurchaseFailure
import purchase.PurchaseInfo
import java.net.MalformedURLException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * The constructor is private, so callers reach it only through instance, and all state lives in
 * companion fields shared by every caller.
 */
class IapDelegate private constructor() {
    companion object {
        @JvmStatic val instance: IapDelegate = IapDelegate()

        /**
         * Stays null until initialize runs, so every store call before that fails in getStoreItem.
         */
        @JvmStatic private var container: PurchaseContainer? = null
        /**
         * Set by purchase and cleared only when handlePurchaseResults delivers the pending
         * purchase's result, so a second purchase in between is rejected.
         */
        @JvmStatic private val purchaseInProgress = AtomicBoolean()
        /**
         * This field, activeStoreCode and purchaseListener are written together under lock by
         * purchase and cleared together once the pending result is delivered.
         */
        @JvmStatic private var pendingDeveloperPayload: String? = null
        @JvmStatic private var activeStoreCode: String? = null
        @JvmStatic private var purchaseListener: SingleReceiptListener? = null
        @JvmStatic private var updateListener: PurchaseResultListener? = null
        @JvmStatic private val lock = Any()
        @JvmStatic private var initialized = false
        /**
         * The one listener that startAll installs on every module, so results from every store
         * pass through handlePurchaseResults.
         */
        @JvmStatic val resultCallback = PurchaseResultsListener { storeCode, purchaseResultList -> handlePurchaseResults(storeCode, purchaseResultList) }

        /**
         * Runs on the main thread through startOnMainThread; each module gets the shared listener
         * before its preload starts.
         */
        @JvmStatic private fun startAll(container: PurchaseContainer) {
            for (module in container.modules) {
                module.setResultsListener(resultCallback)
                module.preload()
            }
        }

        @JvmStatic private fun disposeAll(container: PurchaseContainer) {
            for (module in container.modules) {
                module.dispose()
            }
        }

        /**
         * Signals while holding the lock that the waiting thread took before posting, so the
         * signal cannot fire before that thread has started to await.
         */
        @JvmStatic private fun runAndSignal(lock: ReentrantLock, runnable: Runnable, condition: Condition) {
            lock.lock()
            try {
                runnable.run()
                condition.signal()
            } finally {
                lock.unlock()
            }
        }

        // The result belonging to the pending purchase goes to its listener, all others to the update listener.
        @JvmStatic private fun handlePurchaseResults(storeCode: String, purchaseResultList: List<PurchaseFailure>) {
            // Example: active store matches and the list is [failure with receipt for item A,
            // success]; indexOfSuccessful gives 1, so the success goes to the purchase listener
            // and [failure for A] goes to the update listener.
            val remaining = purchaseResultList.toMutableList()
            // The match is case-insensitive; when no purchase is pending, activeStoreCode is null,
            // the comparison is false and every result goes to the update listener.
            val successIndex = if (storeCode.equals(activeStoreCode, ignoreCase = true)) {
                // A success wins first, then a receipt whose market item id equals the stored
                // product id.
                var index = instance.indexOfSuccessful(purchaseResultList)
                if (index == -1) {
                    val payload = pendingDeveloperPayload
                    if (payload != null) index = instance.indexOfMarketItem(purchaseResultList, payload)
                }
                // A failure without a receipt (the user's cancel, a store or server error) carries
                // no item to match; it can only be the pending purchase's own result.
                if (index == -1) index = purchaseResultList.indexOfFirst { !it.isSuccess && it.receipt == null }
                index
            }
            else {
                -1
            }
            if (successIndex != -1) {
                val result = purchaseResultList[successIndex]
                synchronized(lock) {
                    purchaseListener?.let {
                        it.onReceiptResult(storeCode, result, result.receipt)
                        pendingDeveloperPayload = null
                        activeStoreCode = null
                        purchaseListener = null
                        purchaseInProgress.set(false)
                    }
                }
                // Removed even when no purchase listener was set, so the chosen result never
                // reaches the update listener as well.
                remaining.removeAt(successIndex)
            }
            if (remaining.isNotEmpty()) {
                instance.notifyPurchaseUpdated(storeCode, remaining)
            }
        }
    }

    @Synchronized
    private fun getStoreItem(storeCode: String): IapModule {
        // Being @Synchronized, this reads container under the same monitor that initialize holds
        // while replacing it.
        val container = container ?: throw IllegalStateException("The in-app purchase service is not valid. You must activate the service by calling IapDelegate.initialize().".trimIndent())
        return container.getModule(storeCode)
    }

    private fun indexOfSuccessful(list: List<PurchaseFailure>): Int {
        for ((index, item) in list.withIndex()) if (item.isSuccess) return index
        return -1
    }

    private fun indexOfMarketItem(list: List<PurchaseFailure>, s: String?): Int {
        // Results without a receipt are skipped, and a null id matches nothing, giving -1.
        for ((index, item) in list.withIndex()) item.receipt?.let { receipt -> if (receipt.marketItemId.equals(s, ignoreCase = true)) return index }
        return -1
    }

    // Runs the task on the main thread and blocks the calling thread until it has finished.
    private fun runOnMainThreadAndWait(runnable: Runnable) {
        // On the main thread the task runs directly, since waiting for the main thread from itself
        // would never end.
        if (!MainThreadRunner.isMainThread()) {
            val lock = ReentrantLock()
            val condition = lock.newCondition()
            // The lock is taken before posting the task, so runAndSignal on the main thread blocks
            // until await releases it.
            lock.lock()
            try {
                MainThreadRunner.runOnMainThread(Runnable { runAndSignal(lock, runnable, condition) })
                // Throws InterruptedException if the waiting thread is interrupted, which
                // initialize handles for dispose but passes on for start.
                condition.await()
            } finally {
                lock.unlock()
            }
        }
        else runnable.run()
    }

    @Synchronized
    private fun notifyPurchaseUpdated(s: String, list: List<PurchaseFailure>) {
        if (updateListener != null) {
            val size = list.size
            // Each leftover result gets its own call, in list order, with the same store code.
            for (i in 0 until size) updateListener?.onPurchaseResult(s, list[i])
        }
    }

    private fun disposeOnMainThread(container: PurchaseContainer) {
        runOnMainThreadAndWait(Runnable { disposeAll(container) })
    }

    private fun startOnMainThread(container: PurchaseContainer) {
        runOnMainThreadAndWait(Runnable { startAll(container)  })
    }

    fun getSandboxUrl(configuration: GamebaseToastIapConfiguration): String? {
        // A URL is returned only when the zone is a sandbox zone and the configuration is
        // launching a sandbox; otherwise null.
        return if (ZoneUtil.isSandboxZone(configuration.zoneType) && configuration.isLaunchingSandbox) "https://sandbox-api-iap.cloud.pridalio.com"
        else null
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasable(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: ReceiptsListener) {
        getStoreItem(storeCode).queryPurchasable(activity, configuration, listener)
    }

    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, storeCode: String, params: PurchaseInfo, listener: SingleReceiptListener) {
        // compareAndSet makes the check and set one step, so of two concurrent calls only one
        // proceeds and the other throws.
        if (!purchaseInProgress.compareAndSet(false, true)) throw GbIapInProgressException("User already processing the purchase order.")
        synchronized(lock) {
            purchaseListener = listener
            activeStoreCode = storeCode
            pendingDeveloperPayload = params.productId
        }
        // The result arrives later through resultCallback, not from this call.
        getStoreItem(storeCode).purchase(activity, params)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchases(activity: Activity?, storeCode: String, listener: ProductsListener) {
        getStoreItem(storeCode).queryPurchases(activity, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryUnfinishedPurchases(activity: Activity?, storeCode: String, listener: SubscriptionStatusesListener) {
        // The unfiltered form passes false as the filter.
        queryUnfinishedPurchasesWithFilter(activity, storeCode, false, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun queryUnfinishedPurchasesWithFilter(activity: Activity?, storeCode: String, filter: Boolean, listener: SubscriptionStatusesListener) {
        getStoreItem(storeCode).queryUnfinishedPurchasesWithFilter(activity, filter, listener)
    }

    @Synchronized fun setUpdateListener(listener: PurchaseResultListener?) { updateListener = listener }

    @Throws(GbIapServiceNotInitException::class)
    fun consumePurchase(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: ReceiptsListener) {
        getStoreItem(storeCode).consumePurchase(activity, configuration, listener)
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun initialize(configuration: GamebaseToastIapConfiguration) {
        // An interrupt while disposing the old container is printed and initialization goes on to
        // build the new one.
        container?.let {
            try {
                disposeOnMainThread(it)
            }
            catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        val sandboxUrl = getSandboxUrl(configuration)
        try {
            // Outside a launching sandbox zone the purchase server stays the one its setting
            // (MobillServer.setUrl) names.
            sandboxUrl?.let { com.cynovio.android.iap.mobill.MobillServer.setUrl(it) }
        }
        catch (e: MalformedURLException) {
            // An invalid URL is ignored.
        }
        container = PurchaseContainer.create(configuration)
        // Blocks until every module has its listener and has been preloaded, then marks the
        // service initialized.
        startOnMainThread(container!!)
        initialized = true
    }

    @Synchronized
    fun isInitialized(): Boolean = initialized
}
