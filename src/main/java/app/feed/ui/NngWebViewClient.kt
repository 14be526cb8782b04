/*
 * Forwards a WebView's page events to an optional WebPageListener, and offers string-URL
 * navigations to a list of URL plugins before the WebView loads them. dispatchToPlugins asks the
 * plugins in list order. The list starts with one phone/SMS plugin built from the host given to
 * the constructor. Load errors reach the listener as an error code plus a flag that separates
 * network errors from HTTP errors.
 */
package app.feed.ui

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util2.VersionCheck
import webplugin.PhoneSmsUrlPlugin
import webplugin.UrlPlugin
import java.util.Vector

class NngWebViewClient(parent : UrlPlugin.PluginHost) : WebViewClient() {
    internal val plugins : Vector<UrlPlugin> = Vector()
    var listener : WebPageListener? = null

    init {
        plugins.add(PhoneSmsUrlPlugin(parent))
    }

    fun dispatchToPlugins(view: WebView?, url : StringBuffer) : Boolean {
        // This stays false when no plugin can handle the URL or each one that can declines it, so
        // the WebView then loads the URL itself.
        var ret = false
        val strUrl = url.toString()
        for (plugin in plugins) {
            if (plugin.canHandle(strUrl)) {
                ret = plugin.shouldOverrideUrlLoading(view, strUrl, null)
                // The first plugin that takes the URL ends the search, and later plugins are not
                // asked.
                if (ret) {
                    break
                }
            }
        }
        return ret
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onPageFinished(view: WebView, url: String) {
        listener?.onPageFinished(view, url)
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        listener?.onPageStarted(view!!, url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (listener != null) {
            // the error code is not read here; it is always reported as -1
            VersionCheck.isLollipopOrLater
            listener!!.onLoadError(view!!, -1, false)
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?,  request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        listener?.onLoadError(view!!,
            if (VersionCheck.isLollipopOrLater) errorResponse?.statusCode!! else -1, true)
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // This overload uses the default handling and does not consult the plugins.
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // The listener hears of the start before the plugins decide, even when a plugin then takes
        // the URL.
        listener?.onPageStarted(view, url)
        return dispatchToPlugins(view, StringBuffer(url))
    }
}
