package com.cynovio.android.iap.mobill;

import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import static validation.Validate.checkNotEmpty;
import static validation.Validate.checkNotNull;

/**
 * 정기 결제 상태를 요청하는 파라미터입니다.
 *
 * @see MobillClient#querySubscriptionStatus(SubscriptionStatusRequest)
 */
public class SubscriptionStatusRequest {
    private final Map<String, String> headers;
    private final String userId;
    /**
     * The request holds a primitive boolean, while the builder uses a Boolean to detect whether
     * the flag was set.
     */
    private final boolean includeExpiredSubscriptions;

    /**
     * Only the builder creates instances, and headers are stored as passed.
     */
    private SubscriptionStatusRequest(@NonNull String userId,
                                      boolean includeExpiredSubscriptions,
                                      @Nullable Map<String, String> headers) {
        this.userId = userId;
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
        this.headers = headers;
    }

    /**
     * {@link SubscriptionStatusRequest} 인스턴스를 생성하는 {@link SubscriptionStatusRequestBuilder} 인스턴스를 생성합니다.
     *
     * @return {@link SubscriptionStatusRequest} 인스턴스를 생성하는 {@link SubscriptionStatusRequestBuilder} 인스턴스
     */
    @NonNull
    public static SubscriptionStatusRequestBuilder builder() {
        return new SubscriptionStatusRequestBuilder();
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

    @NonNull
    public String getUserId() {
        return userId;
    }
    public boolean isIncludeExpiredSubscriptions() {
        return includeExpiredSubscriptions;
    }

    /**
     * 정기 결제 상태를 요청하는 파라미터를 생성합니다.
     */
    public static class SubscriptionStatusRequestBuilder {
        private String userId;
        /**
         * Stays null until setIncludeExpiredSubscriptions is called. build then requires an
         * explicit true or false, with no default.
         */
        private Boolean includeExpiredSubscriptions;

        private Map<String, String> headers;

        /**
         * 상점에서 발급한 사용자 ID를 설정합니다.
         *
         * @param userId 상점에서 발급한 사용자 ID
         * @return {@link SubscriptionStatusRequestBuilder}
         */
        @NonNull
        public SubscriptionStatusRequestBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 만료된 정기 결제 상품을 포함할지 설정합니다.
         *
         * @param includeExpiredSubscriptions 만료된 정기 결제 상품을 포함할지 설정합니다.
         * @return {@link SubscriptionStatusRequestBuilder}
         */
        @NonNull
        public SubscriptionStatusRequestBuilder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        @NonNull
        public SubscriptionStatusRequest build() {
            // The user ID must be non-empty, not just non-null.
            checkNotEmpty(userId, "User ID cannot be null.");
            checkNotNull(includeExpiredSubscriptions, "IncludeExpiredSubscriptions cannot be null");
            return new SubscriptionStatusRequest(userId, includeExpiredSubscriptions, headers);
        }
    }
}
