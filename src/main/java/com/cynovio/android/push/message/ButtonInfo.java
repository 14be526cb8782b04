package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import push.PushLog;

import org.json.JSONObject;

/**
 * Rich Message 버튼 정보를 담는 클래스이다.
 */
public class ButtonInfo implements Parcelable {
    /**
     * 버튼 타입 정의
     */
    public enum ButtonType {
        /**
         * 알 수 없는 버튼 타입
         */
        UNKNOWN,
        /**
         * 사용자가 텍스트를 입력할 수 있는 버튼 타입
         */
        REPLY,
        /**
         * 앱을 실행시키는 버튼 타입
         */
        OPEN_APP,
        /**
         * 링크를 여는 버튼 타입
         */
        OPEN_URL,
        /**
         * 버튼을 선택하면 노티피케이션을 닫는 버튼 타입
         */
        DISMISS;

        private static final String TAG = ButtonType.class.getSimpleName();

        /**
         * This never throws. Empty, null or unrecognised strings all map to UNKNOWN, so callers
         * only need to check for UNKNOWN.
         */
        public static ButtonType fromString(String typeStr) {
            ButtonType type = UNKNOWN;
            if (TextUtils.isEmpty(typeStr)) {
                PushLog.info(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return type;
            }

            try {
                // Matching is case-sensitive, so "reply" yields UNKNOWN and only "REPLY" yields
                // REPLY.
                type = ButtonType.valueOf(typeStr);
            } catch (IllegalArgumentException e) {
                PushLog.logWithCause(TAG, "Invalid richMessage.buttons.buttonType=" + typeStr, e);
            }

            return type;
        }
    }

    private static final String TAG = ButtonInfo.class.getSimpleName();

    public static final Parcelable.Creator<ButtonInfo> CREATOR = new Parcelable.Creator<ButtonInfo>() {
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };

    private ButtonInfo.ButtonType type;
    private String name;
    private String link;
    private String hint;

    // Constructor for ButtonInfo instance.
    public ButtonInfo(ButtonType type, String name, String link, String hint) {
        this.type = type;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    /**
     * 버튼 정보를 가지고 있는 JSONObject를 사용해 Button 객체를 생성한다.
     *
     * @param obj 버튼 정보를 가지고 있는 JSONObject
     * @return 생성한 Button 객체
     */
    public static ButtonInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // Return null if the buttonType property is invalid
        ButtonType type = ButtonType.fromString(obj.optString("buttonType"));
        // UNKNOWN buttons are dropped here, so every ButtonInfo built from JSON can be converted
        // by ActionType.fromButtonType without throwing.
        if (type == ButtonType.UNKNOWN) {
            PushLog.info(TAG, "button.buttonType is unknown");
            return null;
        }

        // Return null if the name property is invalid
        String name = obj.optString("name");
        if (TextUtils.isEmpty(name)) {
            PushLog.info(TAG, "button.name is invalid : " + name);
            return null;
        }

        // optString returns "" for a missing key, so link and hint are never null when parsed from
        // JSON.
        return new ButtonInfo(type, name, obj.optString("link"), obj.optString("hint"));
    }

    /**
     * 버튼 타입을 반환한다.
     *
     * @return 버튼 타입 {@link ButtonType}
     */
    public ButtonType getType() {
        return type;
    }

    /**
     * 버튼의 설명 문자열을 반환한다.
     *
     * @return 버튼의 설명 문자열
     */
    public String getHint() {
        return hint;
    }

    /**
     * 버튼에 설정한 Link 문자열을 반환한다.
     *
     * @return 버튼에 설정한 Link 문자열
     */
    public String getLink() {
        return link;
    }

    /**
     * 버튼의 이름을 반환한다.
     *
     * @return 버튼의 이름
     */
    public String getName() {
        return name;
    }

    /**
     * ButtonInfo 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return ButtonInfo 객체 정보
     */
    @Override
    public String toString() {
        return "ButtonInfo{" +
                "buttonType=" + type.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ButtonInfo 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: type, name, link, hint.
        dest.writeString(type.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    // Constructor to create instance with a Parcel.
    protected ButtonInfo(Parcel in) {
        // An unreadable type name turns into UNKNOWN rather than an exception.
        this.type = ButtonType.fromString(in.readString());
        this.name = in.readString();
        this.link = in.readString();
        this.hint = in.readString();
    }
}
