/*
 * Describes a lounge with its ids, name, image URLs, game id, genre, an int shift, membership,
 * notification and official flags, and a last-time string. Each field is copied one by one through
 * a Parcel. Only loungeName is public, and join and notiAgree are mutable only from inside the
 * class.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

data class SimpleLounge(
    private val originalLoungeId: String?,
    private val loungeId: String?,
    val loungeName: String?,
    private val loungeImageUrl: String?,
    private val logoImageSquareUrl: String?,
    private val gameId: String?,
    private var join: Boolean,
    private val genre: String?,
    private val shift: Int,
    private var notiAgree: Boolean,
    private val officialLounge: Boolean,
    private val lastDateTime: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(originalLoungeId)
        parcel.writeString(loungeId)
        parcel.writeString(loungeName)
        parcel.writeString(loungeImageUrl)
        parcel.writeString(logoImageSquareUrl)
        parcel.writeString(gameId)
        // Each of the three Booleans takes one byte, 1 for true, and reading treats any nonzero
        // byte as true.
        parcel.writeByte(if (join) 1 else 0)
        parcel.writeString(genre)
        parcel.writeInt(shift)
        parcel.writeByte(if (notiAgree) 1 else 0)
        parcel.writeByte(if (officialLounge) 1 else 0)
        parcel.writeString(lastDateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SimpleLounge> {
        override fun createFromParcel(parcel: Parcel): SimpleLounge {
            // Arguments are read in the exact write order: six strings, a byte, a string, an int,
            // two bytes and a string. A mismatch shifts every later field.
            return SimpleLounge(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readByte() != 0.toByte(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleLounge?> {
            return arrayOfNulls(size)
        }
    }
}
