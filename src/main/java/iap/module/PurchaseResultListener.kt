package iap.module

import purchase.PurchaseFailure

/**
 * 단일 구매 결과 수신 인터페이스입니다.
 */
fun interface PurchaseResultListener {
    /**
     * 구매 결과를 수신합니다.
     *
     * @param storeCode 구매 요청한 스토어 코드
     * @param result 구매 결과 정보
     */
    fun onPurchaseResult(storeCode: String, result: PurchaseFailure)
}
