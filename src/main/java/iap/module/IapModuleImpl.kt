/*
 * Connects an in-app purchase service to the app's purchase listener interfaces for one store
 * code. preload must run on the UI thread before any query or purchase. It builds the service from
 * the app key, the store code and a zone derived from serviceZone, and registers resultCallback.
 * Purchase-flow results then arrive in resultCallback, are wrapped as PurchaseFailure entries and
 * go to whatever PurchaseResultsListener is set at that moment. Query methods check the store code
 * and activity, then call getIapService, which throws before preload and after dispose. They pass
 * each returned item through ReceiptConverter and drop items it turns into null.
 */
package iap.module

import android.app.Activity
import android.content.Context
import com.cynovio.android.iap.IapServices
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import util.MainThreadRunner
import util.ThreadChecker
import app.core.SdkInfo
import core.ServiceZone
import iap.purchase.IapResults
import install.InstallListener
import install.InstallResult
import install.OneStoreInstaller
import purchase.PurchaseFailure
import purchase.PurchaseInfo
import core.ServiceConfig
import iap.purchase.ErrorInfo
import iap.purchase.IapListeners
import iap.purchase.IapLogger
import iap.purchase.ProductDetail
import iap.purchase.ProductItem
import iap.purchase.PurchaseItem
import iap.purchase.PurchaseRequest
import iap.purchase.QueryOptions
import iap.purchase.SubscriptionStatus

/**
 * IAP 모듈 구현 클래스입니다.
 */
class IapModuleImpl(context: Context, val appKey: String, override val storeCode: String, val serviceZone: String) : IapModule {

    /**
     * Only the application context is kept; preload hands it to the service builder.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Null before preload and after dispose: getIapService throws while it is null, and preload
     * throws while it is not.
     */
    private var iapService: IapServiceWrapper? = null
    /**
     * Set as soon as setup has been started, whatever the setup callback later reports; cleared by
     * dispose and read by isInitialized.
     */
    private var initialized: Boolean = false
    /**
     * Last activity given to purchase; resultCallback uses it only for the OneStore install
     * prompt, and nothing here ever clears it.
     */
    private var activity: Activity? = null
    /**
     * Cleared by dispose, so results arriving afterwards are dropped by the safe call in
     * resultCallback.
     */
    private var resultListener: PurchaseResultsListener? = null

    /**
     * Every incoming result becomes one PurchaseFailure, successes included, so the list length
     * always equals the input length. Example: on ONESTORE, one success plus one result with code
     * 302 gives two entries, one install request, then one listener call.
     */
    private val resultCallback: IapListeners.ResultCallback =
        IapListeners.ResultCallback { purchases ->
            var needToInstall = false
            val purchaseFailureList = ArrayList<PurchaseFailure>()

            for (purchaseData in purchases) {
                // Stays null when the result failed or carries no purchase.
                var appReceipt: PurchasableReceipt? = null
                if (purchaseData.isSuccess()) {
                    val receipt = purchaseData.getPurchase()
                    receipt?.let {
                        appReceipt = ReceiptConverter.toReceipt(it)
                    }
                }

                purchaseFailureList.add(PurchaseFailure(purchaseData, appReceipt))
                // One entry with code 302 is enough; the install is requested once after the loop,
                // not once per entry.
                if (purchaseData.getCode() == RESULT_INSTALL_REQUIRED) {
                    needToInstall = true
                }
            }

            // OneStore 설치 필요 처리
            if (ONE_STORE == storeCode && needToInstall) {
                val act = activity
                // With no activity stored by purchase, or a finishing one, the install prompt is
                // skipped but results are still delivered.
                if (act != null && !act.isFinishing()) {
                    OneStoreInstaller.requestInstall(act, object : InstallListener {
                        override fun onInstallResult(result: InstallResult) {
                            IapLogger.info(TAG, "Install Result : " + result.getMessage())
                        }
                    })
                }
            }

            // 결과 전달
            resultListener?.onPurchaseResults(storeCode, purchaseFailureList)
        }

    /**
     * Matching is exact and case-sensitive: "beta" gives BETA, but "Beta" or any unknown value
     * falls back to REAL.
     */
    private fun resolvePhase(phase: String): ServiceZone {
        return when (phase) {
            "alpha" -> ServiceZone.ALPHA
            "beta" -> ServiceZone.BETA
            "real" -> ServiceZone.REAL
            else -> ServiceZone.REAL
        }
    }

