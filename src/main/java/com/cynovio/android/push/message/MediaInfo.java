package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import push.PushLog;

import org.json.JSONObject;

/**
 * 메시지 미디어의 타입과 경로 정보를 담는 클래스이다.
 */
public class MediaInfo implements Parcelable {
    /**
     * 미디어 타입 정의
     */
    public enum MediaType {
        /**
         * {@link #IMAGE} 이외의 타입
         */
        UNKNOWN,
        /**
         * 이미지 타입
         */
        IMAGE;

        private static final String TAG = MediaType.class.getSimpleName();

        /**
         * This never throws. Unsupported types such as "VIDEO", and lowercase names, all become
         * UNKNOWN.
         */
        public static MediaType fromString(String typeStr) {
            MediaType type = UNKNOWN;
            if (TextUtils.isEmpty(typeStr)) {
                PushLog.info(TAG, "richMessage.media.mediaType cannot null or empty.");
                return type;
            }

            try {
                type = MediaType.valueOf(typeStr);
            } catch (IllegalArgumentException e) {
                PushLog.logWithCause(TAG, "richMessage.media.mediaType=" + typeStr + " is not supported.", e);
            }

            return type;
        }
    }

    private static final String TAG = MediaInfo.class.getSimpleName();

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    private MediaInfo.MediaType type;
    private String source;
    private boolean expandable;

    /**
     * MediaInfo 인스턴스 객체를 초기화한다.
     *
     * @param type       미디어 타입
     * @param source     미디어 파일 경로
     * @param expandable 펼침 보기 제공 여부
     */
    public MediaInfo(MediaType type, String source, boolean expandable) {
        this.type = type;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * 미디어 정보를 가지고 있는 JSONObject를 사용해 MediaInfo 객체를 생성한다.
     *
     * @param obj 미디어 정보를 가지고 있는 JSONObject
     * @return 생성한 MediaInfo 객체
     */
    public static MediaInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // Return null if the mediaType property is invalid
        MediaType mediaType = MediaType.fromString(obj.optString("mediaType"));
        // Only IMAGE passes, so every MediaInfo parsed from JSON has a known type.
        if (mediaType == MediaType.UNKNOWN) {
            PushLog.info(TAG, "media.mediaType is unknown");
            return null;
        }

        // Return null if the source property is invalid
        String source = obj.optString("source");
        if (TextUtils.isEmpty(source)) {
            PushLog.info(TAG, "media.source is invalid : " + source);
            return null;
        }

        // optBoolean yields false when expandable is absent or not a boolean.
        return new MediaInfo(mediaType, source, obj.optBoolean("expandable"));
    }

    /**
     * 미디어 파일의 경로를 반환한다.
     *
     * @return 미디어 파일의 경로
     */
    public String getSource() {
        return source;
    }

    /**
     * 펼침 보기 지원 여부를 반환한다.
     *
     * @return 펼침 보기 지원 여부
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * MediaInfo 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return MediaInfo 객체 정보
     */
    @Override
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + type.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * MediaInfo 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(source);
        // The boolean is stored as an int, where 1 means true. The Parcel constructor treats any
        // other value as false.
        dest.writeInt(expandable ? 1 : 0);
    }

    // Constructor to create instance with a Parcel.
    protected MediaInfo(Parcel in) {
        // Unlike ButtonInfo, this uses valueOf directly, so an unrecognised or null type name
        // throws while unparcelling.
        this.type = MediaInfo.MediaType.valueOf(in.readString());
        this.source = in.readString();
        this.expandable = (in.readInt() == 1) ? true : false;
    }
}
