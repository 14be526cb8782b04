/*
 * Reloads the captured WebView when invoked; a null view makes the call do nothing.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView

/**
 * Reload WebView action.
 */
internal class GamebasePopupWebViewWebViewBaseClientOnReceivedErrorClosure2(private val view: WebView?) : () -> Unit {
    override fun invoke() {
        view?.reload()
    }
}
