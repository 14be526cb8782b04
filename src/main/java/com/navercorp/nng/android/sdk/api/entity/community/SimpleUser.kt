/*
 * Parcelable snapshot of the signed-in user's lounge status, written and read by hand.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user as the lounge sees them. joinStatus is "JOIN" once the user joined the
 * lounge.
 */
data class SimpleUser(
    val joinStatus: String?,
    val nickname: String?,
    val restrictStatus: RestrictStatus?,
    val restricted: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(joinStatus)
        parcel.writeString(nickname)
        // Written with its class name so readParcelable can rebuild it with RestrictStatus's class
        // loader; a null status goes through as null.
        parcel.writeParcelable(restrictStatus, flags)
        // The Boolean travels as one byte, 1 or 0, and the reader takes any non-zero byte as true.
        parcel.writeByte(if (restricted) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SimpleUser> {
        /**
         * Read order must mirror writeToParcel; swapping the two reads would silently swap
         * joinStatus and nickname.
         */
        override fun createFromParcel(parcel: Parcel): SimpleUser = SimpleUser(
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(RestrictStatus::class.java.classLoader),
            parcel.readByte() != 0.toByte()
        )

        override fun newArray(size: Int): Array<SimpleUser?> = arrayOfNulls(size)
    }
}
