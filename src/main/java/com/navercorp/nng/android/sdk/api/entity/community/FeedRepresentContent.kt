/*
 * Parcelable form of a feed's representative picture or video, written by hand field by field.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

/** The picture or video that stands for a feed in the list (type ordinal 1 = video). */
data class FeedRepresentContent(
    val type: Type?,
    val count: Int,
    val imageUrl: String?
) : Parcelable {

    /**
     * The ordinals are what travels in a parcel, so writer and reader must share this order.
     */
    enum class Type { IMAGE, VIDEO }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null type is written as -1 and read back as null; any other value is the enum's
        // ordinal.
        parcel.writeInt(type?.ordinal ?: -1)
        parcel.writeInt(count)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FeedRepresentContent> {
        /**
         * Fields are read in the order writeToParcel wrote them: type, count, imageUrl.
         */
        override fun createFromParcel(parcel: Parcel): FeedRepresentContent = FeedRepresentContent(
            parcel.readInt().let { if (it < 0) null else Type.values()[it] },
            parcel.readInt(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<FeedRepresentContent?> = arrayOfNulls(size)
    }
}
