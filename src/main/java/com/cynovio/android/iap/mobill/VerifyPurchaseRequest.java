package com.cynovio.android.iap.mobill;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static validation.Validate.checkNotEmpty;

/**
 * 인앱 아이템의 결제 여부를 확인하는 파라미터입니다.
 *
 * @see MobillClient#verifyPurchase(VerifyPurchaseRequest)
 */
public class VerifyPurchaseRequest {
    private final Map<String, String> headers;
    private final Map<String, String> extras;

    private final String productId;
    /**
     * In this request the store purchase ID is required. VerifyPurchaseWithPriceRequest leaves it
     * optional.
     */
    private final String paymentSequence;
    private final String purchaseData;

    private final String payload;

    /**
     * The headers and extras maps are stored as passed, not copied here.
     */
    private VerifyPurchaseRequest(@NonNull String productId,
                                  @NonNull String paymentSequence,
                                  @NonNull String purchaseData,
                                  @Nullable String payload,
                                  @Nullable Map<String, String> headers,
                                  @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.paymentSequence = paymentSequence;
        this.purchaseData = purchaseData;
        this.payload = payload;
        this.headers = headers;
        this.extras = extras;
    }

    /**
     * {@link VerifyPurchaseRequest} 인스턴스를 생성하는 {@link VerifyPurchaseRequestBuilder} 인스턴스를 생성합니다.
     *
     * @return {@link VerifyPurchaseRequest} 인스턴스를 생성하는 {@link VerifyPurchaseRequestBuilder} 인스턴스
     */
    @NonNull
    public static VerifyPurchaseRequestBuilder builder() {
        return new VerifyPurchaseRequestBuilder();
    }

    /**
     * HTTP 요청 헤더를 반환합니다.
     *
     * @return HTTP 요청 헤더
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Purchase extra 정보를 반환합니다.
     *
     * @return extra. 등록되지 않은 경우 {@code null} 을 반환합니다.
     */
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Store purchase ID 를 반환합니다.
     *
     * @return Store purchase ID
     */
    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * Store receipt
     *
     * @return Store receipt
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * 결제할 때 입력한 payload 문자열을 반환합니다.
     *
     * @return 결제할 때 입력한 payload 문자열
     */
    @Nullable
    public String getPayload() {
        return payload;
    }

    /**
     * 상품 ID를 반환합니다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 인앱 아이템 결제 여부를 확인하는 파라미터를 생성합니다.
     */
    public static class VerifyPurchaseRequestBuilder {
        /**
         * This builder has an implicit public constructor, so it can also be created directly, not
         * only through builder().
         */
        private String productId;
        private String paymentSequence;
        private String purchaseData;
        /**
         * payload is optional and build does not check it.
         */
        private String payload;
        private Map<String, String> headers;
        private Map<String, String> extras;

        /**
         * Store purchase ID 를 설정합니다.
         *
         * @param paymentSequence Store purchase ID
         * @return {@link VerifyPurchaseRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseRequestBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * 구매할 상품의 ID를 설정합니다.
         *
         * @param productId 상품 ID
         * @return {@link VerifyPurchaseRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseRequestBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Store receipt
         *
         * @param purchaseData Store receipt
         * @return {@link VerifyPurchaseRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseRequestBuilder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * 결제할 때 입력한 payload 문자열을 설정합니다.
         *
         * @param payload payload 문자열
         * @return {@link VerifyPurchaseRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseRequestBuilder setPayload(@NonNull String payload) {
            this.payload = payload;
            return this;
        }

        @NonNull
        public VerifyPurchaseRequest build() {
            // Product ID, payment sequence and purchase data must all be non-empty. The first
            // failing check decides the error.
            checkNotEmpty(productId, "Product ID cannot be null.");
            checkNotEmpty(paymentSequence, "Payment sequence cannot be null.");
            checkNotEmpty(purchaseData, "Purchase data cannot be null.");
            // Three adjacent String parameters must keep the constructor's order, because a swap
            // still compiles.
            return new VerifyPurchaseRequest(productId, paymentSequence, purchaseData, payload, headers, extras);
        }
    }
}
