/*
 * Claims URLs on the two listed domains whose full text ends in #logout. Instead of loading the
 * page, it ends the SDK session through finishSdk and always reports the URL as handled.
 */
package webplugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class LogoutUriPlugin(val mIWebServicePlugin: UrlPlugin.PluginHost) : UrlPlugin() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?,
        webViewClient: Any?
    ): Boolean {

        NNGLink.finishSdk()
        return true
    }

    override fun canHandle(url: String?): Boolean {

        val TAG = "ExternalHostUriPlugin"
        Log.d(TAG, "url:" + url)
        var ret  = false
        val parsedUri: Uri  = Uri.parse(url)
        val host : String? = parsedUri.host
        if (host == null)
        {
            return false
        }
        val isNccHost = matchesDomain(host, "ncc.naver.com") || matchesDomain(host, "game.naver.com")
        if (url == null) { return false }
        // The test runs on the raw string, so #logout must be the very last characters; #logout/
        // or #logout followed by more text does not match.
        val isLogoutAnnotation = url.endsWith("#logout")

        ret = isNccHost && isLogoutAnnotation
        return ret
    }

    private fun matchesDomain(host: String, domain: String): Boolean {
        return host.equals(domain, ignoreCase = true) || host.endsWith(".$domain", ignoreCase = true)
    }
}
