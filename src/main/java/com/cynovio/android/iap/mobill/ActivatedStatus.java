package com.cynovio.android.iap.mobill;

import java.util.Map;

import validation.Validate;

/**
 * 구독중(활성화)인 상품에 대한 상태를 가지는 객체입니다.
 */
public class ActivatedStatus {

    private final boolean activated;
    private final Map<String, String> extras;

    /**
     * {@link ActivatedStatus} 객체를 생성하는 빌더를 반환합니다.
     *
     * @return 빌더 객체.
     */
    public static ActivatedStatusBuilder builder() {
        return new ActivatedStatusBuilder();
    }

    /**
     * 인앱 결제 조회에 대한 추가 필드를 반환합니다.
     *
     * @return 추가 필드들에 대한 key-value 값으로 구성된 맵.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 상품의 활성화 상태를 반환합니다.
     *
     * @return 상품 활성화.
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Extras are kept exactly as passed. This builder never sets them, so they stay null.
     */
    private ActivatedStatus(boolean activated, Map<String, String> extras) {
        this.activated = activated;
        this.extras = extras;
    }

    /**
     * {@code ActivatedStatus} 객체를 생성하는 빌더입니다.
     * <p>
     * 상품 활성화 여부는 필수로 설정해야 합니다.
     *
     * @see ActivatedStatus
     */
    public static class ActivatedStatusBuilder {

        /**
         * Boxed so build can reject an unset value, since a plain boolean would silently default
         * to false.
         */
        private Boolean activated;
        private Map<String, String> extras;

        public ActivatedStatus build() {
            Validate.checkNotNull(activated, "Activated cannot be null.");
            // Safe to unbox only after the null check above.
            return new ActivatedStatus(activated, extras);
        }

        /**
         * 상품 활성화 여부를 설정합니다.
         *
         * @param activated 상품 활성화 여부
         * @return 빌더 객체.
         */
        public ActivatedStatusBuilder setActivated(Boolean activated) {
            // Passing null here makes the next build fail.
            this.activated = activated;
            return this;
        }

    }

}
