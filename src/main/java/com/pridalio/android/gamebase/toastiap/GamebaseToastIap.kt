/*
 * Lists store products, runs purchases and fetches receipts and subscription states by combining a
 * purchasable SDK object with a server web socket, reporting results to registered listeners and
 * to caller callbacks. Every public request first passes validateIapState, which requires a web
 * socket, a purchasable set up by initialize, and a non-blank user ID. Each callback-based SDK or
 * socket call is wrapped in suspendCoroutine and awaited inside a coroutine. Item lists join
 * server products with SDK product details by marketItemId, and receipt lists get
 * gamebaseProductId filled in by one server lookup per receipt. storeCode comes from the
 * configuration and is replaced by store-code-change events.
 */
package com.pridalio.android.gamebase.toastiap

import app.validation.isError
import app.validation.isSuccess
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.base.purchase.PurchaseProvider
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.logReport
import com.pridalio.android.gamebase.util.runOnUiThread
import app.util.CoroutineLauncher
import app.util.TermsOutcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import me.InitSettingsListener
import me.ProductsResultListener
import me.PurchaseReceiptListener
import me.PurchaseResultListener
import me.ToastIapListener
import billing.PurchasableData
import oe.ProductListRequest
import oe.ProductRequest
import oe.ProductsByIdRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet
import launching.ToastLoggerBase
import app.callback.EventCallback

/**
 * A null webSocket is accepted here, but every request then fails validation with code 4001 before
 * any SDK or server call is made.
 */
