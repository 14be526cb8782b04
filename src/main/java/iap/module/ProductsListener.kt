package iap.module

import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import iap.purchase.ErrorInfo

/**
 * 상품 조회 결과 수신 인터페이스입니다.
 */
fun interface ProductsListener {
    /**
     * 상품 조회 결과를 수신합니다.
     */
    fun onProductsResult(storeCode: String, result: ErrorInfo, details: List<PurchasableItem>?, items: List<PurchasableItem>?)
}
