/*
 * Pairs a board id with an optional name and writes both to a Parcel, and the creator reads them
 * back in the same order.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

data class SimpleBoardInfo(
    val boardId: Int,
    val boardName: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields must be read in exactly this order, int then nullable string, or createFromParcel
        // gets shifted values.
        parcel.writeInt(boardId)
        parcel.writeString(boardName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleBoardInfo> {
        override fun createFromParcel(parcel: Parcel): SimpleBoardInfo {
            return SimpleBoardInfo(
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleBoardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