class GamebaseToastIap(
    activity: Activity,
    private val webSocket: GamebaseWebSocket?,
    private val mGBIapConfiguration: GamebaseToastIapConfiguration
) : ToastLoggerBase(), EventCallback {

    /**
     * Stays null until initialize creates it, so requests made before initialize, or after
     * creation threw ReflectionException, fail validation with the "'purchasable' is null." error.
     */
    private var purchasable: GamebaseToastPurchasable? = null
    /**
     * A copy-on-write set lets the notify loops iterate while listeners are added or removed on
     * other threads. Adding the same listener twice keeps one entry, so it is notified once.
     */
    private val listeners = CopyOnWriteArraySet<ToastIapListener>()
    /**
     * Read again by each request. A request whose coroutine has already passed storeCode to a
     * helper keeps that value even if onEvent replaces it later.
     */
    var storeCode: String = mGBIapConfiguration.storeCode

    /**
     * Returns whatever init returns. If creating the purchasable throws ReflectionException, null
     * is returned and purchasable stays null. If init itself throws it, purchasable has already
     * been assigned before null is returned.
     */
    fun initialize(): GamebaseException? {
        Logger.d(TAG, "GamebaseToastIap.initialize($mGBIapConfiguration)")
        return try {
            purchasable = PurchaseProvider.newToastPurchasable()
            purchasable?.init(mGBIapConfiguration)
        } catch (e: ReflectionException) {
            null
        }
    }

    fun addListener(listener: ToastIapListener) {
        listeners.add(listener)
    }

    /**
     * Only store-code-change events are handled. Any other event type passes through without
     * effect.
     */
    override fun <T : Any?> onEvent(event: T) {
        if (event is GamebaseSystemInfoStoreCodeChangedResult) {
            storeCode = event.newStoreCode
        }
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    fun removeListener(listener: ToastIapListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /** IAP 콘솔에 등록된 모든 아이템의 리스트를 전달한다. */
    fun requestItemListAtIAPConsole(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job = requestItemListPurchasableInternal(
        activity, webSocket, purchasable, "requestItemListAtIAPConsole", RequestItemType.ALL
    ) { items, error -> callback.onCallback(items, error) }

    /** 콜백을 통해, '유효한 구매 가능 아이템의 리스트'를 전달한다. */
    fun requestItemListPurchasable(
        activity: Activity,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job = requestItemListPurchasableInternal(
        activity, webSocket, purchasable, "requestItemListPurchasable", RequestItemType.ONLY_VALID
    ) { items, e ->
        notifyInitSettings(mGBIapConfiguration.appKey, mGBIapConfiguration.toPurchaseInitSettings(), e)
        // InitSettingsListener listeners hear the same error before the caller's callback runs.
        // This callback is already invoked through runOnUiThread by
        // requestItemListPurchasableInternal.
        callback.onCallback(items, e)
    }

    /** 콜백을 통해, 활성화된 구매 영수증 리스트를 전달한다. */
    fun requestActivatedPurchases(
        activity: Activity,
        purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) = requestActivatedPurchasesInternal(
        mGBIapConfiguration.appKey,
        webSocket,
        storeCode,
        activity,
        purchasable,
        purchasableConfiguration,
        "GamebaseToastIap.requestActivatedPurchases"
    ) { receipts, error -> runOnUiThread { callback.onCallback(receipts, error) } }

    /** '소모되지 않은 구매 영수증 리스트'를 전달한다.*/
    fun requestItemListOfNotConsumed(
        activity: Activity,
        purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>
    ) = requestItemListOfNotConsumedInternal(
        mGBIapConfiguration.appKey,
        webSocket,
        storeCode,
        activity,
        purchasable,
        purchasableConfiguration,
        "GamebaseToastIap.requestItemListOfNotConsumed"
    ) { receipts, error -> runOnUiThread { callback.onCallback(receipts, error) } }

    /** 소모되지 않은 구매 내역을 다시 조회하여, 그 성공 여부를 전달한다. */
    fun requestRetryTransaction(
        activity: Activity,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
    ) = requestItemListOfNotConsumedInternal(
        mGBIapConfiguration.appKey,
        webSocket,
        storeCode,
        activity,
        purchasable,
        PurchasableConfiguration.newBuilder().build(),
        "GamebaseToastIap.requestRetryTransaction"
    ) { _, error ->
        if (error.isSuccess()) {
            // The receipts are discarded. Success reaches the caller as a null result with a null
            // error, and failure reaches it as a null result with the error.
            runOnUiThread { callback.onCallback(null, null) }
        } else {
            runOnUiThread { callback.onCallback(null, error) }
        }
    }

    /** 아이템 일련번호로 아이템을 구매한다.
     *
     * @param activity 앱의 컨텍스트
     * @param itemSeq 구매하고자 하는 아이템의 일련번호
     * @param callback 구매 결과
     */
    fun requestPurchase(
        activity: Activity,
        itemSeq: Long,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job = CoroutineLauncher.launch("GamebaseToastIap.requestPurchase") {
        // Snapshot of the field, so the null check in validateIapState and the later !! see the
        // same reference.
        val purchasable = purchasable
        val validateError = validateIapState(webSocket, purchasable)
        if (!validateError.isError()) {
            // This overload buys by item sequence number through the SDK directly, with no server
            // product lookup.
            val (rcp: PurchasableReceipt?, e: GamebaseException?) = suspendPurchase(
                purchasable!!, activity, storeCode, itemSeq, userInfoJson
            )
            // Purchase-result listeners are told only when a receipt came back. A failed purchase
            // with a null receipt reaches the callback alone.
            rcp?.let { notifyPurchaseResult(mGBIapConfiguration.appKey, storeCode, itemSeq, null, null, it, e) }
            runOnUiThread { callback.onCallback(rcp, e) }
        } else {
            runOnUiThread { callback.onCallback(null, validateError) }
        }
    }

    /**
     * Gamebase 상품 아이디로 아이템을 구매한다.
     *
     * @param activity 앱의 컨텍스트
     * @param gamebaseProductId Gamebase 상품 아이디
     * @param payload 구매 요청에 함께 전달할 페이로드
     * @param callback 구매 결과
     */
    fun requestPurchase(
        activity: Activity,
        gamebaseProductId: String,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>
    ): Job = CoroutineLauncher.launch("GamebaseToastIap.requestPurchase") {
        // Both fields are copied to locals so validation and the !! uses below see the same
        // objects.
        val localWebSocket = webSocket
        val purchasable = purchasable
        val validateError = validateIapState(localWebSocket, purchasable)
        if (!validateError.isError()) {
            // Resolves the Gamebase product ID to a server product, whose marketItemId and
            // gamebaseProductId drive the SDK purchase.
            val result = fetchProduct(localWebSocket!!, gamebaseProductId)

            when (result) {
                is TermsOutcome.Success -> {
                    try {
                        // Each !! throws NullPointerException when the server gave no product or a
                        // missing ID. The catch below turns that, and anything thrown by the
                        // purchase, into error 4999.
                        val product = result.value!!
                        val marketItemId = product.marketItemId!!
                        val gameBaseProductId = product.gamebaseProductId!!

                        val (rcp, e) = suspendPurchase(
                            purchasable!!, activity, storeCode, marketItemId, gameBaseProductId, userInfoJson, payload
                        )
                        // Unlike the itemSeq overload, listeners are notified on both success and
                        // failure, including when the receipt is null.
                        notifyPurchaseResult(mGBIapConfiguration.appKey, storeCode, null, gamebaseProductId, payload, rcp, e)
                        runOnUiThread { callback.onCallback(rcp, e) }
                    } catch (e: Exception) {
                        // Wraps any exception from the product fields or the purchase. Listeners
                        // and the callback both receive this error with a null receipt.
                        val e2 = GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 4999, e)
                        notifyPurchaseResult(mGBIapConfiguration.appKey, storeCode, null, gamebaseProductId, payload, null, e2)
                        runOnUiThread { callback.onCallback(null, e2) }
                    }
                }

                is TermsOutcome.Fail -> runOnUiThread { callback.onCallback(null, result.value) }
            }
        } else {
            runOnUiThread { callback.onCallback(null, validateError) }
        }
    }

    /** 구독한 아이템들의 구독 상태 리스트를 전달한다. */
    fun requestSubscriptionsStatus(
        activity: Activity,
        purchasableConfiguration: PurchasableConfiguration,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        // Unlike the other requests, the result is not returned, so callers get no Job or handle
        // to the work.
        requestSubscriptionsStatusInternal(
            mGBIapConfiguration.appKey,
            webSocket,
            storeCode,
            activity,
            purchasable,
            purchasableConfiguration,
            "GamebaseToastIap.requestSubscriptionsStatus"
        ) { subscriptions, error -> runOnUiThread { callback.onCallback(subscriptions, error) } }
    }

    /**
     * Builds a fresh item from the string form of the SDK item via PurchasableItem.from. A null
     * result makes the merge's mapNotNull drop that product.
     */
    private fun cloneItem(item: PurchasableItem): PurchasableItem? =
        PurchasableItem.from(item.toString())

    /**
     * Asks the SDK for product details and filters them by requestItemType. An empty filtered list
     * becomes null, and the merge then produces an empty item list.
     */
    private suspend fun suspendIAPRequestProductDetails(
        purchasable: GamebaseToastPurchasable, activity: Activity, storeCode: String, requestItemType: RequestItemType
    ): Pair<List<PurchasableItem>?, GamebaseException?> = suspendCoroutine { continuation ->
        purchasable.requestProductDetails(activity, storeCode) { itemList, _, exception ->
            itemList
                ?.filter {
                    // Example: with ONLY_VALID and SDK items [a active, b inactive], only a
                    // remains. If every item is inactive, the result is null rather than an empty
                    // list.
                    when (requestItemType) {
                        RequestItemType.ALL -> true
                        RequestItemType.ONLY_VALID -> it.isActive
                    }
                }
                ?.takeIf { it.isNotEmpty() }
                .let {
                    // The SDK callback must fire exactly once. A second resume throws
                    // IllegalStateException, and no call at all leaves this coroutine suspended
                    // forever.
                    continuation.resume(it to exception)
                }
        }
    }

    /**
     * The SDK purchase call is started on Dispatchers.Main, and the receipt and error pair is
     * handed back to the caller's dispatcher.
     */
    private suspend fun suspendPurchase(
        purchasable: GamebaseToastPurchasable, activity: Activity, storeCode: String, itemSeq: Long, userInfoJson: JSONObject
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        suspendCoroutine { continuation ->
            purchasable.purchase(activity, storeCode, itemSeq, userInfoJson) { receipt, e ->
                continuation.resume(receipt to e)
            }
        }
    }

    private suspend fun suspendPurchase(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        marketItemId: String,
        gamebaseProductId: String,
        userInfoJson: JSONObject,
        payload: String?
    ): Pair<PurchasableReceipt?, GamebaseException?> = withContext(Dispatchers.Main) {
        // Delegates to the purchasable's own suspending purchase, still on the main dispatcher.
        purchasable.suspendPurchase(activity, storeCode, marketItemId, gamebaseProductId, userInfoJson, payload)
    }

    /**
     * ProductCallback receives the continuation and is responsible for resuming it with the
     * server's product or error.
     */
    private suspend fun fetchProduct(
        webSocket: GamebaseWebSocket, productId: String
    ): TermsOutcome<GamebaseException, GamebaseProduct> = suspendCoroutine { continuation ->
        val request = ProductRequest(productId)
        webSocket.request(request, ProductCallback(productId, continuation, request))
    }

    /**
     * productIds is passed through as given. toFilledIdWithException calls this with a single
     * marketItemId, which may be null.
     */
    internal suspend fun fetchProductsById(
        webSocket: GamebaseWebSocket, productIds: String?
    ): TermsOutcome<GamebaseException, List<GamebaseProduct>> = suspendCoroutine { continuation ->
        val request = ProductsByIdRequest(productIds)
        webSocket.request(request, ProductsByIdCallback(productIds, continuation, request))
    }

    /**
     * requestItemType is handed to ProductListCallback, which resumes the continuation with the
     * server product list or an error.
     */
    private suspend fun fetchProductList(
        webSocket: GamebaseWebSocket, requestItemType: RequestItemType
    ): Pair<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine { continuation ->
        val request = ProductListRequest()
        webSocket.request(request, ProductListCallback(requestItemType, continuation, request))
    }

    /** 각 아이템의 marketItemId 로 서버에 조회한 gamebaseProductId 를 채운다. */
    private suspend fun <T : PurchasableData> toFilledIdWithException(
        list: List<T>,
        webSocket: GamebaseWebSocket,
        storeCode: String
    ): List<Pair<T?, GamebaseException?>> = coroutineScope {
        // Starts one concurrent lookup per element and awaitAll returns the pairs in input order.
        // An exception thrown in any lookup cancels the rest and propagates out of coroutineScope.
        list.map { purchasable ->
            async<Pair<T?, GamebaseException?>> {
                val marketItemId = purchasable.marketItemId
                // For the store code matched by isAmazonWithEmptyId, items without a marketItemId
                // skip the lookup and are kept with gamebaseProductId unchanged.
                if (isAmazonWithEmptyId(storeCode, marketItemId)) {
                    return@async purchasable to null
                }
                // The server may map several products to one marketItemId. toSingleProduct keeps
                // the first and fails when none come back.
                when (val result = fetchProductsById(webSocket, marketItemId).toSingleProduct(storeCode, marketItemId)) {
                    is TermsOutcome.Success -> {
                        // Writes onto the caller's own list element, so the input list also
                        // carries the filled ID afterwards.
                        purchasable.gamebaseProductId = result.value?.gamebaseProductId
                        purchasable to null
                    }

                    is TermsOutcome.Fail -> null to result.value
                }
            }
        }.awaitAll()
    }

    /**
     * Example: three receipts, one lookup failing, gives the two filled receipts and a null error,
     * while listeners hear about the failure. If all three fail, the result is null with the first
     * error. An empty input gives an empty list and a null error.
     */
    private suspend fun <T : PurchasableData> toValidReceiptWithException(
        list: List<T>?, appKey: String, webSocket: GamebaseWebSocket, storeCode: String
    ): Pair<List<T>?, GamebaseException?> {
        // A null list from the SDK skips all lookups and stays distinguishable from an empty list.
        if (list == null) return null to null
        val fillWithIdResults = toFilledIdWithException(list, webSocket, storeCode)
        fillWithIdResults.forEach { (purchasable, e) ->
            if (e.isError()) {
                // The failed pair's first element is null, so listeners receive a null item
                // together with that lookup's error.
                notifyProductsResult(appKey, purchasable, null, e)
            }
        }
        // Pairs with a null first element, meaning failed lookups, are dropped. Partial failure
        // therefore still counts as success.
        val validReceipts = fillWithIdResults.mapNotNull { (purchasable, _) -> purchasable }

        if (validReceipts.isNotEmpty()) {
            return validReceipts to null
        }
        // 유효한 아이템이 없으면 첫 번째 에러를 전달한다.
        val firstError = fillWithIdResults.firstNotNullOfOrNull { (_, e) -> e }
        if (firstError != null) {
            return null to firstError
        }
        // Reached when nothing survived and no error was recorded, for example with an empty input
        // list.
        return validReceipts to null
    }

    /**
     * Checks run in order and the first failure wins. For example, a missing web socket is
     * reported even when the user is also logged out.
     */
    private fun validateIapState(webSocket: GamebaseWebSocket?, purchasable: GamebaseToastPurchasable?): GamebaseException? {
        when {
            webSocket == null -> {
                Logger.w(TAG, "'webSocket' is null.")
                return GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 4001, "'webSocket' is null."
                )
            }

            purchasable == null -> {
                Logger.w(TAG, "'purchasable' is null.")
                return GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 4001, "'purchasable' is null."
                )
            }

            // Login means only that Gamebase.getUserID() is neither null nor blank. Failure gives
            // error code 2 with no appended message.
            !checkLoggedIn() -> {
                Logger.w(TAG, "Not logged in.")
                return GamebaseError.newError("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 2)
            }

            else -> return null
        }
    }

    /**
     * Requires an exact, case-sensitive match on the store code and treats null and "" alike.
     */
    internal fun isAmazonWithEmptyId(storeCode: String?, marketItemId: String?) =
        storeCode == "AMAZON" && marketItemId.isNullOrEmpty()

    /** 서버로부터 marketItemId 에 해당하는 하나의 GamebaseProduct 를 얻는다. */
    internal fun TermsOutcome<GamebaseException, List<GamebaseProduct>>.toSingleProduct(
        storeCode: String?, marketItemId: String?
    ): TermsOutcome<GamebaseException, GamebaseProduct> = when (this) {
        is TermsOutcome.Success -> {
            // Example: a success carrying [p1, p2] logs a report that names both, then returns p1.
            // A success carrying null or [] becomes failure 4006 with the marketItemId in the
            // message. A failure passes through unchanged.
            val products = value
            if (products.isNullOrEmpty()) {
                TermsOutcome.failure(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 4006,
                        "with marketItemId '$marketItemId'."
                    )
                )
            } else {
                if (products.size > 1) {
                    logReport(
                        "GamebaseToastIap.Either.firstOrFail",
                        "The store code '$storeCode' does not support N:1 items.\n" +
                            "Two or more 'gamebaseProductId's are mapped to one marketItemId '$marketItemId'.\n : ${products.joinToString()}"
                    )
                }

                TermsOutcome.success(products[0])
            }
        }

        is TermsOutcome.Fail -> this
    }

    /**
     * Validation errors are delivered through runOnUiThread and end the coroutine. The server list
     * and SDK details are then requested concurrently.
     */
    private fun requestItemListPurchasableInternal(
        activity: Activity,
        webSocket: GamebaseWebSocket?,
        purchasable: GamebaseToastPurchasable?,
        callbackTag: String,
        requestItemType: RequestItemType,
        callback: GamebaseDataCallback<List<PurchasableItem>>
    ): Job = CoroutineLauncher.launch("GamebaseToastIap.$callbackTag") {

        val validationError = validateIapState(webSocket, purchasable)
        if (validationError.isError()) {
            runOnUiThread { callback.onCallback(null, validationError) }
            return@launch
        }

        // Both async jobs start before either is awaited. If the server reports an error, the SDK
        // job is left running as a child of this coroutine.
        val gbServerJob = async {
            fetchProductList(webSocket!!, requestItemType)
        }
        val iapSdkJob = async {
            suspendIAPRequestProductDetails(purchasable!!, activity, storeCode, requestItemType)
        }

        val gbProductsAndGbError = gbServerJob.await()
        val gbProducts = gbProductsAndGbError.first
        val gbError = gbProductsAndGbError.second
        // The server error is checked first, so when both sides fail the caller sees the server's
        // error.
        if (gbError.isError()) {
            runOnUiThread { callback.onCallback(null, gbError) }
            return@launch
        }

        val detailsAndDetailsError = iapSdkJob.await()
        val productDetails = detailsAndDetailsError.first
        val detailsError = detailsAndDetailsError.second
        if (detailsError.isError()) {
            runOnUiThread { callback.onCallback(null, detailsError) }
            return@launch
        }

        // The server list sets the order and membership. Server products with no SDK detail of the
        // same marketItemId are dropped, and SDK items absent from the server list never appear. A
        // null server list gives an empty result.
        val items = gbProducts?.mapNotNull { gbProduct ->
            productDetails?.firstOrNull { it.marketItemId == gbProduct.marketItemId }?.let {
                cloneItem(it)?.apply {
                    gamebaseProductId = gbProduct.gamebaseProductId
                    // 서버로부터 전달받은 isActive 값을 함께 반영한다.
                    isActive = isActive && gbProduct.isActive
                    // The SDK item name is replaced by the server's product name, even when the
                    // server name is null.
                    itemName = gbProduct.gamebaseProductName
                }
            }
        } ?: emptyList()
        runOnUiThread { callback.onCallback(items, null) }
    }

    /**
     * Validation errors reach the callback synchronously on the calling thread, before any
     * coroutine starts. The SDK call and the ID filling run on Dispatchers.Main.
     */
    private fun requestActivatedPurchasesInternal(
        appKey: String,
        webSocket: GamebaseWebSocket?,
        storeCode: String,
        activity: Activity,
        purchasable: GamebaseToastPurchasable?,
        configuration: PurchasableConfiguration,
        callbackTag: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val validateError = validateIapState(webSocket, purchasable)
        if (validateError.isError()) {
            callback?.onCallback(null, validateError)
            return
        }

        CoroutineLauncher.start(callbackTag, Dispatchers.Main) {
            val (purchasables, getRcpError) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestActivatedPurchases(activity, storeCode, configuration) { receipts, exception ->
                    continuation.resume(receipts to exception)
                }
            }
            // Receipts are filled even when the SDK reported an error alongside them. A null
            // receipt list yields a null result and a null error.
            val (receiptResults, fillIdError) = toValidReceiptWithException(purchasables, appKey, webSocket!!, storeCode)
            // notifyPurchaseReceipt stays silent for every receipt when the SDK returned an error.
            receiptResults?.forEach { receipt -> notifyPurchaseReceipt(storeCode, receipt, getRcpError) }

            // The SDK error takes precedence. The lookup error is reported only when the SDK call
            // succeeded.
            callback?.onCallback(receiptResults, getRcpError ?: fillIdError)
        }
    }

    /**
     * Same validation and threading as the activated-purchases path. An SDK error here, however,
     * skips the server lookups entirely.
     */
    private fun requestItemListOfNotConsumedInternal(
        appKey: String,
        webSocket: GamebaseWebSocket?,
        storeCode: String,
        activity: Activity,
        purchasable: GamebaseToastPurchasable?,
        configuration: PurchasableConfiguration,
        callbackTag: String,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val validateError = validateIapState(webSocket, purchasable)
        if (validateError.isError()) {
            callback?.onCallback(null, validateError)
            return
        }

        CoroutineLauncher.start(callbackTag, Dispatchers.Main) {
            val (purchasables, getRcpError) = suspendCoroutine<Pair<List<PurchasableReceipt>?, GamebaseException?>> { continuation ->
                purchasable!!.requestConsumablePurchases(activity, storeCode, configuration) { receipts, exception ->
                    continuation.resume(receipts to exception)
                }
            }

            // On an SDK error, listeners and the callback both get the SDK list as returned,
            // without gamebaseProductId filled, together with the error.
            if (getRcpError.isError()) {
                notifyProductsResult(appKey, null, purchasables, getRcpError)
                callback?.onCallback(purchasables, getRcpError)
                return@start
            }

            val (receiptResults, filterReceiptsError) = toValidReceiptWithException(purchasables, appKey, webSocket!!, storeCode)

            // Listeners get the whole filled list. The filter error is null whenever at least one
            // receipt survived.
            if (receiptResults != null) {
                receiptResults.forEach { receipt -> notifyPurchaseReceipt(storeCode, receipt, getRcpError) }
                notifyProductsResult(appKey, null, receiptResults, filterReceiptsError)
            }

            // A null receiptResults with a lookup error means every lookup failed. Null with no
            // error means the SDK returned no list.
            callback?.onCallback(receiptResults, filterReceiptsError)
        }
    }

    /**
     * Runs the same validate, fetch and fill sequence as the receipt paths, but notifies no
     * listeners, so only the caller sees subscription results.
     */
    private fun requestSubscriptionsStatusInternal(
        appKey: String,
        webSocket: GamebaseWebSocket?,
        storeCode: String,
        activity: Activity,
        purchasable: GamebaseToastPurchasable?,
        configuration: PurchasableConfiguration,
        callbackTag: String,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>?
    ) {
        val validateError = validateIapState(webSocket, purchasable)
        if (validateError.isError()) {
            callback?.onCallback(null, validateError)
            return
        }

        CoroutineLauncher.start(callbackTag, Dispatchers.Main) {
            val (subscriptionStatuses, statusError) =
                suspendCoroutine<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>> { continuation ->
                    purchasable!!.requestSubscriptionsStatus(activity, storeCode, configuration) { statuses, exception ->
                        continuation.resume(statuses to exception)
                    }
                }
            // The PurchasableData bound lets subscription statuses go through the same
            // marketItemId lookup and gamebaseProductId filling as receipts.
            val (validStatuses, filterReceiptsError) =
                toValidReceiptWithException(subscriptionStatuses, appKey, webSocket!!, storeCode)

            callback?.onCallback(validStatuses, statusError ?: filterReceiptsError)
        }
    }

    /**
     * Builds a new JSONObject on every access with the current login and device values. org.json
     * leaves out any key whose value is null.
     */
    private val userInfoJson: JSONObject
        get() = JSONObject().also {
            it.put("userId", Gamebase.getUserID())
            it.put("idPCode", Gamebase.getLastLoggedInProvider())
            it.put("appId", GamebaseSystemInfo.getInstance().getAppId())
            it.put("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion())
            it.put("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel())
            it.put("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer())
            it.put("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM())
            it.put("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice())

            // userMetaData is added only when both the module manager and its user data are
            // present.
            GamebaseCore.getInstance().moduleManager?.run {
                getUserData()?.let { userData -> it.put("userMetaData", userData.toMap()) }
            }
        }

    /**
     * Each notify helper picks listeners by interface, so one listener implementing several
     * interfaces receives every matching kind of notification.
     */
    private fun notifyProductsResult(
        appKey: String, purchasable: PurchasableData?, purchasables: List<PurchasableReceipt>?, e: GamebaseException?
    ) = listeners.filterIsInstance<ProductsResultListener>().forEach {
        it.onProductsResult(appKey, purchasable, purchasables, e)
    }

    private fun notifyPurchaseResult(
        appKey: String,
        storeCode: String,
        productSeq: Long?,
        productId: String?,
        payload: String?,
        purchasableReceipt: PurchasableReceipt?,
        e: GamebaseException?
    ) = listeners.filterIsInstance<PurchaseResultListener>().forEach {
        it.onPurchaseResult(appKey, storeCode, productSeq, productId, payload, purchasableReceipt, e)
    }

    private fun notifyPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt?, e: GamebaseException?) {
        // Receipts are forwarded only when the error counts as success and the receipt is
        // non-null. Otherwise nothing is sent.
        if (e.isSuccess() && purchasableReceipt != null) {
            listeners.filterIsInstance<PurchaseReceiptListener>().forEach {
                it.onPurchaseReceipt(storeCode, purchasableReceipt)
            }
        }
    }

    private fun notifyInitSettings(appKey: String, purchaseInitSettings: JSONObject?, e: GamebaseException?) {
        listeners.filterIsInstance<InitSettingsListener>().forEach {
            it.onInitSettings(appKey, purchaseInitSettings, e)
        }
    }

    companion object {
        private const val TAG = "GamebaseToastIap"

        /**
         * Same login rule as validateIapState, shared by the instance checks and the static
         * broadcast handler.
         */
        @JvmStatic
        private fun checkLoggedIn(): Boolean = !Gamebase.getUserID().isNullOrBlank()

        /**
         * When logged out, emits a "purchaseUpdated" event with empty data and stops. Intents
         * carrying the INAPP_PURCHASE_DATA extra are ignored. Otherwise the core's toastIap
         * instance gets its current purchasable, and a missing instance or purchasable ends the
         * call silently.
         */
        fun onReceivedBroadcast(context: Context?, intent: Intent?) {
            if (!checkLoggedIn()) {
                GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage("purchaseUpdated", ""))
                return
            }
            if (intent != null && intent.hasExtra("INAPP_PURCHASE_DATA")) {
                return
            }
            Logger.d(TAG, "GamebaseToastIap.onReceivedBroadcast() : $intent")
            val iap = GamebaseCore.getInstance().toastIap
            if (iap != null) {
                val purchasable = iap.purchasable
                if (purchasable != null) {
                    iap.onReceivedBroadcast(purchasable)
                }
            }
        }
    }

    /**
     * Wraps the single product returned for a product ID request. toString gives the JSON form.
     */
    data class GamebaseProductResponse(
        val product: GamebaseProduct?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            // Returns null both for null input and when parsing throws, so callers see the two
            // cases the same way.
            @JvmStatic
            fun from(json: String?): GamebaseProductResponse? = try {
                json?.let {
                    ValueObject.fromJson(it, GamebaseProductResponse::class.java)
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Keeps the server's valid and invalid products as separate nullable lists.
     */
    data class GamebaseProductListResponse(
        val products: List<GamebaseProduct>?,
        val invalidProducts: List<GamebaseProduct>?
    ) : ValueObject() {
        override fun toString(): String = toJsonString()

        companion object {
            // Same contract as GamebaseProductResponse.from: null input and parse exceptions both
            // give null.
            @JvmStatic
            fun from(json: String?): GamebaseProductListResponse? = try {
                json?.let {
                    ValueObject.fromJson(it, GamebaseProductListResponse::class.java)
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * The server's record of a product. isActive is ANDed with the SDK item's flag during the
     * item-list merge.
     */
    data class GamebaseProduct(
        val marketItemId: String?,
        val gamebaseProductId: String?,
        val gamebaseProductName: String?,
        val isActive: Boolean
    ) : ValueObject() {
        override fun toString(): String = toJsonString()
    }

    /**
     * Selects whether SDK product details are filtered by isActive, and is also passed to the
     * server list request.
     */
    enum class RequestItemType {
        ONLY_VALID, ALL
    }
}
