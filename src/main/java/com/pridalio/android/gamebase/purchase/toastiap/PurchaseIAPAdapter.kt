/*
 * Adapts IapDelegate.instance to the GamebaseToastPurchasable interface, turning each delegate
 * result into either receipts, items or statuses, or a GamebaseException delivered through a
 * Kotlin callback. init must run first: it checks the build, the store code and the console store
 * id, then initializes the delegate on the UI thread and records any failure in initializeResult.
 * Every request method reads that state back through getInitializeResult before doing any work.
 * Purchases are serialized by the processingPurchase flag, which both purchase overloads test and
 * set. The item-sequence purchase path turns an itemSeq into a market item id through itemSeqMap,
 * a cache that requestProductDetails rebuilds on each successful query, and a
 * GbIapServiceNotInitException thrown by the delegate becomes error code 4001.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import androidx.annotation.Keep
import com.cynovio.android.iap.IapStoreCode
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.logReport
import com.pridalio.android.gamebase.reportVersionMismatched
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.Purchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import app.util.StringUtil
import app.util.Utility
import iap.module.ReceiptConverter
import app.purchase.isValidReceipt
import gamebase.iap.IapDelegate
import purchase.PurchaseInfo
import iap.purchase.ErrorInfo
import app.validation.ErrorCheck
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Gamebase IAP 결제 요청 Adapter 클래스
 */
@Keep
class PurchaseIAPAdapter : GamebaseToastPurchasable {
    /**
     * IAP 초기화 결과
     * Gamebase IAP 예외
     */
    private var initializeResult: GamebaseException? = null

    /**
     * 결제 진행 중 여부
     * 동시에 여러번의 결제 요청 방지
     */
    private val processingPurchase = AtomicBoolean(false)

    /**
     * itemSeq 에 대한 marketItemId 를 보관하는 Map
     */
    private val itemSeqMap = ConcurrentHashMap<Long, String>()

    /**
     * 결제 진행 중인지 여부를 반환한다.
     *
     * @return 결제 진행 중인지 여부
     */
    private fun isProcessingPurchase(): Boolean {
        // Returns the shared flag that both purchase overloads test before starting and that the
        // purchase paths clear when a purchase ends or fails to start.
        return processingPurchase.get()
    }

    /**
     * 결제 진행 상태를 설정한다.
     *
     * @param isProcessingPurchase 결제 진행 중인지 상태
     */
    fun setProcessingPurchase(isProcessingPurchase: Boolean) {
        // Public, so it can be called from outside this class as well as from the purchase paths
        // here.
        processingPurchase.set(isProcessingPurchase)
    }

    /**
     * 초기화 결과를 얻는다.
     *
     * @return 초기화 결과
     */
    internal fun getInitializeResult(): GamebaseException? {
        // When ErrorCheck.isPresent accepts the stored failure, it takes priority; it is set by
        // handleInitError or by the catch in init's UI-thread block, and cleared only when
        // IapDelegate.instance.initialize returns without throwing.
        if (ErrorCheck.isPresent(initializeResult)) {
            return initializeResult
        } else if (!IapDelegate.instance.isInitialized()) {
            // With no stored error, the delegate's own state decides; this fallback error uses the
            // simple class name, while the other 4001 errors here use the full name.
            return GamebaseError.newErrorWithAppendMessage(
                PurchaseIAPAdapter::class.java.simpleName, 4001,
                "IapDelegate.isInitialized() is false."
            )
        }
        // Null means ready: no stored failure, and the delegate reports itself initialized.
        return null
    }

