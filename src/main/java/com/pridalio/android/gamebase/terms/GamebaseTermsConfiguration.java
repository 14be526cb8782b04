package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Immutable terms popup options; both default to false.
 */
public class GamebaseTermsConfiguration extends ValueObject {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * 약관팝업이 이전에 동의한 여부와 관계없이 무조건 팝업을 띄우는 설정 입니다.
         */
        private boolean forceShow = false;
        /**
         * 사용자 OS 설정 글씨크기 대신에 Gamebase 에서 자체적으로 정의한 글씨크기 사용하기 위해서 적용하는 설정입니다.(default true 가 아닌 false 입니다.)
         */
        private boolean fixedFontSize = false;

        private Builder() {

        }

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public Builder enableFixedFontSize(boolean fixedFontSize) {
            this.fixedFontSize = fixedFontSize;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return new GamebaseTermsConfiguration(this);
        }
    }

    private final boolean mForceShow;
    private final boolean mFixedFontSize;

    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    public boolean isForceShow() {
        return mForceShow;
    }

    private GamebaseTermsConfiguration(Builder builder) {
        mForceShow = builder.forceShow;
        mFixedFontSize = builder.fixedFontSize;
    }
}
