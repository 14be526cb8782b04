package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 푸시 메시지 스타일 정보를 담는 클래스이다.
 */
public class StyleInfo implements Parcelable {
    public static final Parcelable.Creator<StyleInfo> CREATOR = new Parcelable.Creator<StyleInfo>() {
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    private boolean useHtmlStyle;

    /**
     * 메시지 style 정보를 사용해 StyleInfo 객체를 생성한다.
     *
     * @param obj 메시지 style 정보가 포함된 JSONObject
     * @return 생성한 StyleInfo 객체
     */
    public static StyleInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // useHtmlStyle defaults to false when the key is absent or not a boolean.
        return new StyleInfo(obj.optBoolean("useHtmlStyle"));
    }

    /**
     * HTML style 해석 여부를 반환한다.
     *
     * @return HTML style 해석 여부
     */
    public boolean isUseHtmlStyle() {
        return useHtmlStyle;
    }

    /**
     * StyleInfo 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return StyleInfo 객체 정보
     */
    @Override
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtmlStyle + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * StyleInfo 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0. The Parcel constructor treats only 1 as true.
        dest.writeInt(useHtmlStyle ? 1 : 0);
    }

    // Constructor for StyleInfo instance.
    public StyleInfo(boolean useHtmlStyle) {
        this.useHtmlStyle = useHtmlStyle;
    }

    // Constructor to create instance with a Parcel.
    private StyleInfo(Parcel in) {
        this.useHtmlStyle = (in.readInt() == 1) ? true : false;
    }
}
