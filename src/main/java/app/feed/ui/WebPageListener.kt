/*
 * Receives page start, finish and load-error events forwarded by NngWebViewClient.
 */
package app.feed.ui

import android.webkit.WebView

interface WebPageListener {
    fun onPageStarted(view: WebView, url: String?)
    fun onPageFinished(view: WebView, url: String?)
    fun onLoadError(view: WebView, errorCode : Int, isHttpError: Boolean)
}
