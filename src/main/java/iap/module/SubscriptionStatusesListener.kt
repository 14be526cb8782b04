package iap.module

import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import iap.purchase.ErrorInfo

/**
 * 구독 상태 조회 결과 수신 인터페이스입니다.
 */
fun interface SubscriptionStatusesListener {
    /**
     * 구독 상태 조회 결과를 수신합니다.
     */
    fun onSubscriptionStatusesResult(storeCode: String, result: ErrorInfo, statuses: List<PurchasableSubscriptionStatus>?)
}
