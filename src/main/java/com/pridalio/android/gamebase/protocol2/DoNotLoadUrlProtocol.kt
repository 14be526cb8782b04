/*
 * Consumes a url without loading or redirecting it. When an activity, a WebView and a non-empty
 * url are all present, it logs the url at debug level and returns true. The class holds no state,
 * so parceling writes nothing and recreation builds a fresh instance.
 */
package com.pridalio.android.gamebase.protocol2

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler

/**
 *  전달받은 url 은 로드하지 않고, 처리된 것으로 반환한다.
 */
internal class DoNotLoadUrlProtocol : CustomSchemeHandler {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        // Any missing argument returns false, so the url is not reported as handled.
        if (activity == null || view == null || url.isNullOrEmpty()) {
            return false
        }

        Logger.d(TAG, "Do not redirect url : $url")
        return true
    }

    companion object CREATOR : Parcelable.Creator<DoNotLoadUrlProtocol> {
        private const val TAG: String = "DoNotLoadUrlProtocol"

        const val PROTOCOL_NAME: String = ""

        const val EMPTY_VALUE: String = ""

        override fun createFromParcel(parcel: Parcel): DoNotLoadUrlProtocol {
            return DoNotLoadUrlProtocol()
        }

        override fun newArray(size: Int): Array<DoNotLoadUrlProtocol?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // empty parcel
    }
}
