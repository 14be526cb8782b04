package iap.module

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import iap.purchase.ErrorInfo

/**
 * Purchasable 영수증 결과 수신 인터페이스입니다.
 */
fun interface ReceiptsListener {
    /**
     * Purchasable 영수증 결과를 수신합니다.
     */
    fun onReceiptsResult(storeCode: String, result: ErrorInfo, receipts: List<PurchasableReceipt>?)
}
