/*
 * Holds a restriction flag and an optional raw release timestamp, formats that timestamp for
 * display, and copies both fields through an Android Parcel.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import android.os.Parcel
import android.os.Parcelable
import app.util2.DateFormatter
import java.text.SimpleDateFormat
import java.util.Locale

data class RestrictStatus(
    val restrict: Boolean,
    private val releaseDate: String?
) : Parcelable {

    /**
     * A null releaseDate gives null; otherwise the text must match "yyyy-MM-dd'T'HH:mm:ss" or
     * parse throws ParseException, and the reformatted date gets a fixed suffix.
     */
    fun formatReleaseDate(): String? {
        return releaseDate?.let { rd ->
            DateFormatter.formatDate(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                    .parse(rd), "yyyy-MM-dd", false
            ) + " 해제 예정"
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as one byte, 1 or 0.
        parcel.writeByte(if (restrict) 1 else 0)
        parcel.writeString(releaseDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RestrictStatus> {
        override fun createFromParcel(parcel: Parcel): RestrictStatus {
            return RestrictStatus(
                parcel.readByte() != 0.toByte(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RestrictStatus?> {
            return arrayOfNulls(size)
        }
    }
}
