package iap.module

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import purchase.PurchaseInfo

/**
 * Results arrive through listeners, not return values. An unconfigured store code is served by
 * UninitializedIapStore, which fails every call instead of throwing.
 */
internal interface IapModule {
    val storeCode: String
    fun isInitialized(): Boolean
    /**
     * purchase takes no listener of its own and reports only through this one.
     */
    fun setResultsListener(listener: PurchaseResultsListener)
    fun preload()
    /**
     * 스토어의 구매 가능한 상품 정보를 질의한다.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchases(activity: Activity?, listener: ProductsListener)

    /**
     * 스토어의 구매 프로세스를 수행하도록 요청한다.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun consumePurchase(activity: Activity?, parameter: PurchasableConfiguration,
                        listener: ReceiptsListener)

    /**
     * 스토어의 구독 프로세스를 수행하도록 요청한다.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryPurchasable(activity: Activity?, parameter: PurchasableConfiguration,
                         listener: ReceiptsListener)

    /**
     * 계정에 구매되어 있는 아이템 목록을 조회한다.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun queryUnfinishedPurchasesWithFilter(activity: Activity?, isServerQuery: Boolean, listener: SubscriptionStatusesListener)

    /**
     * 구매 상태를 질의한다.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, parameter: PurchaseInfo)

    fun dispose()
}
