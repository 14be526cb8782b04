/*
 * Sends game analytics (level changes, user metadata and purchase completion) to the server over a
 * web socket and tells registered listeners the results. initialize must run first. Until then,
 * and while the shared request base info has no user id, each send reports an error to its fixed
 * result callback and sends nothing. Level and user data merge into one cached GameUserData,
 * guarded by a lock on userDataSet, and a change of user id clears that cache. Purchase events
 * from the purchase module lead to completePurchase. Each response goes first to a logging
 * callback and then to the listeners of the matching interface.
 */
package analytics

import listener.ForegroundListener
import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import analytics2.AnalyticsRequestBaseInfo
import analytics2.CompletePurchaseRequest
import analytics2.LevelUpRequest
import analytics2.UserMetaRequest
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import gamebase.websocket.WebSocketRequest
import transport.RequestInfo
import listeners.AnalyticsEventListener
import listeners.LevelUpListener
import listeners.MessageListener
import listeners.PurchaseCompleteListener
import listeners.PurchaseEventListener
import listeners.UserDataListener
import me.PurchaseReceiptListener
import me.PurchaseResultListener
import events.LaunchingInfoListener
import launching.ToastLoggerBase
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "GamebaseAnalytics"
private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseAnalytics"

internal class ModuleManager(private val webSocket: GamebaseWebSocket) : ToastLoggerBase(), ForegroundListener, LaunchingInfoListener, PurchaseReceiptListener, PurchaseResultListener {
    /**
     * Cached data that goes out with each request. It is null until the first merge and becomes
     * null again after a user change. completePurchase and the response handlers read it without
     * taking the lock.
     */
    private var userData: GameUserData? = null
    /**
     * Assigned only in initialize; every send checks initialized before touching it, because
     * reading a lateinit field that was never assigned throws.
     */
    private lateinit var baseInfo: AnalyticsRequestBaseInfo
    private val initialized = AtomicBoolean(false)
    private val listeners: CopyOnWriteArraySet<AnalyticsEventListener> = CopyOnWriteArraySet()
    /**
     * Becomes true once userData holds merged data. It is also the monitor for every synchronized
     * block, so a merge and a reset never interleave.
     */
    private val userDataSet = AtomicBoolean(false)

    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion
        // A repeated call is not refused; it only logs, and baseInfo is then replaced with a fresh
        // object built from this configuration.
        if (initialized.compareAndSet(false, true) == false) {
            Logger.d(TAG, "GamebaseAnalytics was already initialized. Initialize again.")
        }
        baseInfo = AnalyticsRequestBaseInfo(appId, appVersion, serverApiVersion)
    }

    @JvmField
    val setLevelUpDataCallback: ResultCallback = object : ResultCallback() {
        override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (response != null) {
                val successful = response.isSuccessful
                if (successful == false) {
                    Logger.w(TAG, "RequestCompleteSetLevelUpData is failed.")
                    Logger.w(TAG, response.resultMessage)
                }
            }
        }
    }

    @JvmField
    val setGameUserDataCallback: ResultCallback = object : ResultCallback() {
        override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (response != null) {
                val successful = response.isSuccessful
                if (successful == false) {
                    Logger.w(TAG, "RequestCompleteSetGameUserData is failed.")
                    Logger.w(TAG, response.resultMessage)
                }
            }
        }
    }

    @JvmField
    val completePurchaseCallback: ResultCallback = object : ResultCallback() {
        override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
            if (exception != null) {
                Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG, exception.toString())
            }
            if (response != null) {
                val successful = response.isSuccessful
                if (successful == false) {
                    Logger.w(TAG, "RequestCompleteSendPurchaseComplete is failed.")
                    Logger.w(TAG, response.resultMessage)
                }
            }
        }
    }

    fun getUserData(): GameUserData? {
        return userData
    }

    /**
     * Checks run in this order: initialized, then user id. The level is then merged into the cache
     * and a LevelUpRequest is sent with the merged object. Listeners hear about the call only once
     * a response arrives, never on the early refusal paths.
     */
    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG, "setLevelUpData called.")
        val init = initialized.get()
        if (init == false) {
            val exception = GamebaseError.newError(
                DOMAIN,
                1
            )
            setLevelUpDataCallback.onResult(null, exception)
            return
        }
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError(
                DOMAIN,
                2
            )
            setLevelUpDataCallback.onResult(null, exception)
            return
        }
        // Merging and reading happen under the same lock as the reset in onAuthTokenUpdate.
        // Because mergeLevelUpData has just set userData, the !! inside this block does not meet a
        // null.
        val currentUserData = synchronized(userDataSet) {
            mergeLevelUpData(levelUpData)
            userData!!
        }
        val req = LevelUpRequest(levelUpData, currentUserData, baseInfo)
        sendRequest(req, object : ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                setLevelUpDataCallback.onResult(response, exception)
                // Reads the cache at response time, not the object that was sent. If the user
                // changes between send and response, listeners receive a null level.
                val userData = userData
                notifyLevelUp(userData?.userLevel, levelUpData, exception)
                return
            }
        })
    }

    /**
     * The first call stores the given object itself as the cache, so later changes to that object
     * by the caller show up in the cache too; later calls merge into the existing cache through
     * mergeWith.
     */
    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG, "setGameUserData called.")
        val init = initialized.get()
        if (init == false) {
            val exception = GamebaseError.newError(
                DOMAIN,
                1
            )
            setGameUserDataCallback.onResult(null, exception)
            return
        }
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError(
                DOMAIN,
                2
            )
            setGameUserDataCallback.onResult(null, exception)
            return
        }
        val currentUserData = synchronized(userDataSet) {
            mergeUserData(userData)
            this.userData!!
        }
        val req = UserMetaRequest(currentUserData, baseInfo)
        sendRequest(req, object : ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                setGameUserDataCallback.onResult(response, exception)
                // Qualified because the parameter shadows the property. Listeners get the merged
                // cache, not the argument.
                val userData = this@ModuleManager.userData
                notifyUserData(userData?.userLevel, userData, exception)
                return
            }
        })
    }

    /**
     * Unlike the other sends, this one neither merges nor locks. It passes the cache as it stands,
     * which is null if no level or user data has been set yet.
     */
    fun completePurchase(
        storeCode: String,
        paymentSeq: String
    ) {
        Logger.d(TAG, "completePurchase called.(" + storeCode + ")")
        val init = initialized.get()
        if (init == false) {
            val exception = GamebaseError.newError(
                DOMAIN,
                1
            )
            completePurchaseCallback.onResult(null, exception)
            return
        }
        if (baseInfo.userId == null) {
            val exception = GamebaseError.newError(
                DOMAIN,
                2
            )
            completePurchaseCallback.onResult(null, exception)
            return
        }
        val currentUserData = userData
        val req = CompletePurchaseRequest(
            paymentSeq,
            currentUserData,
            baseInfo
        )
        sendRequest(req, object : ResultCallback() {
            override fun onResult(response: ApiResponse?, exception: GamebaseException?) {
                completePurchaseCallback.onResult(response, exception)
                val userData = userData
                notifyPurchaseComplete(userData?.userLevel, paymentSeq, exception)
                return
            }
        })
    }

    fun addListener(listener: AnalyticsEventListener) {
        // CopyOnWriteArraySet ignores duplicates and lets listeners be added or removed from other
        // threads while a notify loop runs.
        listeners.add(listener)
    }

    fun removeListener(listener: AnalyticsEventListener) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /**
     * The caller must hold the userDataSet lock. getAndSet flips the flag to true. The first call
     * builds a GameUserData from the level alone, and later calls overwrite only userLevel,
     * keeping every other field.
     */
    private fun mergeLevelUpData(leveldata: LevelUpData) {
        val isSet = userDataSet.getAndSet(true)
        if (isSet == false) {
            userData = GameUserData(leveldata.userLevel)
        } else {
            val currentUserData = userData!!
            currentUserData.userLevel = leveldata.userLevel
        }
    }

    /**
     * The caller must hold the userDataSet lock. The first call adopts newUserData as the cache,
     * and later calls merge into the cached object in place.
     */
    private fun mergeUserData(newUserData: GameUserData) {
        val isSet = userDataSet.getAndSet(true)
        if (isSet == false) {
            userData = newUserData
        } else {
            val currentUserData = userData!!
            currentUserData.mergeWith(newUserData)
        }
    }

    private fun notifyLevelUp(
        userLevel: Int?,
        leveldata: LevelUpData?,
        exception: GamebaseException?
    ) {
        // filterIsInstance keeps only LevelUpListener implementations. A listener that implements
        // several listener interfaces receives each matching kind of event.
        var list = listeners.filterIsInstance<LevelUpListener>()
        for (listener in list) {
            listener.onLevelUp(userLevel, leveldata, exception)
        }
    }

    private fun notifyIapPurchase(
        gamebaseStoreCode: String?,
        paymentMethod: String?,
        paymentAmount_krw_int: Long?,
        paymentSeq: String?,
        marketCode: String?,
        receiptData: PurchasableReceipt?,
        userLevel: Int?,
        exception: GamebaseException?
    ) {
        var list = listeners.filterIsInstance<PurchaseEventListener>()
        for (listener in list) {
            listener.onIapPurchase(
                gamebaseStoreCode,
                paymentMethod,
                paymentAmount_krw_int,
                paymentSeq,
                marketCode,
                receiptData,
                userLevel,
                exception
            )
        }
    }

    private fun notifyUserData(
        userLevel: Int?,
        userData: GameUserData?,
        exception: GamebaseException?
    ) {
        var list = listeners.filterIsInstance<UserDataListener>()
        for (listener in list) {
            listener.onUserData(userLevel, userData, exception)
        }
    }

    private fun notifyMessage(message: String?) {
        var list = listeners.filterIsInstance<MessageListener>()
        for (listener in list) {
            listener.onMessage(message)
        }
    }

    private fun notifyPurchaseComplete(
        userLevel: Int?,
        paymentNo: String,
        exception: GamebaseException?
    ) {
        var list = listeners.filterIsInstance<PurchaseCompleteListener>()
        for (listener in list) {
            listener.onPurchaseComplete(userLevel, paymentNo, exception)
        }
    }

    /**
     * Ignored before initialize. When a non-empty user id is already stored and the token's id
     * differs, the cache is cleared under the lock and message listeners are told both ids. For
     * example, stored "u1" and token "u2" clear the cache, send "u2 != u1", then store "u2". With
     * no stored id, the fields are simply set.
     */
    override fun onAuthTokenUpdate(
        authToken: AuthToken,
        idPCode: String?,
        thirdIdPCode: String?
    ) {
        val initialized = initialized.get()
        if (initialized == false) return
        val userId = baseInfo.userId
        if (userId != null && userId.isEmpty() == false) {
            val userId = authToken.getUserId()
            val baseInfoUserId = baseInfo.userId
            if (userId != baseInfoUserId) {
                synchronized(userDataSet) {
                    userData = null
                    userDataSet.set(false)
                }
                notifyMessage(
                    authToken.userId + " != " + baseInfo.userId
                )
            }
        }
        baseInfo.userId = authToken.userId
        baseInfo.gameId = authToken.accessToken
        baseInfo.idPCode = idPCode
        baseInfo.thirdIdPCode = thirdIdPCode
    }

    /**
     * Launching info updates have no effect on analytics state.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * storeCode only appears in completePurchase's log line; the request itself carries only the
     * receipt's paymentSeq.
     */
    override fun onPurchaseReceipt(storeCode: String, purchasableReceipt: PurchasableReceipt) {
        val paymentSeq = purchasableReceipt.paymentSeq
        completePurchase(storeCode, paymentSeq)
    }

    override fun onPurchaseResult(
        iapAppKey: String,
        storeCode: String,
        paymentAmountKrwInt: Long?,
        paymentSeq: String?,
        marketCode: String?,
        purchasableReceipt: PurchasableReceipt?,
        exception: GamebaseException?
    ) {
        // Listeners hear about every purchase result, failed or not. completePurchase follows only
        // when a receipt arrived and there was no exception.
        val userData = userData
        notifyIapPurchase(iapAppKey, storeCode, paymentAmountKrwInt, paymentSeq, marketCode, purchasableReceipt, userData?.userLevel, exception)
        if (purchasableReceipt != null && exception == null) {
            val paymentSeq = purchasableReceipt.paymentSeq
            completePurchase(storeCode, paymentSeq)
        }
    }

    /**
     * Adapts the web socket's lambda to ResponseCallback. The request info passes through, and
     * ResultCallback subclasses then drop it.
     */
    private fun sendRequest(req: WebSocketRequest, callback: ResponseCallback) {
        webSocket.request(req) { requestInfo: RequestInfo?, apiResponse: ApiResponse?, exception:
        GamebaseException? ->
            callback.onResponse(requestInfo, apiResponse, exception)
        }
    }

    // Forwards the web socket result to a callback that only takes the response and the error.
    abstract class ResultCallback : ResponseCallback {
        override fun onResponse(
            webSocket: RequestInfo?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            onResult(response, exception)
        }

        abstract fun onResult(response: ApiResponse?, exception: GamebaseException?)
    }
}
