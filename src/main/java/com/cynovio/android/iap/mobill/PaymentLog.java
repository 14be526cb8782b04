package com.cynovio.android.iap.mobill;

import java.util.Map;

import validation.Validate;

/**
 * 개발자 정의 결제 이력을 전달하기 위해 사용하는 객체입니다.
 */
public final class PaymentLog {

    private final String marketId;
    private final String category;
    private final String status;
    private final String paymentSeq;
    private final String stepCode;
    private final String message;
    private final String payload;
    private final String receipt;
    /**
     * A primitive. The builder's Long is unboxed here after build has checked it for null.
     */
    private final long occurredTime;
    private final Map<String, String> extras;

    /**
     * 빌더 객체를 반환합니다.
     *
     * @return 빌더 객체.
     */
    public static PaymentLogBuilder builder() {
        return new PaymentLogBuilder();
    }

    /**
     * 결제 이력의 카테고리를 반환합니다.
     *
     * @return 결제 이력의 카테고리.
     */
    public String getCategory() {
        return category;
    }

    /**
     * 사용자 결제 이력에 기재할 추가 필드 값들을 반환합니다.
     *
     * @return 추가 필드 Map 객체 (key-value 값들로 구성되어 있는 Map 객체).
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 결제 이력에 대한 코멘트를 반환합니다.
     *
     * @return 반환된 결제 이력의 코멘트.
     */
    public String getMessage() {
        return message;
    }

    /**
     * 결제 이력에 대한 발생 시간을 반환합니다.
     *
     * @return 결제 이력에 대한 발생 시간.
     */
    public long getOccurredTime() {
        return occurredTime;
    }

    /**
     * 결제 이력에 대한 페이로드 정보를 반환합니다.
     *
     * @return 결제 이력에 대한 페이로드 정보.
     */
    public String getPayload() {
        return payload;
    }

    /**
     * 결제 고유 번호를 반환합니다.
     *
     * @return 결제 고유 번호.
     */
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * 결제 이력에 관련한 영수증을 반환합니다.
     *
     * @return 결제 이력에 관련한 영수증.
     */
    public String getReceipt() {
        return receipt;
    }

    /**
     * 결제 이력에 대해 사용자 정의한 상태를 반환합니다.
     *
     * @return 사용자 정의한 결제 이력에 대한 상태.
     */
    public String getStatus() {
        return status;
    }

    /**
     * 결제 이력에 대해 사용자 정의한 스텝 코드를 반환합니다.
     *
     * @return 사용자 정의한 결제 이력에 대한 스텝 코드.
     */
    public String getStepCode() {
        return stepCode;
    }

    /**
     * 스토어 코드를 반환합니다.
     *
     * @return 스토어 코드.
     */
    public String getMarketId() {
        return marketId;
    }


    /**
     * Private, so instances come only from PaymentLogBuilder.build.
     */
    private PaymentLog(String marketId, String category, String status, String paymentSeq, String stepCode, String message, String payload, String receipt, long occurredTime, Map<String, String> extras) {
        this.marketId = marketId;
        this.category = category;
        this.status = status;
        this.paymentSeq = paymentSeq;
        this.stepCode = stepCode;
        this.message = message;
        this.payload = payload;
        this.receipt = receipt;
        this.occurredTime = occurredTime;
        this.extras = extras;
    }

    /**
     * PaymentLog 객체를 생성하는 빌더입니다.
     *
     * @see PaymentLog
     * @see PaymentLog#builder()
     */
    public static class PaymentLogBuilder {

        private String marketId;
        private String category;
        private String status;
        private String paymentSeq;
        private String stepCode;
        private String message;
        private String payload;
        private String receipt;

        /**
         * Boxed so that build can tell "never set" from a time of 0.
         */
        private Long occurredTime;
        /**
         * No setter here, so builds through this builder always leave extras null.
         */
        private Map<String, String> extras;

        public PaymentLog build() {
            // marketId, category, paymentSeq, stepCode, message and occurredTime are required.
            // status, payload and receipt may stay null.
            Validate.checkStringNotNull(marketId, "Store code cannot be null.");
            Validate.checkStringNotNull(category, "Category cannot be null.");
            Validate.checkStringNotNull(paymentSeq, "Payment sequence cannot be null.");
            Validate.checkStringNotNull(stepCode, "Step code cannot be null.");

            Validate.checkStringNotNull(message, "Message cannot be null.");
            Validate.checkNotNull(occurredTime, "Occurred time cannot be null");

            // Unboxing is safe here only because occurredTime was checked on the line above.
            return new PaymentLog(marketId, category, status, paymentSeq, stepCode, message, payload, receipt, occurredTime, extras);
        }

        /**
         * 결제 이력의 카테고리를 설정합니다.
         *
         * @param category 결제 이력의 카테고리.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setCategory(String category) {
            this.category = category;
            return this;
        }


        /**
         * 결제 이력에 대한 코멘트를 설정합니다.
         *
         * @param message 결제 이력에 대한 코멘트
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 결제 이력에 대한 발생 시간을 설정합니다.
         *
         * @param occurredTime 결제 이력에 대한 발생 시간.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setOccurredTime(long occurredTime) {
            // Boxed into the Long field, which marks the time as set for build.
            this.occurredTime = occurredTime;
            return this;
        }

        /**
         * 결제 고유 번호를 설정합니다.
         *
         * @param paymentSeq 결제 고유 번호.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setPaymentSeq(String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * 결제 이력에 관련한 영수증을 설정합니다.
         *
         * @param receipt 결제 이력에 관련한 영수증.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setReceipt(String receipt) {
            this.receipt = receipt;
            return this;
        }

        /**
         * 결제 이력에 대해 사용자 정의한 상태를 설정합니다.
         *
         * @param status 결제 이력에 대한사용자 정의 상태.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * 결제 이력에 대해 사용자 정의한 스텝 코드를 설정합니다.
         *
         * @param stepCode 결제 이력에 대한사용자 정의 스텝 코드.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setStepCode(String stepCode) {
            this.stepCode = stepCode;
            return this;
        }

        /**
         * 스토어 코드를 설정합니다.
         *
         * @param marketId  스토어 코드.
         * @return 빌더 객체.
         */
        public PaymentLogBuilder setMarketId(String marketId) {
            this.marketId = marketId;
            return this;
        }


    }

}
