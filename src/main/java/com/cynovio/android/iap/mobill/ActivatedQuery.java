package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import validation.Validate;

/**
 * 구독중(정기결제)인 상품에 대한 조회 조건을 나타내는 객체입니다.
 */
public class ActivatedQuery {

    private final String userId;
    private final boolean flag;
    private final Map<String, String> extras;

    /**
     * 결제와 관련된 사용자 정의 추가 필드 값들을 반환합니다.
     *
     * @return 추가 필드의 Map 객체 (key-value 값들로 구성되어 있는 Map 객체).
     */
    public @Nullable
    Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 인앱 결제 조회에 사용하는 사용자 고유 번호를 반환합니다.
     *
     * @return 인앱 결제 조회에 사용하는 사용자 고유 번호.
     */
    public @NonNull
    String getUserId() {
        return userId;
    }

    /**
     * 조회 플래그를 반환합니다.
     *
     * @return 조회 플래그.
     */
    public boolean isFlag() {
        return flag;
    }

    private ActivatedQuery(String userId, boolean flag, Map<String, String> extras) {
        this.userId = userId;
        this.flag = flag;
        this.extras = extras;
    }

    /**
     * {@link ActivatedQuery} 객체를 생성하는 빌더입니다.
     * 빌더를 통해 인앱 결제 조회에 사용하는 사용자 고유 번호와 조회 플래그를 설정할 수 있습니다.
     *
     * @see ActivatedQuery
     */
    public static class ActivatedQueryBuilder {

        private String userId;
        private boolean flag;
        /**
         * No setter here, so extras from this builder are always null.
         */
        private Map<String, String> extras;

        public ActivatedQuery build() {
            // build fails when userId was never set.
            Validate.checkStringNotNull(userId, "User ID cannot be null.");

            // When setFlag is never called, flag is false.
            return new ActivatedQuery(userId, flag, extras);
        }

        /**
         * 조회 플래그를 설정합니다.
         *
         * @param flag 조회 플래그.
         * @return 빌더 객체.
         */
        @NonNull
        public ActivatedQueryBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * 사용자 고유 번호를 설정합니다.
         *
         * @param userId 사용자 고유 번호.
         * @return 빌더 객체.
         */
        @NonNull
        public ActivatedQueryBuilder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

    }

}
