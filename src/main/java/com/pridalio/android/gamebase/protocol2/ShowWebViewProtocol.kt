/*
 * Opens a second Gamebase web view from the current one, loading the decoded link query parameter
 * with a style taken from the constructor. When that web view ends, its callback forwards the
 * result code, together with the original calling WebView, to the optional callback. Only the
 * style survives parceling, so a recreated instance has no callback.
 */
package com.pridalio.android.gamebase.protocol2

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.scheme.CustomSchemeHandler
import java.net.URI
import java.net.URLDecoder

/**
 * 현재 WebView 에서 다른 WebView 를 보여주기 위해 사용되는 protocol.
 *
 * @constructor WebView 스타일을 파라미터로 넘겨받는다.
 * @param callback 외부에서 전달받은 callback 을 WebView 종료시에 실행한다.
 */
internal class ShowWebViewProtocol(
    private val style: Int = 0,
    private val callback: GamebaseDataCallback<WebView>? = null
) : CustomSchemeHandler {
    override fun shouldHandleCustomScheme(activity: Activity?, view: WebView?, url: String?): Boolean {
        if (activity == null || view == null || url.isNullOrEmpty()) {
            return false
        }

        val uri = URI(url)

        val paramMap = uri.rawQuery?.split("&")
            ?.filter { it.contains("=") }
            ?.map { val keyAndValue = it.split("=") ; Pair(keyAndValue[0], keyAndValue[1]) }

        // Query parsing matches OpenBrowserProtocol: pairs lacking '=' are dropped, the first link
        // pair is used, and a missing query or link returns false.
        val link = paramMap?.firstOrNull { it.first == "link" }?.second ?: return false

        val decodedUrl = decodeUrl(link)

        val builder = GamebaseWebViewConfiguration.newBuilder()
        // Only 0 and 1 are passed to setStyle; any other value leaves the builder's default style
        // untouched.
        when (style) {
            0 -> builder.setStyle(0)
            1 -> builder.setStyle(1)
        }

        // The result is reported with the outer view, not the newly shown one, so the listener
        // sees the WebView whose url triggered this handler.
        val successCallback = GamebaseCallback { code ->
            notifyCallback(view, code)
        }

        Gamebase.WebView.showWebView(activity, decodedUrl, builder.build(), successCallback, null, null)

        return true;
    }

    private fun notifyCallback(view: WebView, code: GamebaseException?) {
        callback?.onCallback(view, code)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The style is wrapped in a Bundle under WEBVIEW_STYLE; the callback is not written.
        dest.writeBundle(Bundle().also {
            it.putInt(WEBVIEW_STYLE, style)
        })
    }

    companion object CREATOR : Parcelable.Creator<ShowWebViewProtocol> {
        const val SCHEME: String = "gamebase"

        const val HOST: String = "showwebview"

        private const val WEBVIEW_STYLE: String = "webview_style"

        /**
         * params 에서 넘어온 url string 을 decoding 한다.
         *
         * @param url String.
         * @return Decoded url string.
         */
        private fun decodeUrl(url: String): String = URLDecoder.decode(url, "utf-8")

        override fun createFromParcel(parcel: Parcel): ShowWebViewProtocol {
            // A missing bundle falls back to the default style 0, and a bundle without the key
            // also yields 0 through getInt's default.
            val webViewStyle = parcel.readBundle(ShowWebViewProtocol::class.java.classLoader)
            webViewStyle?.let {
                return ShowWebViewProtocol(it.getInt(WEBVIEW_STYLE))
            }

            return ShowWebViewProtocol()
        }

        override fun newArray(size: Int): Array<ShowWebViewProtocol?> {
            return arrayOfNulls(size)
        }
    }
}
