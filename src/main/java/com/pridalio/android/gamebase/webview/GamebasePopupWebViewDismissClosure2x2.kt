/*
 * Passes the stored exception, which may be null, to the popup's callback when invoked.
 */
package com.pridalio.android.gamebase.webview

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Invoke popup web view's callback.
 */
internal class GamebasePopupWebViewDismissClosure2x2(
    private val webView: GamebasePopupWebView,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        val callback: GamebaseCallback? = webView.callback
        callback?.onCallback(exception)
        // Clearing the callback means a later run delivers nothing, so each callback is reported
        // at most once.
        webView.callback = null
    }
}
