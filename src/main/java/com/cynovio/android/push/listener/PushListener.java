package com.cynovio.android.push.listener;

/**
 * Push SDK 의 listener 를 정의한 기본 interface.
 */
public interface PushListener {

    /**
     * PushListener 구분자이다.
     */
    enum Type {
        /**
         * 메시지 수신 listener 구분자
         */
        RECEIVE_MESSAGE,
        /**
         * Push Message 내 버튼 Action listener 구분자
         */
        RECEIVE_ACTION,
        /**
         * 알림 클릭 listener 구분자
         */
        CLICK_NOTIFICATION,

    }
}
