/*
 * Extends ErrorInfo with the receipt of the item whose purchase failed. It is built either from
 * raw fields or by copying code, message and cause from an existing ErrorInfo.
 */
package purchase

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import iap.purchase.ErrorInfo

/**
 * 구매 요청 실패 결과
 */
class PurchaseFailure : ErrorInfo {
    /**
     * 에러가 발생한 구매 아이템의 정보가 포함된 [PurchasableReceipt]
     */
    val receipt: PurchasableReceipt?

    constructor(code: Int, message: String, cause: Throwable?, receipt: PurchasableReceipt?) : super(code, message, cause) {
        this.receipt = receipt
    }

    /**
     * The receipt may be null in either constructor.
     */
    constructor(result: ErrorInfo, receipt: PurchasableReceipt?) :
        super(result.code, result.message, result.cause) {
        this.receipt = receipt
    }
}
