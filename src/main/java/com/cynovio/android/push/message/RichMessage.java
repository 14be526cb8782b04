package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메시지 그룹, 미디어, 버튼 및 대형 아이콘 정보를 담는 클래스이다.
 */
public class RichMessage implements Parcelable {
    private List<ButtonInfo> buttons;
    private GroupInfo group;
    private LargeIconInfo largeIcon;
    private MediaInfo media;

    /**
     * RichMessage 인스턴스 객체를 초기화한다.
     *
     * @param group     그룹 정보
     * @param largeIcon 대형 아이콘 이미지 정보
     * @param media     미디어 정보
     * @param buttons   버튼 정보 목록
     */
    public RichMessage(GroupInfo group, LargeIconInfo largeIcon, MediaInfo media, List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * Rich Message 정보를 가진 JSONObject를 사용해 RichMessage 객체를 생성한다.
     *
     * @param obj Rich Message 정보를 가진 JSONObject
     * @return 생성한 RichMessage 객체
     */
    public static RichMessage fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        // A key that is present but holds an invalid or non-object value gives null, the same as a
        // missing key.
        GroupInfo group = (obj.has("group")) ? GroupInfo.fromJson(obj.optJSONObject("group")) : null;

        LargeIconInfo largeIcon = (obj.has("largeIcon")) ? LargeIconInfo.fromJson(obj.optJSONObject("largeIcon")) : null;

        MediaInfo media = (obj.has("media")) ? MediaInfo.fromJson(obj.optJSONObject("media")) : null;

        // buttons stays null when the key is absent, but becomes an empty list when all entries
        // are invalid. Callers should handle both cases.
        List<ButtonInfo> buttons = null;
        if (obj.has("buttons")) {
            // If "buttons" exists but is not an array, buttonArray is null and the list stays
            // empty.
            JSONArray buttonArray = obj.optJSONArray("buttons");
            buttons = new ArrayList<>();
            for (int i = 0; buttonArray != null && i < buttonArray.length(); i++) {
                ButtonInfo button = ButtonInfo.fromJson(buttonArray.optJSONObject(i));
                // Invalid buttons are skipped, so indices in the list can differ from those in the
                // JSON array.
                if (button != null) {
                    buttons.add(button);
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    /**
     * 버튼 정보 목록을 반환한다.
     *
     * @return 버튼 정보 목록
     */
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    /**
     * 그룹 정보를 반환한다.
     *
     * @return 그룹 정보
     */
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * 대형 아이콘 정보를 반환한다.
     *
     * @return 대형 아이콘 정보
     */
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    /**
     * 미디어 정보를 반환한다.
     *
     * @return 미디어 정보
     */
    public MediaInfo getMedia() {
        return media;
    }

    /**
     * RichMessage 객체의 정보를 담은 문자열을 반환한다.
     *
     * @return RichMessage 객체 정보
     */
    @Override
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * RichMessage 객체를 Serialize 한다.
     *
     * @param dest  Serialize하여 기록할 Parcel 객체
     * @param flags 객체가 Serialize된 방법을 설명하는 flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);
        // A null list is written as a marker. readTypedList then leaves the list empty, so
        // unparcelled instances have an empty list, never null.
        dest.writeTypedList(buttons);
    }

    // Constructor to create instance with a Parcel.
    protected RichMessage(Parcel in) {
        this.group = in.readParcelable(GroupInfo.class.getClassLoader());
        this.largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        this.media = in.readParcelable(MediaInfo.class.getClassLoader());
        // The list must be non-null before readTypedList fills it.
        this.buttons = new ArrayList<>();
        in.readTypedList(this.buttons, ButtonInfo.CREATOR);
    }

    /**
     * Parcel로부터 RichMessage 객체를 생성하는 Creator
     */
    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
