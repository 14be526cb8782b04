/*
 * Carries one feed's id, lounge ids, title, counts, creation time and a representative content
 * item. Gson fills it from JSON, and a Parcel copies it with a fixed field order.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import com.google.gson.annotations.SerializedName
import android.os.Parcel
import android.os.Parcelable

data class SimpleFeedContent(
    @SerializedName(value = "feedId", alternate = ["tempFeedId"])
    val feedId: Int,
    private val originalLoungeId: String?,
    private val loungeId: String?,
    val title: String?,
    val buff: Int,
    val commentCount: Int,
    private val readCount: Int,
    val createdDate: String?,
    val representContent: FeedRepresentContent?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes follow constructor order: an int, three strings, three ints, a string, then the
        // nested Parcelable. createFromParcel must keep the same sequence.
        parcel.writeInt(feedId)
        parcel.writeString(originalLoungeId)
        parcel.writeString(loungeId)
        parcel.writeString(title)
        parcel.writeInt(buff)
        parcel.writeInt(commentCount)
        parcel.writeInt(readCount)
        parcel.writeString(createdDate)
        // A null representContent is written as a marker and read back as null.
        parcel.writeParcelable(representContent, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleFeedContent> {
        override fun createFromParcel(parcel: Parcel): SimpleFeedContent {
            return SimpleFeedContent(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readParcelable(FeedRepresentContent::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<SimpleFeedContent?> {
            return arrayOfNulls(size)
        }
    }
}
