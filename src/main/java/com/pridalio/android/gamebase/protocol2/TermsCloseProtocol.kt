/*
 * Accepts a url on the termsclose host of the gamebase scheme. It returns true only when an
 * activity, a WebView and a non-empty url are all given, and does nothing else.
 */
package com.pridalio.android.gamebase.protocol2

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler

internal class TermsCloseProtocol : CustomSchemeHandler {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // No action is taken here; the boolean alone tells the caller whether the url was
        // accepted.
        return activity != null && view != null && !url.isNullOrEmpty()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // empty parcel
    }

    companion object CREATOR : Parcelable.Creator<TermsCloseProtocol> {
        const val SCHEME: String = "gamebase"

        const val HOST: String = "termsclose"

        override fun createFromParcel(parcel: Parcel): TermsCloseProtocol {
            return TermsCloseProtocol()
        }

        override fun newArray(size: Int): Array<TermsCloseProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
