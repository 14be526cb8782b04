/*
 * Bundles a feed's lounge, content, author and board with a block flag into one Parcelable. Each
 * nested part is written by its own writeToParcel and rebuilt by its class's creator.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

data class SimpleFeed(
    private val lounge: SimpleLounge?,
    val feed: SimpleFeedContent?,
    val user: SimpleUser?,
    private val board: SimpleBoardInfo?,
    val privateUserBlock: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records a null marker for an absent part, so readParcelable returns null
        // for it and every nested field stays nullable.
        parcel.writeParcelable(lounge, flags)
        parcel.writeParcelable(feed, flags)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(board, flags)
        parcel.writeByte(if (privateUserBlock) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleFeed> {
        override fun createFromParcel(parcel: Parcel): SimpleFeed {
            return SimpleFeed(
                parcel.readParcelable(SimpleLounge::class.java.classLoader),
                parcel.readParcelable(SimpleFeedContent::class.java.classLoader),
                parcel.readParcelable(SimpleUser::class.java.classLoader),
                parcel.readParcelable(SimpleBoardInfo::class.java.classLoader),
                parcel.readByte() != 0.toByte()
            )
        }

        override fun newArray(size: Int): Array<SimpleFeed?> {
            return arrayOfNulls(size)
        }
    }
}