    /**
     * True only for a null activity on a store other than "GG" (compared ignoring case); GG calls
     * go on with a null activity.
     */
    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && !"GG".equals(storeCode, ignoreCase = true)
    }

    /**
     * Used by consumePurchase and queryPurchases after their listener has been called; unlike
     * resultCallback it does not check whether the activity is finishing.
     */
    private fun installOneStoreIfNeeded(activity: Activity?, iapResult: ErrorInfo) {
        if (ONE_STORE == storeCode &&
            iapResult.getCode() == RESULT_INSTALL_REQUIRED &&
            activity != null) {
            OneStoreInstaller.requestInstall(activity, object : InstallListener {
                override fun onInstallResult(result: InstallResult) {
                    IapLogger.info(TAG, "Install Result : " + result.getMessage())
                }
            })
        }
    }

    /**
     * Each call copies the current user id from SdkInfo into the service, so a user change after
     * preload applies to the next request.
     */
    @Throws(GbIapServiceNotInitException::class)
    @Synchronized
    fun getIapService(): IapServiceWrapper {
        if (iapService == null) {
            throw GbIapServiceNotInitException(
                "The IapService is not valid. " +
                        "You must activate the service by calling GbIapModule.initialize()."
            )
        }
        iapService!!.setUserId(SdkInfo.getUserId())
        return iapService!!
    }

    @Synchronized
    override fun preload() {
        IapLogger.info(TAG, "Initialize the TOAST In-app purchase service ($storeCode).")

        // A second preload without dispose throws instead of replacing the existing service.
        ThreadChecker.checkMainThread("ToastIapModule#initialize() method should be called from the UI thread")
        if (iapService != null) {
            // 이미 초기화됨
            throw IllegalStateException("_service is already created.")
        }

        // The resultCallback registered here is the only path by which launchPurchaseFlow results
        // reach resultListener.
        val builder = ServiceConfig.newBuilder(appContext)
            .setAppKey(appKey)
            .setStoreCode(storeCode)
            .setServiceZone(resolvePhase(serviceZone))
            .setResultCallback(resultCallback)

        val newService = IapServiceWrapper(
            IapServices.newService(builder.build())
        )

        newService.setUserId(SdkInfo.getUserId())
        // The setup outcome is only logged; it changes neither iapService nor initialized.
        newService.setup { result: ErrorInfo ->
            if (result.isSuccess()) {
                IapLogger.debug(TAG, "In-app purchase service setup process successful ($storeCode).")
            } else {
                IapLogger.error(
                    TAG,
                    "Failed to setup in-app purchase service ($storeCode): " + result.getMessage()
                )
            }
        }
        iapService = newService
        initialized = true
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun consumePurchase(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // This error reaches the listener directly on the calling thread, while queryPurchasable
        // posts its errors to the main thread.
        if (isActivityMissing(activity)) {
            val errorResult = IapResults.invalidParameter("Activity cannot be null.")
            listener.onReceiptsResult(storeCode, errorResult, null)
            return
        }

        val queryOptions = QueryOptions.newBuilder()
            .setAllStores(configuration.isAllStores())
            .build()

        // A success with a null list gives the listener null, and a success with an empty list
        // gives an empty list; the listener runs before any install request.
        getIapService().queryReceipts(activity, queryOptions) { result: ErrorInfo, purchases: List<PurchaseItem>? ->
            var applicationReceipts: MutableList<PurchasableReceipt>? = null
            if (result.isSuccess() && purchases != null) {
                applicationReceipts = ArrayList()
                for (purchaseData in purchases) {
                    val receipt =
                        ReceiptConverter.toReceipt(purchaseData)
                    if (receipt != null) {
                        applicationReceipts.add(receipt)
                    }
                }
            }
            listener.onReceiptsResult(storeCode, result, applicationReceipts)

            installOneStoreIfNeeded(activity, result)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryPurchasable(
        activity: Activity?,
        configuration: PurchasableConfiguration,
        listener: ReceiptsListener
    ) {
        // Non-GG stores are rejected when isAllStores() is false or activity is null, both posted
        // to the main thread; GG skips both checks.
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            if (false == configuration.isAllStores()) {
                MainThreadRunner.post { listener.onReceiptsResult(storeCode, IapResults.notSupported("Subscription products are currently supported by Google Play Store only."),null) }
                return
            }

            if (activity == null) {
                val errorResult = IapResults.invalidParameter("Activity cannot be null.")
                MainThreadRunner.post { listener.onReceiptsResult(storeCode, errorResult,null) }
                return
            }

        }

        val queryOptions = QueryOptions.newBuilder()
            .setAllStores(configuration.isAllStores())
            .build()

        // Queries history instead of current receipts and, unlike consumePurchase, never triggers
        // the OneStore install.
        getIapService().queryHistory(activity, queryOptions) { result: ErrorInfo, purchases: List<PurchaseItem>? ->
            var applicationReceipts: MutableList<PurchasableReceipt>? = null
            if (result.isSuccess() && purchases != null) {
                applicationReceipts = ArrayList()
                for (purchaseData in purchases) {
                    val receipt =
                        ReceiptConverter.toReceipt(purchaseData)
                    if (receipt != null) {
                        applicationReceipts.add(receipt)
                    }
                }
            }
            listener.onReceiptsResult(storeCode, result, applicationReceipts)
        }
    }


    @Synchronized
    override fun dispose() {
        IapLogger.info(TAG, "Dispose the In-app purchase service. ($storeCode).")

        // After dispose, queries and purchase throw until preload runs again; the stored activity
        // is kept.
        ThreadChecker.checkMainThread("GbIapModule#dispose() method should be called from the UI thread")

        // 결과 수신 Listener 해제
        resultListener = null

        // 서비스 리소스 해제
        iapService?.dispose()
        if (iapService != null) {
            iapService = null
        }
        initialized = false
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryUnfinishedPurchasesWithFilter(
        activity: Activity?,
        isCachedFirst: Boolean,
        listener: SubscriptionStatusesListener
    ) {
        // 구독 상품은 Google Play 스토어에서만 지원됨
        if (!"GG".equals(storeCode, ignoreCase = true)) {
            // Non-GG stores return here before getIapService, so they get this result even when
            // preload never ran.
            MainThreadRunner.post { listener.onSubscriptionStatusesResult(storeCode, IapResults.notSupported("Subscription products are currently supported by Google Play Store only."),null) }
            return
        }

        // Statuses that ReceiptConverter turns into null are dropped; on failure the listener gets
        // null.
        getIapService().querySubscriptionStatuses(activity, isCachedFirst) { result: ErrorInfo, subscriptionStatuses: List<SubscriptionStatus>? ->
            var appSubscriptionStatuses: MutableList<PurchasableSubscriptionStatus>? = null

            if (result.isSuccess() && subscriptionStatuses != null) {
                appSubscriptionStatuses = ArrayList()
                for (subscriptionStatusData in subscriptionStatuses) {
                    val subStatus =
                        ReceiptConverter.toSubscriptionStatus(subscriptionStatusData)
                    if (subStatus != null) {
                        appSubscriptionStatuses.add(subStatus)
                    }
                }
            }

            listener.onSubscriptionStatusesResult(storeCode, result, appSubscriptionStatuses)
        }
    }


    /**
     * The result does not come back from this call; it arrives later through resultCallback. The
     * activity is stored before getIapService, so it is kept even if that call throws.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun purchase(activity: Activity, purchaseInfo: PurchaseInfo) {
        // Activity 저장 (결과 수신을 위해 필요)
        this.activity = activity

        // 구매 요청 빌드
        val builder = PurchaseRequest.newBuilder()
            .setProductId(purchaseInfo.productId)
            .putExtra("gamebasePayload", purchaseInfo.gamebasePayload)
            .setDeveloperPayload(purchaseInfo.developerPayload)

        // Throws GbIapServiceNotInitException if preload has not run or dispose has cleared the
        // service.
        getIapService().launchPurchaseFlow(activity, builder.build())
    }

    @Synchronized
    override fun isInitialized(): Boolean {
        return initialized;
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryPurchases(activity: Activity?, listener: ProductsListener) {
        if (isActivityMissing(activity)) {
            val errorResult = IapResults.invalidParameter("Activity cannot be null.")
            listener.onProductsResult(storeCode, errorResult, null, null)
            return
        }

        // The two lists are converted separately: each stays null if the service returned null for
        // it, and both stay null on failure.
        getIapService().queryProducts(activity) { result: ErrorInfo, productDetails: List<ProductDetail>?, productItems: List<ProductItem>? ->
            var applicationProductDetails: MutableList<PurchasableItem>? = null
            var applicationProductItems: MutableList<PurchasableItem>? = null

            if (result.isSuccess()) {

                // 상품 정보 처리
                if (productDetails != null) {
                    applicationProductDetails = ArrayList()
                    for (productDetail in productDetails) {
                        val applicationProductDetail = ReceiptConverter.fromProductDetail(productDetail)
                        if (applicationProductDetail != null) {
                            applicationProductDetails.add(applicationProductDetail)
                        }
                    }
                }

                // 상품 항목 정보 처리
                if (productItems != null) {
                    applicationProductItems = ArrayList()
                    for (productItem in productItems) {
                        val applicationProductItem = ReceiptConverter.fromProductItem(productItem)
                        if (applicationProductItem != null) {
                            applicationProductItems.add(applicationProductItem)
                        }
                    }
                }

            }

            listener.onProductsResult(storeCode, result, applicationProductDetails, applicationProductItems)

            // Runs after the listener for any result, including failures, but acts only on
            // ONESTORE with code 302.
            installOneStoreIfNeeded(activity, result)
        }
    }

    /**
     * Holds a single listener; a new call replaces the previous one, and dispose clears it.
     */
    override fun setResultsListener(listener: PurchaseResultsListener) {
        this.resultListener = listener
    }

    companion object {
        private const val TAG = "GbIapModuleImpl"
        /**
         * Compared to storeCode exactly and case-sensitively, unlike the "GG" checks, which ignore
         * case.
         */
        private const val ONE_STORE = "ONESTORE"

        // OneStore 앱 설치가 필요함을 나타내는 결과 코드
        private const val RESULT_INSTALL_REQUIRED = 302
    }

}
