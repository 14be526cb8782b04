package iap.module

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import iap.purchase.ErrorInfo

/**
 * 단일 영수증 결과 수신 인터페이스입니다.
 */
fun interface SingleReceiptListener {
    /**
     * 영수증 조회 결과를 수신합니다.
     */
    fun onReceiptResult(storeCode: String, result: ErrorInfo, receipt: PurchasableReceipt?)
}