    /**
     * 초기화를 수행한다.
     *
     * @param gbIapConfiguration IAP 설정 정보
     * @return Adapter 버전이 맞지 않으면 [GamebaseException], 그 외에는 null 을 반환한다.
     */
    override fun init(gbIapConfiguration: GamebaseToastIapConfiguration): GamebaseException? {
        Logger.d(TAG, "init($gbIapConfiguration)")

        // The same store code drives every check below: the reflected adapter class name, the
        // supported-store list and the console store id map.
        val storeCode = gbIapConfiguration.storeCode

        // Purchase Adapter가 포함되어 있는지 체크한다.
        if (!isPurchaseAdapterIncludedInBuild(storeCode)) {
            // Each validation failure goes through handleInitError, which stores a 4001 error in
            // initializeResult and reports it; init still returns null, so the failure only
            // surfaces when a later request calls getInitializeResult.
            handleInitError(
                "Please check correct Gamebase IAP adapter (gamebase-adapter-purchase-) for $storeCode is included in the build.gradle.",
                gbIapConfiguration
            )
            return null
        }

        // Adapter Version Error check
        val oldVersionError = getAdapterVersionError()
        if (oldVersionError != null) {
            // Unlike the other checks, a version mismatch is returned directly and is not stored
            // in initializeResult, and the delegate is not initialized on this path.
            return oldVersionError
        }

        // Store module check
        if (!isAvailableStore(storeCode)) {
            // Supported codes come from Utility.getStringFieldValues on IapStoreCode, the same
            // lookup isAvailableStore uses, and that list is appended to the message.
            handleInitError(
                "The storeCode($storeCode) module is not supported by nhn cloud." +
                        "Available Store codes are " + Utility.getStringFieldValues(
                    IapStoreCode::class.java.name,
                    true
                ), gbIapConfiguration
            )
            return null
        }

        // Store Id check
        if (!gbIapConfiguration.storeIdMap.containsKey(storeCode)) {
            // The store code must also be a key in the configuration's storeIdMap; a supported
            // store that is missing there still fails initialization.
            handleInitError(
                "The storeCode($storeCode) is not defined in Gamebase IAP Console. " +
                        "Please refer to console guide. https://docs.cynovio.com/en/Game/Gamebase/en/oper-purchase/",
                gbIapConfiguration
            )
            return null
        }

        // Internal Report.
        GamebaseCore.getInstance().internalReport?.reportPurchaseInitFailed(null, null, null)

        // UI Thread에서 초기화한다.
        gbIapConfiguration.activity.runOnUiThread {
            // This block runs later when init is called off the main thread, or immediately when
            // already on it, so initializeResult may still hold an older value when init returns.
            Logger.v(TAG, "GbIapDelegate.initialize()")

            // Any exception from initialization is caught here, so nothing is thrown on the UI
            // thread; the failure is kept in initializeResult instead.
            try {
                // Gamebase IAP를 초기화한다.
                IapDelegate.instance.initialize(gbIapConfiguration)

                // 초기화가 성공하면 initializeResult 를 null 로 수정한다.
                initializeResult = null
            } catch (e: Exception) {
                e.printStackTrace()
                // An empty app key is reported with a fixed message in place of the exception
                // detail; otherwise the message carries the exception text and its stack trace as
                // a string.
                val initFailMessage: String = if (gbIapConfiguration.appKey.isEmpty()) {
                    "The app key of the IAP is empty.\nThis is not a normal situation."
                } else {
                    "Exception from GbIapDelegate.initialize().\n" +
                            "Error Message : " + e.message + "\n" +
                            "Stack Trace : " + StringUtil.stackTraceString(e)
                }

                Logger.e(TAG, initFailMessage)
                // Carries code 4001, the same code handleInitError uses, and keeps the caught
                // exception as its cause.
                initializeResult = GamebaseError.newErrorWithAppendMessage(
                    PurchaseIAPAdapter::class.java.name,
                    4001,
                    initFailMessage,
                    e
                )

                logReport("PurchaseIAPAdapter.init()", initFailMessage, initializeResult)
            }
        }

        // 초기화는 비동기로 진행되므로 결과는 initializeResult 로 확인한다.
        return null
    }

