package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import push.PushLog;

import org.json.JSONObject;

/**
 * Rich Message 그룹 정보를 담는 클래스이다.
 */
public class GroupInfo implements Parcelable {
    private static final String TAG = GroupInfo.class.getSimpleName();

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    private String key;
    private String description;

    // Constructor for GroupInfo instance.
    public GroupInfo(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * 그룹 정보가 포함된 JSON 객체를 사용해 GroupInfo 객체를 생성한다.
     *
     * @param obj 그룹 정보가 포함된 JSON 객체
     * @return 생성한 GroupInfo 객체
     */
    public static GroupInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // Return null if the key property is invalid
        String key = obj.optString("key");
        if (TextUtils.isEmpty(key)) {
            PushLog.info(TAG, "group.key is invalid : " + key);
            return null;
        }

        String description = obj.optString("description");
        // optString returns "" for a missing key, so this branch only guards against a null
        // return. The description is non-null in either case.
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    /**
     * 그룹에 대한 설명을 반환한다.
     *
     * @return 그룹에 대한 설명
     */
    public String getDescription() {
        return description;
    }

    /**
     * 그룹 키를 반환한다.
     *
     * @return 그룹 키
     */
    public String getKey() {
        return key;
    }

    /**
     * GroupInfo 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return GroupInfo 객체 정보
     */
    @Override
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * GroupInfo 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: key, then description.
        dest.writeString(key);
        dest.writeString(description);
    }

    // Constructor to create instance with a Parcel.
    protected GroupInfo(Parcel in) {
        this.key = in.readString();
        this.description = in.readString();
    }
}
