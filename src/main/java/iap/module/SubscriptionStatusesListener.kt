package iap.module

import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import billing.ErrorInfo

/**
 * 구독 상태 조회 결과 수신 인터페이스입니다.
 */
interface SubscriptionStatusesListener {
    /**
     * 구독 상태 조회 결과를 수신합니다.
     */
    fun onSubscriptionStatusesResult(storeCode: String, result: ErrorInfo, statuses: List<PurchasableSubscriptionStatus>?)
}
