package com.cynovio.android.iap.mobill;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static validation.Validate.checkNotEmpty;
import static validation.Validate.checkNotNull;

/**
 * 인앱 아이템의 결제 여부를 확인하는 파라미터입니다. 결제 요청한 가격과 실제 스토어에 결제된 금액을 확인합니다.
 *
 * @see MobillClient#verifyPurchaseWithPrice(VerifyPurchaseWithPriceRequest)
 */
public class VerifyPurchaseWithPriceRequest {
    private final Map<String, String> headers;
    private final Map<String, String> extras;
    private final String productId;
    private final String purchaseData;
    /**
     * The payment sequence is optional here and is the only string field that build does not
     * validate.
     */
    private final String paymentSequence;
    private final String userId;
    private final String countryCode;
    /**
     * price is boxed so that "never set" can be told apart from 0. build rejects an unset price.
     */
    private final Float price;
    private final String currencyCode;

    /**
     * The headers and extras maps are stored as passed, not copied here.
     */
    private VerifyPurchaseWithPriceRequest(@NonNull String productId,
                                           @NonNull String purchaseData,
                                           @Nullable String paymentSequence,
                                           Float price,
                                           @NonNull String currencyCode,
                                           @NonNull String userId,
                                           @NonNull String countryCode,
                                           @Nullable Map<String, String> headers,
                                           @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.paymentSequence = paymentSequence;
        this.price = price;
        this.currencyCode = currencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.headers = headers;
        this.extras = extras;
    }

    /**
     * {@link VerifyPurchaseWithPriceRequest} 인스턴스를 생성하는 위한 {@link VerifyPurchaseWithPriceRequestBuilder} 인스턴스를 생성합니다.
     *
     * @return {@link VerifyPurchaseWithPriceRequest} 인스턴스를 생성하는 위한 {@link VerifyPurchaseWithPriceRequestBuilder} 인스턴스
     */
    @NonNull
    public static VerifyPurchaseWithPriceRequestBuilder builder() {
        return new VerifyPurchaseWithPriceRequestBuilder();
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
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
     * @return extra. 등록되지 않은 경우 {@code null} 을 반환합니다.
     */
    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 구매 금액을 반환합니다.
     *
     * @return 구매 금액
     */
    public float getPrice() {
        // Unboxes price. For built instances it is never null, because build requires it.
        return price;
    }

    /**
     * 구매 금액의 통화 코드를 반환합니다.
     *
     * @return 통화 코드
     */
    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * 인앱 결제할 상품의 ID를 반환합니다.
     *
     * @return 인앱 결제할 상품의 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 결제 완료한 상품 구매시 함께 반환되는 purchaseData를 반환합니다.
     *
     * @return 결제 완료한 상품 구매시 함께 받은 purchaseData
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * Store Purchase ID(PaymentSequence)를 반환합니다.
     *
     * @return Store Purchase ID
     */
    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * 상점 결제 요청시 사용한 사용자 식별자(UserId)를 반환합니다.
     *
     * @return 상점 결제 요청시 사용한 사용자 식별자
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * {@link VerifyPurchaseWithPriceRequest} 인스턴스를 생성하는 위한 {@link VerifyPurchaseWithPriceRequestBuilder} 클래스입니다.
     */
    public static class VerifyPurchaseWithPriceRequestBuilder {
        /**
         * This builder has an implicit public constructor, so it can also be created directly, not
         * only through builder().
         */
        private String productId;
        private String purchaseData;
        /**
         * Stays null unless setPaymentSequence is called, and build accepts that.
         */
        private String paymentSequence;
        /**
         * Stays null until setPrice is called. A price of 0 counts as set.
         */
        private Float price;
        private String currencyCode;
        private String userId;
        private String countryCode;
        private Map<String, String> headers;
        private Map<String, String> extras;

        /**
         * 인앱 결제할 상품의 ID를 설정합니다.
         *
         * @param productId 인앱 결제할 상품의 ID
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 결제 완료한 상품 구매시 함께 받은 purchaseData를 설정합니다.
         *
         * @param purchaseData 결제 완료한 상품 구매시 함께 받은 purchaseData
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Store Purchase ID(PaymentSequence)를 설정합니다.
         *
         * @param paymentSequence Store Purchase ID
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * 상점 결제 요청시 사용한 사용자 식별자를 설정합니다.
         *
         * @param userId 사용자 고유 식별자
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 구매 금액을 설정합니다.
         *
         * @param price 구매 금액
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * 구매 금액의 통화 코드를 설정합니다.
         *
         * @param currencyCode 통화 코드
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        /**
         * 상품 구매를 요청한 사용자의 국가 코드를 설정합니다.
         *
         * @param countryCode 국가 코드
         * @return {@link VerifyPurchaseWithPriceRequestBuilder}
         */
        @NonNull
        public VerifyPurchaseWithPriceRequestBuilder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        @NonNull
        public VerifyPurchaseWithPriceRequest build() {
            // Checks run in this order, so the first missing field decides the error. The string
            // fields must be non-empty. Price is only checked for null, so zero or negative values
            // pass.
            checkNotEmpty(productId, "Product ID cannot be null.");
            checkNotEmpty(purchaseData, "Purchase data cannot be null.");
            checkNotNull(price, "Price cannot be null.");
            checkNotEmpty(currencyCode, "Price currency code cannot be null or empty.");
            checkNotEmpty(userId, "User ID cannot be null or empty.");
            checkNotEmpty(countryCode, "Country code cannot be null or empty.");
            // purchaseData comes before paymentSequence here, matching the constructor. Swapping
            // these adjacent Strings would still compile.
            return new VerifyPurchaseWithPriceRequest(productId, purchaseData, paymentSequence, price, currencyCode, userId, countryCode, headers, extras);
        }
    }
}
