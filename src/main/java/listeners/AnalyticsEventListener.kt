package listeners

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * A listener of analytics.ModuleManager (addListener); each kind below is told of its own event,
 * with the user level held when the answer came.
 */
interface AnalyticsEventListener

/** A level up was sent to the presence API (setUserMeta). */
interface LevelUpListener : AnalyticsEventListener {
    /**
     * Every parameter is nullable, so check the exception and the data separately.
     */
    fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?)
}

/** The game user data was sent to the presence API (setUserMeta). */
interface UserDataListener : AnalyticsEventListener {
    fun onUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}

/** The user changed, so the data held for the previous one was dropped ("new != old"). */
interface MessageListener : AnalyticsEventListener {
    /**
     * The message may be null.
     */
    fun onMessage(message: String?)
}

/** A purchase completion was sent to the presence API (completePurchase). */
interface PurchaseCompleteListener : AnalyticsEventListener {
    /**
     * paymentSeq is the only non-null parameter, so it names the purchase even when the exception
     * is set.
     */
    fun onPurchaseComplete(userLevel: Int?, paymentSeq: String, exception: GamebaseException?)
}

/** A purchase ended in the IAP module: its result, with the user level held at that time. */
interface PurchaseEventListener : AnalyticsEventListener {
    /**
     * Every parameter is nullable; a failed purchase may arrive with little more than the
     * exception.
     */
    fun onIapPurchase(
        iapAppKey: String?, storeCode: String?, productSeq: Long?, productId: String?, payload: String?,
        purchasableReceipt: PurchasableReceipt?, userLevel: Int?, exception: GamebaseException?
    )
}
