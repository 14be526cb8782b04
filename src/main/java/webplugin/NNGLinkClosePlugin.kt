/*
 * Handles URLs whose scheme contains glink. shouldOverrideUrlLoading ends the SDK session when the
 * host is close, and reports any other host, or a parse failure, as not handled.
 */
package webplugin

import android.net.Uri
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class NNGLinkClosePlugin (val mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
        webViewClient: Any?
    ): Boolean {

        val parent = mIWebServicePlugin.getParentActivity()
        try {
            when (Uri.parse(url).host) {
                "close" -> {
                    NNGLink.finishSdk()
                    return true
                }
                else -> return false
            }
        } catch (e: Exception) {
            return false;
        }
    }

    override fun canHandle(url: String?): Boolean {

        val scheme :String?  =  Uri.parse(url).scheme
        if (scheme == null) { return false }
        // Uses contains, not equals, so any scheme with glink inside it also matches.
        return scheme.contains("glink")
    }
}
