/*
 * Converts the external library's subscription status into the local SubscriptionStatus. It first
 * checks the required fields in a fixed order and throws the matching predefined IapErrors value
 * for the first one that fails. It then copies every field into the builder and adds a numeric
 * status code derived from the reference status string. A JSONException raised while building is
 * turned into an IapException.
 */
package iap.purchase;

import com.cynovio.android.iap.IapException;

import util.StringUtils;

import org.json.JSONException;

/**
 * {@link com.cynovio.android.iap.mobill.SubscriptionStatus} 를 {@link SubscriptionStatus} 로 변환합니다.
 */
public class PurchaseInfoMapper {

    public static SubscriptionStatus toPurchaseInfo(com.cynovio.android.iap.mobill.SubscriptionStatus subscriptionInfo)
        throws IapException {
        // Each getter result is read once, so the same value is both checked and passed to the
        // builder.
        String marketId = subscriptionInfo.getMarketId();
        String paymentId = subscriptionInfo.getPaymentId();
        String paymentSeq = subscriptionInfo.getPaymentSeq();
        String productId = subscriptionInfo.getProductId();
        String productSeq = subscriptionInfo.getProductSeq();
        String productType = subscriptionInfo.getProductType();
        String userId = subscriptionInfo.getUserId();
        String currency = subscriptionInfo.getCurrency();
        String accessToken = subscriptionInfo.getAccessToken();

        // The first failing check wins: if both marketId and userId are empty, MARKET_ID_IS_EMPTY
        // is thrown and userId is never looked at.
        if (StringUtils.isNullOrEmpty(marketId)) {
            throw IapErrors.MARKET_ID_IS_EMPTY;
        }
        if (StringUtils.isNullOrEmpty(paymentSeq)) {
            throw IapErrors.PAYMENT_SEQUENCE_IS_EMPTY;
        }
        if (StringUtils.isNullOrEmpty(productId)) {
            throw IapErrors.PRODUCT_ID_IS_EMPTY;
        }
        if (StringUtils.isNullOrEmpty(productSeq)) {
            throw IapErrors.PRODUCT_SEQUENCE_IS_EMPTY;
        }
        if (StringUtils.isNullOrEmpty(productType)) {
            throw IapErrors.PRODUCT_TYPE_IS_EMPTY;
        }
        if (StringUtils.isNullOrEmpty(userId)) {
            throw IapErrors.USER_ID_IS_EMPTY;
        }
        // Currency and access token only need to be non-null, so an empty string passes; paymentId
        // and the remaining getters are not checked at all.
        if (currency == null) {
            throw IapErrors.CURRENCY_IS_NULL;
        }
        if (accessToken == null) {
            throw IapErrors.ACCESS_TOKEN_IS_NULL;
        }

        try {
            return SubscriptionStatus.builder()
                .setMarketId(marketId)
                .setPaymentId(paymentId)
                .setOriginalPaymentId(subscriptionInfo.getOriginalPaymentId())
                .setPaymentSeq(paymentSeq)
                .setProductId(productId)
                .setProductSeq(productSeq)
                .setProductType(productType)
                .setUserId(userId)
                .setPrice(subscriptionInfo.getPrice())
                .setCurrency(currency)
                .setAccessToken(accessToken)
                .setPurchaseType(subscriptionInfo.getSpecialPurchaseType())
                .setPurchaseTime(subscriptionInfo.getPurchaseTimeMillis())
                .setExpiryTime(subscriptionInfo.getExpiryTimeMillis())
                .setDeveloperPayload(subscriptionInfo.getDeveloperPayload())
                .setStatusCode(toStatusCode(subscriptionInfo.getReferenceStatus()))
                .setReferenceStatus(subscriptionInfo.getReferenceStatus())
                .setExtras(subscriptionInfo.getExtras())
                .build();
        } catch (JSONException e) {
            // Any JSONException from building the status goes through IapErrors.fromJsonException,
            // so callers only see IapException.
            throw IapErrors.fromJsonException(e);
        }
    }

    private static int toStatusCode(String referenceStatus) {
        // Null is handled before the switch because switching on a null String throws
        // NullPointerException; it maps to 9999 like unknown values.
        if (referenceStatus == null) {
            return 9999;
        }

        // Matching is exact and case-sensitive: "RENEWED" gives 0, while "renewed" falls to the
        // default and gives 9999.
        switch (referenceStatus) {
            // 구매 완료 계열 (0)
            case "PURCHASED":
            case "REPURCHASED":
            case "RESTARTED":
            case "RENEWED":
            case "RECOVERED":
            case "PAUSE_SCHEDULED":
                return 0;

            // 구독 취소 (3)
            case "CANCELED_SUBSCRIPTION":
                return 3;

            // 구독 보류 (5)
            case "ON_HOLD":
                return 5;

            // Grace Period (6)
            case "IN_GRACE":
                return 6;

            // 구독 일시중지 (10)
            case "PAUSED":
                return 10;

            // 구독 취소, 파기 (12)
            case "REVOKED":
                return 12;

            // 구독 만료 (13)
            case "EXPIRED":
                return 13;

            // 대기중 (9999)
            case "PENDING":

            // 알 수 없음 (9999)
            default:
                // PENDING has no return of its own and falls through to here, so pending and
                // unrecognised statuses both become 9999.
                return 9999;
        }
    }
}
