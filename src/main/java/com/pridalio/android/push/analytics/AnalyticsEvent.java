package com.pridalio.android.push.analytics;

import android.os.Parcel;
import android.os.Parcelable;

import dateutil.DateUtils;

import stringutil.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Analytics event data of a push message.
 */
@Deprecated
public class AnalyticsEvent implements Parcelable, Serializable {
    /** The serial version UID of this class. Used for serialization. */
    private static final long serialVersionUID = 5648141905575776964L;

    /**
     * An object generating class of AnalyticsEvent for Parcelable
     */
    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {

        /**
         * Creates a AnalyticsEvent for Parcelable.
         *
         * @param in the Parcel object
         * @return AnalyticsEvent
         */
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            // Reads must follow the exact order writeToParcel writes: appKey, serviceZone,
            // pushType, eventType, receiptData, date. Parcel strings carry no names, so swapping
            // pushType and eventType here would silently exchange their values.
            String appKey = in.readString();
            String serviceZone = in.readString();
            String pushType = in.readString();
            String eventType = in.readString();
            String receiptData = in.readString();

            // The stored date is passed on unchanged, so an unmarshalled event keeps its original
            // time instead of taking a new one in the constructor.
            String date = in.readString();

            return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, date);
        }

        /**
         * Creates a AnalyticsEvent[] for Parcelable.
         *
         * @param size array size of AnalyticsEvent
         * @return AnalyticsEvent[]
         */
        @Override
        public AnalyticsEvent[] newArray(int size) {
            // Slots start out null and are filled by the Parcel framework.
            return new AnalyticsEvent[size];
        }
    };

    /** AppKey registered with the push server. */
    private final String mAppKey;

    /** Push registration service zone. */
    private final String mServiceZone;

    /** event type */
    private final String mEventType;

    /** push type */
    private final String mPushType;

    /** receipt data */
    private final String mReceiptData;

    /** date */
    private final String mDate;

    /**
     * Gets the AppKey.
     *
     * @return the AppKey
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    public String getDate() {
        return mDate;
    }

    /**
     * Gets the event type.
     *
     * @return the event type
     */
    public String getEventType() {
        return mEventType;
    }

    /**
     * Gets the push type.
     *
     * @return the push type
     */
    public String getPushType() {
        return mPushType;
    }

    /**
     * Gets the receipt data.
     *
     * @return the receipt data
     */
    public String getReceiptData() {
        return mReceiptData;
    }

    /**
     * Gets the service zone.
     *
     * @return the service zone
     */
    public String getServiceZone() {
        return mServiceZone;
    }

    /**
     * Returns 0 because every field is a String and no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent{" + "appKey='" + mAppKey + '\''
                + ", serviceZone=" + mServiceZone
                + ", eventType='" + mEventType + '\''
                + ", pushType='" + mPushType + '\''
                + ", receiptData='" + mReceiptData + '\''
                + ", date='" + mDate + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with createFromParcel; it follows pushType before eventType, not
        // the field declaration order.
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }

    /**
     * Private, so within this class only CREATOR builds instances.
     */
    private AnalyticsEvent(String appKey, String serviceZone, String pushType, String eventType,
            String receiptData, String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;

        // Falls back to the current time when no date is given
        if (StringUtils.isEmpty(date)) {
            mDate = DateUtils.format(new Date());
        } else {
            mDate = date;
        }
    }

    /**
     * A new event stamped with the current time.
     */
    public static AnalyticsEvent create(String appKey, String serviceZone, String pushType, String eventType,
            String receiptData) {
        return new AnalyticsEvent(appKey, serviceZone, pushType, eventType, receiptData, null);
    }

    /**
     * Whether the event can be sent: it needs an app key, an event type and the message's receipt
     * data.
     */
    public boolean isSendable() {
        return !StringUtils.isEmpty(mAppKey) && !StringUtils.isEmpty(mEventType)
                && !StringUtils.isEmpty(mReceiptData);
    }

    /** The delivery-receipt request body. */
    public String toRequestJson() {
        try {
            return new org.json.JSONObject()
                    .put("pushType", mPushType)
                    .put("eventType", mEventType)
                    .put("receiptData", mReceiptData)
                    .put("eventDateTime", mDate)
                    .toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }
}