    /**
     * Purchase by Gamebase item sequence: after the init and in-progress checks, requestProductId
     * resolves the itemSeq to a market item id, and PurchaseIAPAdapterPurchaseCallback receives
     * that result along with this adapter, the payload and the caller's callback.
     */
    override fun purchase(
        activity: Activity, storeCode: String, itemSeq: Long,
        gamebasePayload: JSONObject, callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "purchase($storeCode, $itemSeq)")

        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }

        // 결제 진행 중이면 결제를 허용하지 않는다.
        if (isProcessingPurchase()) {
            // A purchase while the flag is set is rejected at once with code 4003 and never
            // reaches the delegate; the flag is left as it was.
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(
                null, GamebaseError.newError(
                    PurchaseIAPAdapter::class.java.name,
                    4003
                )
            )
            return
        }

        // Set before the product id lookup, so a second call that arrives during the lookup is
        // already rejected.
        setProcessingPurchase(true)

        try {
            // [Gamebase IAP] itemSeq 에 해당하는 상품 Id 를 요청한다.
            val purchaseCallback =
                PurchaseIAPAdapterPurchaseCallback(gamebasePayload, activity, storeCode, this, callback)
            // itemSeqMap is passed as a read-only Map, but on a cache miss requestProductDetails
            // clears and refills this same instance.
            requestProductId(activity, storeCode, itemSeq, itemSeqMap, purchaseCallback)
        } catch (e: GbIapServiceNotInitException) {
            // This method clears the flag only when this exception escapes; it does not clear it
            // on any other path.
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Queries through queryPurchasable and passes the delegate's receipt list straight through;
     * unlike requestConsumablePurchases, it does not report invalid receipts.
     */
    override fun requestActivatedPurchases(
        activity: Activity, storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestActivatedPurchases($storeCode)")
        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }
        try {
            // Activated Item 복구를 위한 아이템 요청
            IapDelegate.instance.queryPurchasable(
                activity, storeCode, purchasableConfiguration
            ) { resultStoreCode: String, purchaseResult: ErrorInfo, receiptList: List<PurchasableReceipt>? ->
                if (purchaseResult.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestActivatedPurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $receiptList"
                    )
                    // The list may be null even on success; it is forwarded as is.
                    callback(receiptList, null)
                } else {
                    // Failures are translated by ReceiptConverter with this class's full name, the
                    // same conversion every delegate result lambda in this class uses.
                    val gamebaseException = ReceiptConverter.toGamebaseException(
                        purchaseResult, PurchaseIAPAdapter::class.java.name
                    )
                    Logger.w(
                        TAG,
                        "requestActivatedPurchases.onPurchasesResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            // Only a synchronous throw from the delegate call is caught here; an exception raised
            // inside the result lambda is not.
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Activity is nullable here, unlike in the other requests, and is passed to consumePurchase as
     * given.
     */
    override fun requestConsumablePurchases(
        activity: Activity?,
        storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestConsumablePurchases($storeCode)")

        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }
        try {
            // Consumable Item 복구를 위한 아이템 요청
            IapDelegate.instance.consumePurchase(
                activity, storeCode, purchasableConfiguration
            ) { resultStoreCode: String, purchaseResult: ErrorInfo, receiptList: List<PurchasableReceipt>? ->
                if (purchaseResult.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestConsumablePurchases.onPurchasesResponse() is succeeded : $resultStoreCode, $receiptList"
                    )
                    // The caller is answered first; the invalid-receipt reports below run
                    // afterwards and do not change what the caller received.
                    callback(receiptList, null)
                    receiptList?.let {
                        for (receipt in receiptList) {
                            // Each receipt that fails isValidReceipt is reported on its own to the
                            // internal report, if one is set; a null list reports nothing.
                            if (!isValidReceipt(receipt)) {
                                GamebaseCore.getInstance().internalReport?.reportPurchaseInvalidReceipt(
                                    receipt
                                )
                            }
                        }
                    }

                } else {
                    val gamebaseException = ReceiptConverter.toGamebaseException(
                        purchaseResult, PurchaseIAPAdapter::class.java.name
                    )
                    Logger.w(
                        TAG,
                        "requestConsumablePurchases.onPurchasesResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Fetches item details for a store and, on success, rebuilds itemSeqMap before answering, so
     * whoever is called back sees the cache already filled.
     */
    override fun requestProductDetails(
        activity: Activity, storeCode: String,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "requestProductDetails($storeCode)")

        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, null, initializeError)
            return
        }
        try {
            // Item 정보를 요청한다.
            IapDelegate.instance.queryPurchases(
                activity, storeCode
            ) { resultStoreCode: String, purchaseResult: ErrorInfo, completedList: List<PurchasableItem>?, failedList: List<PurchasableItem>? ->
                if (purchaseResult.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestProductDetails.onProductDetailsResponse() is succeeded : $resultStoreCode, $completedList, $failedList"
                    )

                    // 가져온 Item 정보를 Map에 보관한다.
                    // -> itemSeq 를 marketItemId 로 바꿔주기 위해 (결제 로직에서 필요)
                    itemSeqMap.clear()
                    // The cache is cleared only on success, so a failed query keeps the previous
                    // mappings.
                    if (completedList != null) {
                        for (item in completedList) {
                            itemSeqMap[item.itemSeq] = item.marketItemId
                        }
                    }
                    // Failed items are cached too, so their itemSeq still resolves; an itemSeq
                    // found in both lists ends up with the failed list's market id, because that
                    // list is written second.
                    failedList?.let {
                        for (item in it) {
                            itemSeqMap[item.itemSeq] = item.marketItemId
                        }
                    }

                    // 콜백으로 필요한 정보들을 넘긴다.
                    callback(completedList, failedList, null)
                } else {
                    val gamebaseException = ReceiptConverter.toGamebaseException(
                        purchaseResult, PurchaseIAPAdapter::class.java.name
                    )
                    Logger.w(
                        TAG,
                        "requestProductDetails.onProductDetailsResponse() is failed : $gamebaseException"
                    )
                    callback(null, null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * includeExpiredSubscriptions is read before the init check, so it appears in the debug log
     * even when the request is refused.
     */
    override fun requestSubscriptionsStatus(
        activity: Activity, storeCode: String,
        purchasableConfiguration: PurchasableConfiguration,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit
    ) {
        // 만료된 구독 포함 여부
        val getExpired = purchasableConfiguration.isIncludeExpiredSubscriptions

        Logger.d(TAG, "requestSubscriptionsStatus($storeCode, $getExpired)")

        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }

        try {
            // The expired-subscription flag is passed through as is, and the resulting status list
            // is forwarded unchanged, null included.
            IapDelegate.instance.queryUnfinishedPurchasesWithFilter(
                activity,
                storeCode,
                getExpired
            ) { resultStoreCode: String, purchaseResult: ErrorInfo, subscriptionStatusList: List<PurchasableSubscriptionStatus>? ->
                if (purchaseResult.isSuccess) {
                    Logger.d(
                        TAG,
                        "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is succeeded : $resultStoreCode, $subscriptionStatusList"
                    )
                    callback(subscriptionStatusList, null)
                } else {
                    val gamebaseException = ReceiptConverter.toGamebaseException(
                        purchaseResult, PurchaseIAPAdapter::class.java.name
                    )
                    Logger.w(
                        TAG,
                        "requestSubscriptionsStatus.onSubscriptionsStatusResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * Purchase by market item id: this overload calls the delegate directly and clears the
     * in-progress flag itself, in the result lambda or in either catch block.
     */
    override fun purchase(
        activity: Activity, storeCode: String, marketItemId: String,
        gamebaseProductId: String, gamebasePayload: JSONObject, developerPayload: String?,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit
    ) {
        Logger.d(
            TAG,
            "purchase($storeCode, $gamebaseProductId, $developerPayload)"
        )

        // Check init
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }

        // 결제 진행 중이면 결제를 허용하지 않는다.
        if (isProcessingPurchase()) {
            Logger.w(TAG, "Not finished previous purchasing yet.")
            callback(
                null, GamebaseError.newError(
                    PurchaseIAPAdapter::class.java.name,
                    4003
                )
            )
            return
        }

        // Next, the caller's gamebasePayload object is changed in place, and any gamebaseProductId
        // value it already holds is replaced.
        setProcessingPurchase(true)

        // gamebaseProductId 를 payload 에 추가한다.
        gamebasePayload.put("gamebaseProductId", gamebaseProductId)

        // [Gamebase IAP] 결제 요청
        // 결제 정보와 결과를 콜백으로 처리한다.
        // -> purchaseResult.isSuccess False -> 결제 실패 / purchaseResult.isSuccess True -> 결제 성공
        val purchaseInfo = PurchaseInfo.Builder()
            .setProductId(marketItemId)
            .setGamebasePayload(gamebasePayload.toString())
            .setDeveloperPayload(developerPayload)
            .build()
        // The payload reaches the delegate as JSON text taken at build time, so later changes to
        // the JSONObject do not affect this purchase.
        try {
            // 실제 결제 요청
            IapDelegate.instance.purchase(
                activity, storeCode, purchaseInfo
            ) { resultStoreCode: String, purchaseResult: ErrorInfo, purchaseReceipt: PurchasableReceipt? ->
                setProcessingPurchase(false)
                // The flag is already cleared before either branch, so the caller's callback can
                // start another purchase right away.
                if (purchaseResult.isSuccess) {
                    Logger.d(
                        TAG,
                        "purchase.onPurchaseResponse() is succeeded : $resultStoreCode, $purchaseReceipt"
                    )
                    callback(purchaseReceipt, null)
                    // Validity is checked only after the caller has the receipt; an invalid
                    // receipt is reported but is still delivered as a success.
                    if (!isValidReceipt(purchaseReceipt)) {
                        GamebaseCore.getInstance().internalReport
                            ?.reportPurchaseInvalidReceipt(purchaseReceipt)
                    }
                } else {
                    val gamebaseException = ReceiptConverter.toGamebaseException(
                        purchaseResult, PurchaseIAPAdapter::class.java.name
                    )
                    Logger.w(
                        TAG,
                        "purchase.onPurchaseResponse() is failed : $gamebaseException"
                    )
                    callback(null, gamebaseException)
                }
            }
        } catch (e: GbIapInProgressException) {
            // The delegate's own in-progress rejection is mapped to the same 4003 code as this
            // class's flag check, so callers see one code for both.
            setProcessingPurchase(false)
            val gamebaseException: GamebaseException = GamebaseError.newError(
                PurchaseIAPAdapter::class.java.name,
                4003, e
            )
            callback(null, gamebaseException)
        } catch (e: GbIapServiceNotInitException) {
            setProcessingPurchase(false)
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * IAP 결제 요청 전에, itemSeq 에 해당하는 marketItemId 를 얻는다.
     *
     * 1. 캐싱된 정보가 있는지 확인
     * 2. 없으면 상품 정보를 요청
     *
     * @param activity 결제가 진행될 Activity
     * @param storeCode 스토어 코드
     * @param itemSeq Gamebase 에서 관리하는 상품 번호
     * @param itemSeqMap itemSeq 에 대한 marketItemId 캐시
     * @param callback     결제 요청 이후 처리 Callback
     */
    private fun requestProductId(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        itemSeqMap: Map<Long, String>,
        callback: (String?, GamebaseException?) -> Unit
    ) {
        Logger.v(TAG, "requestProductId($storeCode, $itemSeq)")

        // 1. init 상태 확인
        val initializeError = getInitializeResult()
        if (initializeError != null) {
            callback(null, initializeError)
            return
        }

        // 2. itemSeq 확인
        if (itemSeq < 1) {
            // An itemSeq of 0 or any negative number is rejected with code 3 before the cache or
            // the delegate is touched.
            val gamebaseException = GamebaseError.newErrorWithAppendMessage(
                PurchaseIAPAdapter::class.java.name, 3,
                "productId == isNullOrBlank(), itemSeq < 1"
            )
            callback(null, gamebaseException)
            return
        }

        // 3. 캐싱된 marketItemId 가 있으면 바로 전달한다.
        val productIdStr = itemSeqMap[itemSeq]
        // A cache hit answers synchronously, inside the caller's own call; a miss is answered from
        // requestProductDetails' callback instead.
        if (productIdStr != null) {
            callback(productIdStr, null)
            return
        }

        try {
            // 4. 아이템을 본격적으로 요청한다.
            val productsListener = PurchaseIAPAdapterRequestProductIdCallback(callback, itemSeq)
            requestProductDetails(activity, storeCode, productsListener)
        } catch (e: GbIapServiceNotInitException) {
            callback(null, createGbIapServiceNotInitGamebaseError(e))
        }
    }

    /**
     * 초기화 관련 오류 처리
     *
     * @param reason IAP 초기화 실패 원인
     * @param gbIapConfiguration 초기화 진행 시 사용된 IAP 설정 정보
     */
    private fun handleInitError(
        reason: String,
        gbIapConfiguration: GamebaseToastIapConfiguration
    ) {
        // Shared by all validation failures in init: the error kept here is what every later
        // request receives until a successful initialize clears it.
        Logger.e(TAG, reason)

        initializeResult = GamebaseError.newErrorWithAppendMessage(
            PurchaseIAPAdapter::class.java.name,
            4001,
            reason
        )

        // This report carries the app key, the converted settings and the reason, unlike the
        // report in init that passes only nulls.
        GamebaseCore.getInstance().internalReport?.reportPurchaseInitFailed(
            gbIapConfiguration.appKey,
            gbIapConfiguration.toPurchaseInitSettings(),
            reason
        )
    }

    /**
     * storeCode 에 해당하는 Gamebase Adapter 가 빌드에 포함되었는지 체크한다
     *
     * @param storeCode StoreCode
     * @return [Boolean] Gamebase IAP Adapter의 존재 여부
     */
    private fun isPurchaseAdapterIncludedInBuild(storeCode: String): Boolean {
        // 설정된 storeCode에 해당하는 adapter 확인
        return try {
            // Class.forName also initializes the class when it is found; only
            // ClassNotFoundException counts as absent, and any other error propagates out of init.
            val cls = getAdapterClassFullName(storeCode)
            Class.forName(cls)
            true
        } catch (error: ClassNotFoundException) {
            false
        }
    }

    /**
     * StoreCode에 따른 Adapter Full Class 명을 반환한다.
     */
    private fun getAdapterClassFullName(storeCode: String): String {
        // Example: storeCode "GG" gives "com.pridalio.android.gamebase.purchase.gg.PurchaseGg". The
        // package and class name both come from the lowercased code.
        val module = storeCode.lowercase(Locale.ROOT)
        val adapter = storeCode.lowercase(Locale.ROOT)
        val className = "Purchase" + StringUtil.capitalize(adapter)
        return "com.pridalio.android.gamebase.purchase.$module.$className"
    }

    /**
     * IAP 모듈에서 지원되는 스토어인지 확인한다.
     */
    private fun isAvailableStore(storeCode: String): Boolean {
        // The list is rebuilt on every call, and List.contains compares exactly, so letter case
        // matters here but not in the version check.
        val available: List<String> =
            Utility.getStringFieldValues(IapStoreCode::class.java.name, true)

        return available.contains(storeCode)
    }

    /**
     * 지정된 스토어의 Adapter가 이전버전이면 예외를 반환한다.
     *
     * @return IAP Adapter 버전이 이전 버전이면 Exception. 아니면 NULL
     */
    private fun getAdapterVersionError(): GamebaseException? {
        // Walks every store code the IAP module defines, not only the configured one, so an
        // adapter with a different version for any included store fails init.
        val storeCodes = Utility.getStringFieldValues(IapStoreCode::class.java.name, true)
        val gameBaseSDKVersion = Gamebase.getSDKVersion()

        /*
           Gamebase SDK 버전과 지정된 스토어 Adapter 버전이 다르면 예외 처리한다.
         */
        for (storeCode in storeCodes) {
            try {
                val adapterName = "Purchase" + StringUtil.capitalize(storeCode.lowercase(Locale.ROOT))
                val className = getAdapterClassFullName(storeCode)
                val cls = Class.forName(className)
                // Reads the static INSTANCE field that a Kotlin object declaration generates; a
                // class without that field, or whose instance is not a Purchasable, throws an
                // exception that is not caught here.
                val instanceField = cls.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                val `object` = instanceField[null]
                val gamebasePurchase = `object` as Purchasable
                val adapterVersion = gamebasePurchase.adapterVersion
                // Versions must match apart from letter case; the first adapter that differs ends
                // the loop, and its error with code 1 is returned.
                if (!gameBaseSDKVersion.equals(adapterVersion, ignoreCase = true)) {
                    val reason =
                        "Gamebase.getSDKVersion($gameBaseSDKVersion) != ${adapterName}.getAdapterVersion($adapterVersion)"
                    val failReason = GamebaseError.newErrorWithAppendMessage(
                        PurchaseIAPAdapter::class.java.name,
                        1,
                        reason
                    )
                    Logger.w(TAG, reason)
                    reportVersionMismatched(
                        "Check Purchase Adapter Version($adapterName)", reason
                    )
                    return failReason
                }
            } catch (e: ClassNotFoundException) {
                // Adapter 가 포함되지 않은 스토어는 건너뛴다.
            }
        }

        // 이 Adapter 자체의 버전을 비교한다.
        val newIapVersion = "2.65.0"
        // Reached only when every included store adapter matched; this compares the class's own
        // constant with the SDK version under the same case-insensitive rule.
        if (!gameBaseSDKVersion.equals(newIapVersion, ignoreCase = true)) {
            val reason = "Gamebase.getSDKVersion($gameBaseSDKVersion) != PurchaseIAPAdapter($newIapVersion)"
            val failReason = GamebaseError.newErrorWithAppendMessage(
                PurchaseIAPAdapter::class.java.name,
                1,
                reason
            )
            Logger.w(TAG, reason)
            reportVersionMismatched("Check Purchase Adapter Version(PurchaseIAPAdapter)", reason)
            return failReason
        }

        // 일치하면 NULL 반환.
        return null
    }

    /**
     * 콜백 전달용 gamebase 예외처리 함수.
     */
    fun createGbIapServiceNotInitGamebaseError(e: GbIapServiceNotInitException): GamebaseException {
        // Uses code 4001, the same as an initialization failure, so callers can tell the two apart
        // only by the wrapped cause.
        return GamebaseError.newError(
            PurchaseIAPAdapter::class.java.name,
            4001,
            e
        )
    }

    /**
     * TAG is the single log tag for every Logger call in this class.
     */
    companion object {
        /**
         * log tag
         */
        private const val TAG = "PurchaseIAPAdapter"
    }
}
