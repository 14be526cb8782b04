/*
 * Opens the page named by a link query parameter in an external browser through
 * Gamebase.WebView.openWebBrowser. The query is split by hand: pairs without '=' are dropped, the
 * first link pair wins, and its raw percent-encoded value is decoded as UTF-8 before use.
 */
package com.pridalio.android.gamebase.protocol2

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler
import java.net.URI
import java.net.URLDecoder

internal class OpenBrowserProtocol : CustomSchemeHandler {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null || view == null || url.isNullOrEmpty()) {
            return false
        }

        val uri = URI(url)
        // Splitting on '=' keeps only the text between the first and second '=', so link=a=b
        // yields a, while link=a%3Db decodes to a=b.
        val paramMap = uri.rawQuery?.split("&")
            ?.filter { it.contains("=") }
            ?.map { val keyAndValue = it.split("=") ; Pair(keyAndValue[0], keyAndValue[1]) }

        // A url with no query or no link pair returns false and opens nothing.
        val browserLink = paramMap?.firstOrNull { it.first == "link" }?.second
            ?: return false // 필요한 param 이 없으면 아무일도 일어나지 않는다.

        Gamebase.WebView.openWebBrowser(activity, decodeUrl(browserLink))

        return true
    }

    companion object CREATOR : Parcelable.Creator<OpenBrowserProtocol> {
        const val SCHEME: String = "gamebase"

        const val HOST: String = "openbrowser"

        private fun decodeUrl(url: String): String = URLDecoder.decode(url, "utf-8")

        override fun createFromParcel(parcel: Parcel): OpenBrowserProtocol {
            return OpenBrowserProtocol()
        }

        override fun newArray(size: Int): Array<OpenBrowserProtocol?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // empty parcel
    }
}
