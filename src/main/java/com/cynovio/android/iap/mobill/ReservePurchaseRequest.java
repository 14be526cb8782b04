package com.cynovio.android.iap.mobill;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static validation.Validate.checkNotEmpty;
import static validation.Validate.checkNotNull;

/**
 * 인앱 아이템 결제에 필요한 정보를 요청하는 파라미터입니다.
 *
 * @see MobillClient#reservePurchase(ReservePurchaseRequest)
 */
public class ReservePurchaseRequest {
    private final Map<String, String> headers;
    private final Map<String, String> extras;
    private final String productId;
    private final String productType;
    private final String userId;
    private final String countryCode;
    /**
     * price is boxed so that "never set" can be told apart from 0. build rejects an unset price.
     */
    private final Float price;
    private final String currencyCode;

    private final String payload;

    /**
     * Only the builder creates instances, after validation. The headers and extras maps are stored
     * as passed, not copied here.
     */
    private ReservePurchaseRequest(@NonNull String productId,
                                   @NonNull String productType,
                                   Float price,
                                   @NonNull String currencyCode,
                                   @NonNull String userId,
                                   @NonNull String countryCode,
                                   @Nullable String payload,
                                   @Nullable Map<String, String> headers,
                                   @Nullable Map<String, String> extras) {
        this.productId = productId;
        this.productType = productType;
        this.price = price;
        this.currencyCode = currencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.payload = payload;
        this.headers = headers;
        this.extras = extras;
    }

    /**
     * {@link ReservePurchaseRequest} 인스턴스를 생성하는 {@link ReservePurchaseRequestBuilder} 인스턴스를 생성합니다.
     *
     * @return {@link ReservePurchaseRequest} 인스턴스를 생성하는 {@link ReservePurchaseRequestBuilder} 인스턴스
     */
    @NonNull
    public static ReservePurchaseRequestBuilder builder() {
        return new ReservePurchaseRequestBuilder();
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getPayload() {
        return payload;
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
     * 구매할 상품의 상품 ID를 반환합니다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 상품 타입을 반환합니다.
     *
     * @return 상품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 상품 구매를 요청한 사용자 ID를 반환합니다.
     *
     * @return 사용자 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 인앱 아이템 결제에 필요한 정보를 요청하는 파라미터를 생성합니다.
     */
    public static class ReservePurchaseRequestBuilder {
        private String productId;
        private String productType;
        /**
         * Stays null until setPrice is called. A price of 0 counts as set.
         */
        private Float price;
        private String currencyCode;
        private String userId;
        private String countryCode;
        private String payload;
        private Map<String, String> headers;
        private Map<String, String> extras;

        /**
         * Private constructor, so the builder is only available through
         * ReservePurchaseRequest.builder().
         */
        private ReservePurchaseRequestBuilder() {
        }

        /**
         * 구매 금액을 설정합니다.
         *
         * @param price 구매 금액
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setPrice(float price) {
            this.price = price;
            return this;
        }

        /**
         * 구매 금액의 통화 코드를 설정합니다.
         *
         * @param currencyCode 통화 코드
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setCurrencyCode(@NonNull String currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        /**
         * 결제할 상품의 ID를 설정합니다.
         *
         * @param productId 상품 ID
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 상품 타입을 설정합니다.
         *
         * @param productType 상품 타입
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * 상점에서 발급한 사용자 ID를 설정합니다.
         *
         * @param userId 사용자 ID
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * payload 문자열을 설정합니다.
         *
         * @param payload 사용자가 임의로 생성한 문자열 (예: token)
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setPayload(@NonNull String payload) {
            // payload is optional and build does not check it.
            this.payload = payload;
            return this;
        }

        /**
         * 상품 구매를 요청한 사용자의 국가 코드를 설정합니다.
         *
         * @param countryCode 국가 코드
         * @return {@link ReservePurchaseRequestBuilder}
         */
        @NonNull
        public ReservePurchaseRequestBuilder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * HTTP 요청 헤더를 설정합니다.
         *
         * @param headers HTTP 요청 헤더
         */
        @NonNull
        public ReservePurchaseRequestBuilder setHeaders(@NonNull Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Extra fields that the server keeps with the reservation (such as "gamebasePayload").
         */
        @NonNull
        public ReservePurchaseRequestBuilder setExtras(@Nullable Map<String, String> extras) {
            // null is accepted and clears extras set earlier.
            this.extras = extras;
            return this;
        }

        @NonNull
        public ReservePurchaseRequest build() {
            // Checks run in this order, so the first missing field decides the error. The string
            // fields must be non-empty, not just non-null. Price is only checked for null, so zero
            // or negative values pass.
            checkNotEmpty(productId, "ProductId cannot be null or empty.");
            checkNotEmpty(productType, "ProductType cannot be null or empty.");
            checkNotNull(price, "Price cannot be null.");
            checkNotEmpty(currencyCode, "Price currency code cannot be null or empty.");
            checkNotEmpty(userId, "User ID cannot be null or empty.");
            checkNotEmpty(countryCode, "Country code cannot be null or empty.");
            // Several String parameters are adjacent, so the compiler will not catch a swap. The
            // order must match the constructor exactly.
            return new ReservePurchaseRequest(productId, productType, price, currencyCode, userId, countryCode, payload, headers, extras);
        }
    }
}
