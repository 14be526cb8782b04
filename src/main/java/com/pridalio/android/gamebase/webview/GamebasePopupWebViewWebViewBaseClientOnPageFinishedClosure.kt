/*
 * Runs as a suspend block when a page finishes loading and hands control to the popup's
 * showWhenProgressComplete.
 */
package com.pridalio.android.gamebase.webview

import kotlinx.coroutines.CoroutineScope

/**
 * Handle [android.webkit.WebViewClient.onPageFinished].
 */
internal class GamebasePopupWebViewWebViewBaseClientOnPageFinishedClosure(
    private val popupWebView: GamebasePopupWebView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        popupWebView.showWhenProgressComplete()
    }
}
