/*
 * Presence request reporting a completed purchase by its payment sequence, optionally with user
 * metadata.
 */
package analytics2

import com.pridalio.android.gamebase.analytics.data.GameUserData

class CompletePurchaseRequest(
    paymentSeq: String,
    data: GameUserData?,
    baseInfo: AnalyticsRequestBaseInfo
) : PresenceRequest("completePurchase", baseInfo) {
    companion object {
        private const val PAY_SEQ_KEY = "paySeq"
    }
    init {
        // Metadata is added only when data is non-null; the payment sequence is always sent.
        data?.let {
            addQueryParam(AnalyticsKeys.userMetaDataKey, it.toMap())
        }
        addQueryParam(PAY_SEQ_KEY, paymentSeq)
    }
}
