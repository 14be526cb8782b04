package iap.module

import purchase.PurchaseFailure

/**
 * 구매 결과 수신 인터페이스입니다.
 */
fun interface PurchaseResultsListener {
    /**
     * 구매 결과를 수신합니다.
     *
     * @param storeCode 구매 요청한 스토어 코드
     * @param failures 구매 결과 정보 리스트
     */
    fun onPurchaseResults(storeCode: String, failures: List<PurchaseFailure>)
}
