package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import push.PushLog;

import org.json.JSONObject;

/**
 * Rich Message의 대형 아이콘 이미지 정보를 담는 클래스이다.
 */
public class LargeIconInfo implements Parcelable {
    private static final String TAG = LargeIconInfo.class.getSimpleName();

    public static final Parcelable.Creator<LargeIconInfo> CREATOR = new Parcelable.Creator<LargeIconInfo>() {
        public LargeIconInfo createFromParcel(Parcel in) {
            return new LargeIconInfo(in);
        }

        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };

    private String source;

    /**
     * LargeIconInfo 인스턴스 객체를 초기화한다.
     *
     * @param source 아이콘 이미지 경로
     */
    public LargeIconInfo(String source) {
        this.source = source;
    }

    /**
     * 대형 아이콘 정보를 가지고 있는 JSONObject를 사용해 LargeIconInfo 객체를 생성한다.
     *
     * @param obj 대형 아이콘 이미지 정보를 가지고 있는 JSONObject
     * @return 생성한 LargeIconInfo 객체
     */
    public static LargeIconInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // Return null if the source property is invalid
        String source = obj.optString("source");
        // A missing or empty source makes the whole icon invalid, so RichMessage gets null rather
        // than an icon with no path.
        if (TextUtils.isEmpty(source)) {
            PushLog.info(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        return new LargeIconInfo(source);
    }

    /**
     * 아이콘 이미지의 경로를 반환한다.
     *
     * @return 아이콘 이미지의 경로
     */
    public String getSource() {
        return source;
    }

    /**
     * LargeIconInfo 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return LargeIconInfo 객체 정보
     */
    @Override
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * LargeIconInfo 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // source is the only field, so the Parcel constructor just reads this one string back.
        dest.writeString(source);
    }

    // Constructor to create instance with a Parcel.
    protected LargeIconInfo(Parcel in) {
        this.source = in.readString();
    }
}
