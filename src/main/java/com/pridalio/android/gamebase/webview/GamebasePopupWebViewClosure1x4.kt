/*
 * Waits out the popup's timeout and then dismisses the popup with a timeout error; if the running
 * coroutine is cancelled first, it ends without dismissing.
 */
package com.pridalio.android.gamebase.webview

import com.pridalio.android.gamebase.base.GamebaseError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * Timeout handler. Waits past the popup's timeout and reports a timeout error unless cancelled first.
 */
internal class GamebasePopupWebViewClosure1x4(
    private val popupWebView: GamebasePopupWebView
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withTimeout(popupWebView.timeoutMillis) {
                // The delay is twice the limit so that withTimeout always expires first: with 5000
                // ms, the 10000 ms delay is cut off at 5000 ms, and a limit of zero or less times
                // out at once.
                delay(popupWebView.timeoutMillis * 2)
            }
        } catch (e: TimeoutCancellationException) {
            popupWebView.dismiss(
                GamebaseError.newError(
                    "com.pridalio.android.gamebase.webview.GamebasePopupWebView",
                    7002,
                    e
                )
            )
        }
    }
}
