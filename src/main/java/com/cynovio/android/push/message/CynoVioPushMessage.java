package com.cynovio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import json.ResponseErrors;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import eventlog.EventLogger;

import html.HtmlTextConverter;

/**
 * 수신한 Push 메시지 정보를 담는 클래스이다.
 */
public class CynoVioPushMessage implements Parcelable {
    private Context context;
    private final String messageId;
    private final String pushType;
    private CharSequence title;
    private CharSequence body;
    private int badgeNumber;
    private String sound;
    private String clickAction;
    private boolean analyticsEnabled;
    private final String receiptData;
    private StyleInfo style;
    private RichMessage richMessage;
    private final Map<String, String> extras;

    /**
     * Push 메시지 객체를 생성한다.
     *
     * @param context  context instance
     * @param pushType 전송된 메시지의 푸시 타입
     * @param title    표시할 title 문자열
     * @param body     표시할 body 문자열
     * @param extras   Push Message의 JSON payload 정보 중 data json key-value 문자열 쌍
     */
    public CynoVioPushMessage(Context context, String pushType, final CharSequence title, final CharSequence body, final Map<String, String> extras) {
        this.context = context;
        this.pushType = pushType;

        this.extras = extras;
        // messageId is never null; it falls back to "" when the key is absent.
        this.messageId = (extras.containsKey("messageId")) ? extras.get("messageId") : "";
        // A badge value that is not an integer (for example "abc") is ignored and gives 0.
        // An absent key gives 0.
        this.badgeNumber = 0;
        if (extras.containsKey("badge")) {
            try {
                this.badgeNumber = Integer.parseInt(extras.get("badge"));
            } catch (NumberFormatException e) {
            }
        }

        this.sound = extras.get("sound");

        this.clickAction = extras.get("clickAction");

        // parseBoolean is true only for "true" in any case. A null or any other value gives false.
        this.analyticsEnabled = Boolean.parseBoolean(extras.get("messageDeliveryReceipt"));

        this.receiptData = extras.get("messageDeliveryReceiptData");

        if (extras.containsKey("style")) {
            try {
                // A malformed style JSON is ignored, so style stays null and HTML conversion is
                // off.
                this.style = StyleInfo.fromJson(new JSONObject(extras.get("style")));
            } catch (JSONException e) {
            }
        }

        if (this.extras.containsKey("richMessage")) {
            try {
                this.richMessage = RichMessage.fromJson(new JSONObject(this.extras.get("richMessage")));
            } catch (JSONException e) {
            }
        }

        // Style must be parsed before title and body, because it decides whether they are
        // converted from HTML.
        boolean useHtml = style != null && style.isUseHtmlStyle();

        if (title != null) {
            this.title = (useHtml) ? HtmlTextConverter.convert(title.toString()) : title.toString();
        }

        if (body != null) {
            this.body = (useHtml) ? HtmlTextConverter.convert(body.toString()) : body.toString();
        }

        // A message with no title, no body and no rich message is still built, but it is reported
        // through the event log.
        if (this.title == null && this.body == null && this.richMessage == null) {
            logEmptyMessage(context, extras);
        }
    }

