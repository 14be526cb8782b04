package com.cynovio.android.push.listener;

import android.text.TextUtils;

import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * 푸시 메시지에 포함된 버튼을 터치해 Action을 실행하였을 때 정보를 가지는 클래스이다. 해당 클래스 객체는
 * {@link callback.ReceiveActionListener#onReceiveAction(PushAction)} 함수의 파라미터로 전달된다.
 */
public class PushAction {
    private final ActionType actionType;
    private int notificationId;
    private final String notificationChannel;
    private final CynoVioPushMessage message;
    private CharSequence userText;

    /**
     * PushAction instance를 생성할 수 있는 Builder instance를 반환한다.
     *
     * @param actionType Action 타입
     * @return instance를 생성할 수 있는 Builder instance
     */
    public static Builder builder(ActionType actionType) {
        return new Builder(actionType);
    }

    /**
     * Action 타입을 반환한다.
     *
     * @return Action 타입
     */
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * 수신한 Push 메시지 객체를 반환한다.
     *
     * @return 수신한 Push 메시지 객체
     */
    public CynoVioPushMessage getMessage() {
        return message;
    }

    /**
     * 사용자가 입력한 텍스트를 반환한다.
     *
     * @return 사용자가 입력한 텍스트
     */
    public CharSequence getUserText() {
        return userText;
    }

    /**
     * PushAction 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return PushAction 객체 정보
     */
    @Override
    public String toString() {
        // message is never null after construction, but actionType can be null if the builder was
        // given null, and then name() throws.
        return "PushAction{" +
                "actionType='" + actionType.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    // Constructor for PushAction instance.
    private PushAction(Builder builder) {
        // Both the notification channel and the message are mandatory, so build() throws unless
        // setNotificationChannel and setMessage were called with non-null values. The action type
        // and user text are not checked here.
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    public enum ActionType {
        REPLY, OPEN_APP, OPEN_URL, DISMISS;

        public static ActionType fromButtonType(ButtonInfo.ButtonType buttonType) {
            // UNKNOWN has no counterpart in ActionType, so it is rejected here instead of failing
            // inside valueOf.
            if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
            }

            // The mapping is by constant name, so ButtonType and ActionType must keep identical
            // names for REPLY, OPEN_APP, OPEN_URL and DISMISS.
            return fromName(buttonType.name());
        }

        public static ActionType fromName(String actionName) {
            if (TextUtils.isEmpty(actionName)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }

            // Names are case-sensitive, and a name with no matching constant throws
            // IllegalArgumentException from valueOf.
            return ActionType.valueOf(actionName);
        }
    }

    /**
     * PushAction 객체를 생성하는 Builder 클래스이다.
     */
    public static class Builder {
        private final ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private CynoVioPushMessage message;
        private CharSequence userText;

        /**
         * Builder 클래스를 초기화한다.
         *
         * @param actionType Action 타입
         */
        public Builder(ActionType actionType) {
            this.actionType = actionType;
        }

        /**
         * PushAction 객체를 생성한다.
         *
         * @return PushAction 객체
         */
        public PushAction build() {
            return new PushAction(this);
        }

        /**
         * 수신한 Push 메시지 객체를 설정한다.
         *
         * @param message 수신한 Push 메시지 객체
         * @return Builder 객체
         */
        public Builder setMessage(CynoVioPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Push 메시지를 처리한 알림에 사용된 알림채널을 설정한다.
         *
         * @param notificationChannel Push 메시지를 처리한 알림에 사용된 알림채널
         * @return Builder 객체
         */
        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        /**
         * Push 메시지를 처리한 알림 ID를 설정한다.
         *
         * @param notificationId Push 메시지를 처리한 알림 ID
         * @return Builder 객체
         */
        public Builder setNotificationId(int notificationId) {
            // When this is never called, the id stays at the int default of 0.
            this.notificationId = notificationId;
            return this;
        }

        /**
         * 사용자가 입력한 응답 메시지를 설정한다.
         *
         * @param userText 사용자가 입력한 응답 메시지
         * @return Builder 객체
         */
        public Builder setUserText(CharSequence userText) {
            this.userText = userText;
            return this;
        }
    }
}