    private void logEmptyMessage(Context context, Map<String, String> extras) {
        JSONObject extrasObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                // Entries that cannot be put into the JSON object are skipped, so the log still
                // contains the other keys.
                Object value = ResponseErrors.toJsonValue(entry.getValue());
                extrasObject.put(entry.getKey(), value);
            } catch (JSONException e) {
            }
        }

        Map<String, Object> details = new HashMap<>();
        details.put("receivedData", ResponseErrors.toJsonString(extrasObject));

        EventLogger.logEvent(context, "NOTIFICATION", "Receive empty title, empty body, and empty rich message", details, null);
    }

    /**
     * 수신한 Push 메시지에서 Badge Number 값을 반환한다.
     *
     * @return 수신한 Push 메시지에서 Badge Number 값
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * 수신한 Push 메시지의 본문을 반환한다.
     *
     * @return 수신한 Push 메시지의 본문
     */
    public CharSequence getBody() {
        return body;
    }

    /**
     * 수신한 Push 메시지의 clickAction 문자열 값을 반환한다.
     *
     * @return 수신한 Push 메시지의 clickAction 문자열 값
     */
    public String getClickAction() {
        return clickAction;
    }

    /**
     * 수신한 Push 메지시의 json extras 정보를 담은 Map 객체를 반환한다.
     *
     * @return 수신한 Push 메지시의 json extras 정보를 담은 Map 객체
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Push 메시지에 포함된 메시지 고유 ID 값을 반환한다.
     *
     * @return 메시지 고유 ID 값
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * 수신한 Push 메시지 유형을 반환한다.
     *
     * @return 수신한 Push 메시지 유형
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * 수신한 Push 메시지의 전송 통계에 포함되는 Receipt data 문자열 값을 반환한다.
     *
     * @return 수신한 Push 메시지의 전송 통계에 포함되는 Receipt data 문자열 값
     */
    public String getReceiptData() {
        return receiptData;
    }

    /**
     * RichMessage 정보를 반환한다.
     *
     * @return {@link RichMessage}
     */
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * 수신한 Push 메시지의 음성 설정 값을 반환한다.
     *
     * @return 수신한 Push 메시지의 음성 설정 값
     */
    public String getSound() {
        return sound;
    }

    /**
     * 수신한 Push 메시지의 타이틀 값을 반환한다.
     *
     * @return 수신한 Push 메시지의 타이틀 값
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 수신한 Push 메시지의 통계 수집 설정 값을 반환한다.
     *
     * @return 수신한 Push 메시지의 통계 수집 설정 값
     */
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * CynoVioPushMessage 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return CynoVioPushMessage 객체 정보
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("messageId", messageId)
                    .put("pushType", pushType)
                    .put("title", title)
                    .put("body", body)
                    .put("badgeNumber", badgeNumber)
                    .put("sound", sound)
                    .put("clickAction", clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put("style", style)
                    .put("richMessage", richMessage)
                    .put("extras", extras);
            // The output is pretty-printed with an indent of 2 spaces.
            return obj.toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CynoVioPushMessage 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must mirror this sequence exactly, including
        // the nullable parcelables and the map at the end.
        dest.writeString(messageId);
        dest.writeString(pushType);
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(body, dest, flags);
        dest.writeInt(badgeNumber);
        dest.writeString(sound);
        dest.writeString(clickAction);
        dest.writeInt(analyticsEnabled ? 1 : 0);
        dest.writeString(receiptData);
        dest.writeParcelable(style, flags);
        dest.writeParcelable(richMessage, flags);
        dest.writeMap(extras);
    }

    // Constructor to instance with a Parcel.
    protected CynoVioPushMessage(Parcel in) {
        String messageId = in.readString();
        this.messageId = (messageId != null) ? messageId : "";
        String pushType = in.readString();
        // A null push type read from the Parcel falls back to "FCM".
        this.pushType = (pushType != null) ? pushType : "FCM";
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.badgeNumber = in.readInt();
        this.sound = in.readString();
        this.clickAction = in.readString();
        this.analyticsEnabled = (in.readInt() == 1) ? true : false;
        this.receiptData = in.readString();
        this.style = in.readParcelable(StyleInfo.class.getClassLoader());
        this.richMessage = in.readParcelable(RichMessage.class.getClassLoader());
        // extras is always a fresh non-null map after unparcelling, even when the written map was
        // empty.
        this.extras = new HashMap<>();
        in.readMap(this.extras, this.getClass().getClassLoader());
    }

    /**
     * Parcel로부터 CynoVioPushMessage 객체를 생성하는 Creator
     */
    public static final Parcelable.Creator<CynoVioPushMessage> CREATOR = new Parcelable.Creator<CynoVioPushMessage>() {
        public CynoVioPushMessage createFromParcel(Parcel in) {
            return new CynoVioPushMessage(in);
        }

        public CynoVioPushMessage[] newArray(int size) {
            return new CynoVioPushMessage[size];
        }
    };
}
